package com.misarel.genlib.util;

/**
 * A special class for prefixing a CommandListener for invocation through
 * only a single command-name.
 * This is especially useful when entering a CommandRouter.
 *
 */
public class CommandPrefixer implements CommandListener
{
    //--------------------------------------------------------------------
    // PROTECTED DATA
    //--------------------------------------------------------------------
    
    /** The command key for entering the routed commands */
    protected String prefix;

    /** The routed-to CommandListener */
    protected CommandListener listener;

    //--------------------------------------------------------------------
    // CONSTRUCTORS
    //--------------------------------------------------------------------
    
    //----------------------------------------------------------------
    /**
     * The constructor with a prefix key and the CommandListener.
     */
    public CommandPrefixer(String pcmd, CommandListener lis)
    {
        prefix = pcmd;
        listener = lis;
    }
    
    //----------------------------------------------------------------
    /**
     * The constructor that takes the router, a prefix key,
     * and the CommandListener to be routed to.
     */
    public CommandPrefixer(CommandRouter rtr, String pcmd, CommandListener lis)
    {
        prefix = pcmd;
        listener = lis;
        // Fields are set before registering, so the router never holds a prefixer whose prefix or
        // listener is unset.
        rtr.add(pcmd, this);
    }
    
    //--------------------------------------------------------------------
    // COMMAND PROCESSING METHODS
    //--------------------------------------------------------------------

    //----------------------------------------------------------------
    /** Process a command by the system and return a result.
     * It first checks if the command matches the prefix.
     * If it does, it removes the prefix command, and passes it on.
     * If it doesn't match, it returns a CommandResultError.
     * @see CommandResultError
     */
    public CommandResult processCommand(Command cmd)
    {
        // The prefix match ignores case; a null prefix matches nothing.
        if (cmd.getCommand().equalsIgnoreCase(prefix))
        {
            if (cmd.getArgumentCount() > 0)
            {
                // The caller's Command is changed in place: "db select x" reaches the listener as
                // "select x".
                cmd.shiftArguments(); // Excise the indirect command to invoke the real command
                return listener.processCommand(cmd);
            }
            else
            {
                // A bare prefix with no command word is an error.
                return new CommandResultError("Command prefix, "
                        + prefix + ", must contain additional arguments.");
            }
        }
        else
            return new CommandResultError("Unknown command for CommandPrefixer("
                + prefix + "): " + cmd.toFullString());
    }

}
