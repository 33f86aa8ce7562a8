package com.misarel.genlib.util;

import java.io.Serializable;

/**
 * An exception that carries the CommandResult of a failed command.
 */
public class CommandException extends RuntimeException
        implements Serializable
{
    //--------------------------------------------------------------------
    // PROTECTED DATA
    //--------------------------------------------------------------------
    
    /** The result of the command. */
    protected CommandResult commandResult;
    
    //--------------------------------------------------------------------
    // CONSTRUCTORS
    //--------------------------------------------------------------------
    
    //----------------------------------------------------------------
    /**
     * The constructor. It requires a CommandResult argument.
     */
    public CommandException(CommandResult result)
    {
        // Without a description the message is "CommandException".
        this("CommandException", result);
    }
    
    //----------------------------------------------------------------
    /**
     * The constructor with a description and a CommandResult argument.
     */
    public CommandException(String descr, CommandResult result)
    {
        // As a RuntimeException it can be thrown from argument getters and processCommand without
        // a throws clause.
        super(descr);
        // The result is stored as given, null included, and getCommandResult() returns it
        // unchanged.
        commandResult = result;
    }
    
    //--------------------------------------------------------------------
    // ACCESSOR METHODS
    //--------------------------------------------------------------------

    //----------------------------------------------------------------
    /** Returns the CommandResult that this exception encapsulates. */
    public CommandResult getCommandResult()
    {
        return commandResult;
    }
    
}
