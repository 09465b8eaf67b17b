/*
 * Session failure carrying a set of messages. With the collection constructor, the exception text
 * is the collection's toString and every element goes into the set; because the set is a HashSet,
 * duplicates collapse and order is lost.
 */
package net.jalnero.smgt.sae.session;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class SessionException extends Exception {

  private Set messages;

  public Set getMessages() {
    return messages;
  }
  
  private final void initMessages() {
    messages = new HashSet();
  }
  
  public SessionException(String message) {
    super(message);
    initMessages();
    messages.add(message);
  }

  public SessionException(String message, Throwable t) {
    super(message, t);
    initMessages();
    messages.add(message);
  }
  
  public SessionException(Collection messages) {
    super(messages.toString());
    initMessages();
    this.messages.addAll(messages);
  }
}
