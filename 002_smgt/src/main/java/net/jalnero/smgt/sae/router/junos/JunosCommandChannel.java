/*
 * Exposes a JunosRouterDriver as a CommandChannel: commands go through the driver, the returned
 * documents are wrapped in a JunosResponse, and a RouterException becomes a CommandException
 * carrying only its message.
 */
package net.jalnero.smgt.sae.router.junos;

import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.command.CommandChannel;
import net.jalnero.smgt.sae.router.command.CommandException;
import net.jalnero.smgt.sae.router.command.Response;

public class JunosCommandChannel implements CommandChannel {
	private final JunosRouterDriver driver;
	
	/*
	 * CommandChannel interface
	 */
	
	public String getCommandSyntax() {
		return "JUNOScript";
	}
	
	/**
	 * Support depends on the driver's current channel, which is read on every call.
	 */
	public boolean isSupported() {
		return driver.getChannel().isSupported();
	}
	
	public Response pushCommand(final String command, final int timeout) throws CommandException {
		try {
			return new JunosResponse(driver.pushCommand(command, timeout));
		} catch (RouterException e) {
			throw new CommandException(e.getMessage());
		}
	}

	public JunosCommandChannel(final JunosRouterDriver driver) {
		this.driver = driver;
	}
}
