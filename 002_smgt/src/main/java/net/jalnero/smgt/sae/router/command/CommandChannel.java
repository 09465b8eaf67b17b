package net.jalnero.smgt.sae.router.command;

/**
 * <p>A CommandChannel represents a command channel which router supports.</p>
 */
public interface CommandChannel 
{
	/**
	 * Values that getCommandSyntax can return.
	 */
	public final static String SYNTAX_JUNOSCRIPT = "JUNOScript";
	public final static String SYNTAX_SNMP = "JUNOSe_SNMP";
	
	public Response pushCommand(String command,int timeout) throws CommandException;
	public boolean isSupported();
	public String getCommandSyntax();

}
