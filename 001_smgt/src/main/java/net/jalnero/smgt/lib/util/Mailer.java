/*
 * Sends one plain-text email built from the sender, recipient, subject and body properties through
 * the SMTP host in the host property. Set all of these before calling sendMail.
 */
package net.jalnero.smgt.lib.util;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import net.jalnero.smgt.lib.logging.LogWriter;

public class Mailer {

  public boolean sendMail() {
    try {
      Properties props = System.getProperties();
      // This writes the host into the JVM-wide system properties, not a private copy.
      props.setProperty("mail.smtp.host", host);
      // getDefaultInstance returns the shared default session, which is created from the
      // properties on its first call.
      Session session = Session.getDefaultInstance(props, null);

      MimeMessage message = new MimeMessage(session);
      message.setFrom(new InternetAddress(sender));
      message.addRecipient(Message.RecipientType.TO, new InternetAddress(
        recipient));
      message.setSubject(subject);
      message.setText(bodyText);

      // On success the result is always true: a failure is logged and rethrown as an unchecked
      // exception, so false is never returned.
      Transport.send(message);
      return true;

    } catch (MessagingException mex) {
      err.println("Could not send message: " + mex.toString());
      throw new RuntimeException(mex);
    }
  }


  public String getBodyText() {
    return this.bodyText;
  }


  public String getSender() {
    return this.sender;
  }


  public String getHost() {
    return this.host;
  }


  public String getSubject() {
    return this.subject;
  }


  public String getRecipient() {
    return this.recipient;
  }


  public void setBodyText(String bodyText) {
    this.bodyText = bodyText;
  }


  public void setSender(String sender) {
    this.sender = sender;
  }


  public void setHost(String host) {
    this.host = host;
  }


  public void setSubject(String subject) {
    this.subject = subject;
  }


  public void setRecipient(String recipient) {
    this.recipient = recipient;
  }


  private final void init() {
    // The logger is created by the constructor, so it exists before sendMail can log through it.
    this.err = LogWriter.getLogWriter("Mailer", (byte) 50);
  }


  public Mailer() {
    super();
    init();
  }


  private String sender;
  private String host;
  private String recipient;
  private String subject;
  private String bodyText;
  private LogWriter err;

}
