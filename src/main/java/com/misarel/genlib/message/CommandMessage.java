/*
 * A Message that carries either a Command or a CommandResult, checked at construction. Each typed
 * getter returns null when the other kind is held, and the reply methods build a CommandMessage
 * with origin and destination swapped.
 */
package com.misarel.genlib.message;

import com.misarel.genlib.util.Command;
import com.misarel.genlib.util.CommandResult;

import java.io.Serializable;

public class CommandMessage
	extends Message
	implements Serializable
{
	/**
	 * The Command or CommandResult object.
	 */
	protected final Object msgCommand;





	public CommandMessage(MessageAddress dest, MessageAddress orig, Object cmd)
	{
		super(dest, orig);
		// Any other object, null included, is rejected, so msgCommand always holds one of the two
		// accepted types.
		if ((cmd instanceof Command) ||
			(cmd instanceof CommandResult))
		{
			msgCommand = cmd;
		}
		else {
			throw new IllegalArgumentException("cmd argument must be a Command/CommandResult.");
		}
	}


	/**
	 * The returned Command object.
	 * @return Command
	 */
	public final Command getCommand()
	{
		return ((msgCommand instanceof Command) ? (Command)msgCommand : null);
	}

	/**
	 * The returned CommandResult object.
	 * @return CommandResult
	 */
	public final CommandResult getCommandResult()
	{
		return ((msgCommand instanceof CommandResult) ? (CommandResult)msgCommand : null);
	}


	
	public Message reply(Command cmd)
	{
		// The origin of this message becomes the destination of the reply, and the destination
		// becomes the origin.
		return new CommandMessage(origAddress, destAddress, cmd);
	}

	public Message reply(CommandResult cmd)
	{
		return new CommandMessage(origAddress, destAddress, cmd);
	}


	public String toString()
	{
		return "MSG:\n  destAddr="+destAddress+
				"\n  origAddr="+origAddress+
				"\n  command="+msgCommand;
	}
}
