package com.misarel.genlib.util;

/**
 * An interface for classes that accept commands to be performed.
 */
public interface CommandListener
{
    //----------------------------------------------------------------
    /**
     Process a command.

     @return a CommandResult describing the success of the command;
     it returns an instance of CommandResultError if the command failed.
     */
    public CommandResult processCommand(Command cmd);
}
