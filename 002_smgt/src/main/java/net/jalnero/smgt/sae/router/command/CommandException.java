/*
 * Checked exception holding only a message; CommandChannel.pushCommand declares it.
 */
package net.jalnero.smgt.sae.router.command;

public class CommandException extends Exception 
{

	public CommandException(String message){
		super(message);
	}
}
