package net.jalnero.smgt.sae.router.command;

/**
 * isSupported is false, getCommandSyntax returns null, and pushCommand returns null without
 * throwing.
 */
public class UnsupportedCommandChannel implements CommandChannel 
{

	public String getCommandSyntax() {
		return null;
	}

	public boolean isSupported() {
		return false;
	}

	public Response pushCommand(String command, int timeout) 
			throws CommandException 
	{
		return null;
	}

}
