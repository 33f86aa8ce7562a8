package com.misarel.genlib.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A Class for system commands which can be saved and passed
 * to the processCommand() routine of a CommandListener.
 */
public class Command implements Serializable
{
    //--------------------------------------------------------------------
    // PROTECTED DATA
    //--------------------------------------------------------------------

    /** The text of the command to perform */
    protected String theCommand;
    /** The arguments to the command */
    protected List argList;
    
    //--------------------------------------------------------------------
    // CONSTRUCTORS
    //--------------------------------------------------------------------

    /** This constructor takes only a command and creates a Command with no arguments. */
    public Command(String cmd)
    {
        // The cast picks the array constructor, giving an empty argument list; an uncast null
        // would match several constructors.
        this(cmd, (Object[]) null);
    }
    
    //----------------------------------------------------------------
    /** The constructor with the command string and a single argument object.
        A String argument is split on whitespace into several arguments.
     */
    public Command(String cmd, Object arg)
    {
        if (cmd == null)
        {
            throw new IllegalArgumentException("Command cannot be null");
        }
        theCommand = cmd;

        // A String is split on whitespace: "a  b c" gives three arguments, and a blank string
        // gives none.
        if ((arg instanceof String) && (arg != null))
        {
            String sargs = (String) arg;
            StringTokenizer tok = new StringTokenizer(sargs);
            argList = new ArrayList(tok.countTokens());
            while (tok.hasMoreTokens())
            {
                argList.add(tok.nextToken());
            }
        }
        else
        {
            // Any other object, null included, becomes exactly one argument, so a null arg gives a
            // count of 1.
            argList = new ArrayList(1);
            argList.add(arg);
        }
    }
    
    //----------------------------------------------------------------
    /** Creates/synthesizes a Command object from a ConfigParam structure. */
    public Command(ConfigParam cp)
    {
        // The String value goes through the single-object constructor, so it is split on
        // whitespace.
        this(cp.getKey(), cp.getValue());
    }
    
    //----------------------------------------------------------------
    /** The constructor using the command string and an array of argument objects. */
    public Command(String cmd, Object args[])
    {
        if (cmd == null)
        {
            throw new IllegalArgumentException("Command cannot be null");
        }
        theCommand = cmd;

        if (args != null)
        {
            // The elements are copied, so later changes to the array do not affect this command.
            argList = new ArrayList(args.length);
            for (int i = 0; i < args.length; i++)
            {
                argList.add(args[i]);
            }
        }
        else
        {
            argList = new ArrayList(0);
        }
    }
    
    //----------------------------------------------------------------
    /** The constructor using the command string and a list argument object. */
    public Command(String cmd, List args)
    {
        if (cmd == null)
        {
            throw new IllegalArgumentException("Command cannot be null");
        }
        theCommand = cmd;

        if (args != null)
        {
            // The elements are copied, so later changes to the given list do not affect this
            // command.
            argList = new ArrayList(args.size());
            argList.addAll(args);
        }
        else
        {
            argList = new ArrayList(0);
        }
    }
    
    //--------------------------------------------------------------------
    // BASIC COMMAND ARGUMENT PROCESSING METHODS
    //--------------------------------------------------------------------

    //----------------------------------------------------------------
    /** Returns the actual command string to be processed. */
    public String getCommand()
    {
        return theCommand;
    }
    
    //----------------------------------------------------------------
    /** Returns the arguments for the command as an array of objects.
        The arguments consist of all those supplied <i>after</i> the command string.
     */
    public Object[] getArguments()
    {
        // toArray returns a new array, so changing it leaves the command unchanged.
        return argList.toArray();
    }
    
    //----------------------------------------------------------------
    /** Returns the arguments for the command as a List.
        The arguments consist of all those supplied <i>after</i> the command string.
     */
    public List getArgumentList()
    {
        // This is the live list; changes through it change the command.
        return argList;
    }

    //----------------------------------------------------------------
    /** Returns the number of arguments to the command, 0 if none. */
    public int getArgumentCount()
    {
        return argList.size();
    }
    
    //----------------------------------------------------------------
    /** Returns the argument object at the given index.
        Throws exception if index out of bounds.
     */
    public Object getArgument(int idx)
    {
        return argList.get(idx);
    }

    //----------------------------------------------------------------
    /** Returns the integer argument object at the given index.
        Throws exception if index out of bounds or not integer.
     */
    public int getIntArgument(int idx)
    {
        try
        {
            // Any failure, including a bad index or a null argument, is rethrown as a
            // CommandException carrying an error result.
            return Integer.parseInt(argList.get(idx).toString());
        }
        catch (Exception e)
        {
            throw new CommandException(e.toString(), new CommandResultError(
                   "Exception converting argument to integer: " + e));
        }
    }

    //----------------------------------------------------------------
    /** Returns the float argument object at the given index.
        Throws exception if index out of bounds or not float.
     */
    public float getFloatArgument(int idx)
    {
        try
        {
            return Float.parseFloat(argList.get(idx).toString());
        }
        catch (Exception e)
        {
            throw new CommandException(e.toString(), new CommandResultError(
                   "Exception converting argument to float: " + e));
        }
    }

    //----------------------------------------------------------------
    /** Returns the double argument object at the given index.
        Throws exception if index out of bounds or not double.
     */
    public double getDoubleArgument(int idx)
    {
        try
        {
            return Double.parseDouble(argList.get(idx).toString());
        }
        catch (Exception e)
        {
            throw new CommandException(e.toString(), new CommandResultError(
                   "Exception converting argument to double: " + e));
        }
    }

    //----------------------------------------------------------------
    /** Shifts the argument list to the left, with the first (0) argument becoming
        the new command and all addition arguments shifted down by one in the list.
        If there are no arguments the command becomes null.

        @see Command#getArgument
     */
    public void shiftArguments()
    {
        if (argList.size() == 0)
        {
            // With no arguments the command becomes null, which getCommand() and toString() then
            // return.
            theCommand = null;
        }
        else
        {
            // The first argument's text becomes the command: "route" with arguments [add, x]
            // becomes "add" with [x].
            theCommand = argList.get(0).toString();
            argList.remove(0);
        }
    }

    //----------------------------------------------------------------
    /** Adds an argument to set of arguments. */
    public void addArgument(Object obj)
    {
        argList.add(obj);
    }

    //----------------------------------------------------------------
    /** Returns true if the argument at the given index is a true value
        as defined by "1", "on", "true", or "yes" (case-insensitive).
        Throws exception if index out of bounds.
     */
    public boolean isArgumentTrue(int idx)
    {
        String text = argList.get(idx).toString();
        if (text != null)
        {
            // Only the four listed words count; other text such as "y" makes both isArgumentTrue
            // and isArgumentFalse return false.
            text = text.toUpperCase();
            if (text.equals("1") ||
                    text.equals("ON") ||
                    text.equals("TRUE") ||
                    text.equals("YES")) return true;
        }
        return false;
    }

    //----------------------------------------------------------------
    /** Returns true if the argument at the given index is a false value
        as defined by "0", "off", "false", or "no" (case-insensitive).
        Throws exception if index out of bounds.
     */
    public boolean isArgumentFalse(int idx)
    {
        String text = argList.get(idx).toString();
        if (text != null)
        {
            text = text.toUpperCase();
            if (text.equals("0") ||
                    text.equals("OFF") ||
                    text.equals("FALSE") ||
                    text.equals("NO")) return true;
        }
        return false;
    }

    //--------------------------------------------------------------------
    // GENERAL METHODS
    //--------------------------------------------------------------------

    //----------------------------------------------------------------
    /** The toString() method returns the command itself (without arguments). */
    @Override
    public String toString()
    {
        return getCommand();
    }
    
    //----------------------------------------------------------------
    /** Returns the string of the argument portion of the command. */
    public String toArgumentString()
    {
        String result = "";
        int size = getArgumentCount();
        for (int i = 0; i < size; i++)
        {
            // Each argument gets a leading space: [a, b] gives " a b", and no arguments give "".
            result += " " + argList.get(i);
        }
        return result;
    }
    
    //----------------------------------------------------------------
    /** Returns the full string representation of the command. */
    public String toFullString()
    {
        String result = theCommand;
        int size = getArgumentCount();
        for (int i = 0; i < size; i++)
        {
            // Arguments print through their toString(); a null argument prints as "null".
            result += " " + argList.get(i);
        }
        return result;
    }
    
}
