package net.jalnero.smgt.dcom.session;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Map;

import net.jalnero.smgt.dcom.DcomException;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.policy.eng.util.Timer;

import org.apache.commons.net.telnet.TelnetClient;

/**
 * A ShellSession over the Apache Commons Net TelnetClient. Each response is read until the current
 * prompt text appears. The prompt defaults to "#" and is changed by setPrompt between steps.
 */
public class TelnetSession implements ShellSession
{

  //variables for debugging.
  private LogWriter debug;
  private LogWriter error;

  //the underlying telnet client.
  private TelnetClient telnet;

  //get hold of the inputstream so that you can read it asynchronously.
  protected InputStream in;

  //get hold of the outputstream so that you can write to the stream/
  protected PrintStream out;

  //prompt to detect the end of stream for a login session.
  //default is set to "#"
  protected String prompt;

  protected SessionUri connectionUri;


  public String getPrompt()
  {
    return prompt;
  }

  /**
   * This method opens a session to the remote host
   * using the approperiate hostname and port and returns
   * read until it the prompt.
   * @return the value returned to it after the prompt.
   */
  public String openSession() throws DcomException
  {
      String result = "";

      //In case we are opening a console connection, tell the user. Else by default we will assume
      //it is not a console connection.
        SmgtObject config = this.connectionUri.getConfig();
        // This is set to "false" on the shared config object every time a session opens.
        config.addAttribute("console",String.valueOf(false));

      if(this.debug.isActive())
      {
        this.debug.println(new StringBuffer("Opening session to: \n").append(config).toString());
      }

      String host = (String)config.getAttributeValues("host").get(0);
      int port = Integer.parseInt((String)config.getAttributeValues("port").get(0));
      String loginPrompt = this.connectionUri.getConnectionParam("loginPrompt");
      String passwordPrompt = this.connectionUri.getConnectionParam("passwordPrompt");
      String prompt = this.connectionUri.getConnectionParam("prompt");

      // The login sequence runs only when loginPrompt, passwordPrompt and prompt are all set.
      // Otherwise the connect just reads until the current prompt field.
      if(loginPrompt != null && passwordPrompt != null && prompt != null)
      {
        result+=this.openSessionWithLoginSequence(config,loginPrompt,passwordPrompt, prompt);
      }
      else
      {
        result+=this.openSession(host,
                                 port);
    }
      debug.println(new StringBuffer("Telnet Session Setup to Device: ").append(host).append(':').append(port).toString());
      return result;
   }

  /**
   * Each prompt is set before the step whose output it ends. The connect reads up to the login
   * prompt, sending the user name reads up to the password prompt, and sending the password reads
   * up to the final prompt. Each send waits 5000 ms, sleeps 200 ms between up to 3 retries, and
   * stops at the first match.
   */
  private final String openSessionWithLoginSequence(SmgtObject config,String loginPrompt,String passwordPrompt, String prompt)throws DcomException
  {
    String host = (String)config.getAttributeValues("host").get(0);
    int port = Integer.parseInt((String)config.getAttributeValues("port").get(0));
    String userName = (String)config.getAttributeValues("userName").get(0);
    String password = (String)config.getAttributeValues("password").get(0);

    this.setPrompt(loginPrompt);
    this.openSession(host,port);

    //reset the prompt and see if the user name goes in.
    this.setPrompt(passwordPrompt);
    this.sendCommand(userName,5000,200,3,1,false);

    //reset the prompt and see if the password goes in.
    this.setPrompt(prompt);

    return this.sendCommand(password,5000,200,3,1,false);
  }

  //set the prompt. Whcih can be used later by the user.
  public void setPrompt(String strPrompt)
  {
    this.prompt = strPrompt;
  }

  /**
   * Open a session.
   */
  private final String openSession(String host,int port)throws DcomException
  {
    String result = "";

    try
    {
      this.connectInternal(host, port);
      // Uses the defaults of 5000 ms, 200 ms, 3 retries, first occurrence and a 1024-byte buffer.
      result = this.readUntil(prompt);
    }
    catch(IOException e)
    {
      String msg = new StringBuffer("Could not open session for ").append(host).append(':').append(port).append(" due to ")
          .append(e.getMessage()).toString();

      throw new DcomException(msg,e);
    }
    return result;
  }

  protected String openSession(String host, int port, String username, String password) throws DcomException
  {
      String result = "";

      try
      {
          this.connectInternal(host, port);
          // Waits for the fixed texts "login: " and "Password: ", not for the prompt field.
          this.unixLoginSequence(username, password);
          result = this.readUntil(prompt);
      }
      catch(IOException e)
      {
          String msg = new StringBuffer("Could not open session for ").append(host).append(':').append(port).append(" due to ").
                  append(e.getMessage()).toString();
          throw new DcomException(msg, e);
      }
      return result;
  }

  /**
   * The send command to the remote session.
   */
  public synchronized String sendCommand(String command)throws DcomException
  {
    //go with the defaults.
    return this.sendCommand(command, 30000);
  }


  /**
   * The send command to the remote session.
   */
  public synchronized String sendCommand(String command, int timeOut, int waitingInterval, int retrys, int promptOccurence, boolean consumeExtraBuffer)throws DcomException
  {
        String result="";
        try
        {
          write(command);
          // If the prompt never shows up, readUntil returns an error message instead of throwing.
          // The result then holds that text and no DcomException is raised.
          result = this.readUntil(prompt, timeOut,waitingInterval,retrys, promptOccurence,consumeExtraBuffer);
        }
        catch(Exception e)
        {
          String msg = new StringBuffer("Could not send command within ").append(timeOut).
              append(" due to ").
              append(e.getMessage()).toString();
          this.debug.println(new StringBuffer("123").append(msg).toString(), e);
          if(this.debug.isActive())
          {
              this.debug.println(msg);
          }
          throw new DcomException(msg,e);

        }
        return result;
  }


  public synchronized String sendCommandNoResponse(String command)throws DcomException
  {
    //go with the default timeout.
    return this.sendCommandNoResponse(command, 5000);
  }

  public synchronized String sendCommand(String command, int timeOut)throws DcomException
  {
    String result="";
    try
    {
      write(command);
      // This variant reads byte by byte and blocks on each read. On failure it returns "Problem
      // reading" instead of throwing.
      result = this.readUntil(prompt, timeOut);
    }
    catch(Exception e)
    {
      String msg = new StringBuffer("Could not sendCommand within ").append(timeOut).
          append(" due to ").
          append(e.getMessage()).toString();
      if(this.debug.isActive())
      {
          this.debug.println(msg);
      }
      throw new DcomException(msg,e);
    }
    return result;
  }

  public synchronized String sendCommandNoResponse(String command, int timeOut)throws DcomException
  {
        write(command);
        return "";
  }

  public boolean isConnected()
  {
    if(this.telnet != null)
    {
      return this.telnet.isConnected();
    }
    return false;
  }

  /**
   * The constructor always assigns telnet, so it is non-null here once construction has finished.
   */
  public void closeSession()throws DcomException
  {
    try
    {
      telnet.disconnect();
    }
    catch(IOException e)
    {
      String msg = new StringBuffer("Could not close session due to ").append(e.getMessage()).toString();
      throw new DcomException(msg,e);
    }
  }

  public void initialize(Map environmentVariables)
  {
  }

  public void setConnectionUri(SessionUri connectionUri)
  {
    this.connectionUri = connectionUri;
  }

  /**
   * The readUntil command tries to read and gives up after the given number of retrys.
   */
  protected String readUntil(String prompt,int timeOut,int waitingInterval,int retrys,int promptOccurence,boolean consumeExtraBuffer)throws IOException
  {
    // 1024 bytes is the starting buffer size.
    return this.readUntil(prompt,timeOut,waitingInterval,retrys,promptOccurence,consumeExtraBuffer,1024);
  }

  /**
   * The readUntil method reads whatever is available until the requested occurence of the prompt is found.
   * If the prompt is not found, an error message containing the stream read so far is returned.
   */
  protected String readUntil(String prompt,int timeOut,int waitingInterval,int retrys,int promptOccurence,boolean consumeExtraBuffer,int readArraySize)
  {
        // The buffer starts at readArraySize for this call. Bursts that do not fit are handled below,
        // either by moving older bytes into sb or by enlarging the buffer.
        int byteArraySize = readArraySize;
        byte[] bytes = new byte[byteArraySize];
        // The timer is started and at once suspended. It is resumed only around the blocking read,
        // so the sleeps between retries do not count toward timeOut.
        Timer timer = new Timer(timeOut,Thread.currentThread());
        timer.start();
        timer.suspendTimer();
        StringBuffer sb = new StringBuffer();
        StringBuffer sbTmp = new StringBuffer();
        int offset = 0;
        int bytesRead = 0;
        int promptOccurences = 0;
        int availableBytesEstimate = 0;
        int retryAttempts = 0;
        String errormsg  = "";
        try
        {
          //check if there is stuff available to start with:
          availableBytesEstimate = this.in.available();
          // With nothing available, the loop below sleeps up to retrys+1 times. With 200 ms and 3
          // retries that is 4 sleeps, about 800 ms, before it gives up on an empty stream.
          if(availableBytesEstimate == 0)
          {
            //we got nothing...press on.retry with a wait period in between each retry.
            while (retryAttempts<=retrys)
            {
              if(availableBytesEstimate == 0)
              {
                try
                {
                  Thread.sleep(waitingInterval);
                }catch(InterruptedException e){}
                retryAttempts++;
                availableBytesEstimate = this.in.available();
              }
              else
              {
                break;
              }
            }
           }

          // Loops while the stream reports data. retryAttempts is reset per burst, so every pause
          // gets the full retry budget.
          while (availableBytesEstimate > 0)
          {
            //reset the retry count.
            retryAttempts = 0;

            //deal with situation where offset + length is bigger than the buffer.
            //just throw out the read buffer into the sb and proceed with the tail of the buffer.
            if (offset+availableBytesEstimate > byteArraySize && offset >= 10)
            {
              sb.append(new String(bytes,0,offset-10));
              //keep the last 10 bytes in a fresh byte array.
              byte[] bytesTmp = new byte[byteArraySize];
              System.arraycopy(bytes, offset-10, bytesTmp, 0, 10);
              bytes = bytesTmp;
              offset = 10;
            }

            // This covers a burst that still does not fit, e.g. 3000 bytes waiting. The buffer is
            // enlarged to hold the bytes read so far plus the waiting count.
            if (offset+availableBytesEstimate>byteArraySize)
            {
              byteArraySize = offset+availableBytesEstimate;
              byte[] bytesTmp = new byte[byteArraySize];
              System.arraycopy(bytes, 0, bytesTmp, 0, offset);
              bytes = bytesTmp;
            }

            // This check only logs; the read below still goes ahead with these values.
            if(offset < 0 ||
               availableBytesEstimate < 0 ||
               availableBytesEstimate > (bytes.length-offset)
              )
            {
              debug.println(new StringBuffer("\n**EXCEPTION: offset is +").append(offset).append(" and length = ").append(availableBytesEstimate).toString());
            }
            //start the timer.
            timer.reset();
            timer.resumeTimer();
            bytesRead = this.in.read(bytes, offset, availableBytesEstimate);
            timer.suspendTimer();
            //for error reporting.
            sbTmp = new StringBuffer();
            // Built from the whole buffer, including unused bytes past offset. It is searched for
            // the prompt and is also shown in the error message.
            sbTmp.append(new String(bytes));

            int index = Math.max(0, offset - prompt.length() + 1);
            while(index > -1)
            {
              index = sbTmp.toString().indexOf(prompt, index);
              if(index > -1)
              {
                promptOccurences++;
                index++;
                // index was moved one past the start of the match, so index-1+prompt.length() ends
                // just after the prompt. Example: "-->" found at 5 gives index 6 and a cut at 8.
                if(promptOccurence == promptOccurences)
                {
                  //clip it off at the end of the prompt.
                  sb.append(sbTmp.toString().substring(0,index-1+prompt.length()));
                  return sb.toString();
                }
              }
            }

            offset += bytesRead;
            // check how much is left
            availableBytesEstimate = this.in.available();
            if(availableBytesEstimate == 0)
            {
              //we got nothing...press on.retry with a wait period in between each retry.
              while (retryAttempts<=retrys)
              {
                if(availableBytesEstimate == 0)
                {
                  try
                  {
                    Thread.sleep(waitingInterval);
                  }catch(InterruptedException e){}
                  retryAttempts++;
                  availableBytesEstimate = this.in.available();
                }
                else
                {
                  break;
                }
              }
             }
          }
        }
        catch (IOException e)
        {
          // Read errors do not propagate. The message is added to the text, and the method falls
          // through to the error message below.
          sb.append(new StringBuffer("Error reading from stream: ").append(e.getMessage()).toString());
        }
        finally
        {
          if(timer != null)
          {
            timer.stop();
          }
        }
        // Reached when the stream runs dry before the requested occurrence. Callers get this text
        // as the return value, not as an exception.
        errormsg = new StringBuffer("Could not find the ").append(promptOccurence).append(" occurence of ").append(prompt).
            append(". Inputstream was: BEGIN-->\n").
            append(sb.toString()).
            append(sbTmp.toString()).
            append("\n<--END OF STREAM\n").toString();

        return errormsg;
  }

  private final String readUntil(String pattern, int timeOut) throws IOException
  {
    int timeout = timeOut;
    StringBuffer sb = new StringBuffer();
    Timer timer = null;
    try
    {
      // Checking the last character first skips the endsWith test for most bytes. Each byte is
      // cast straight to a char, so multi-byte text is not decoded.
      char lastChar = pattern.charAt(pattern.length() - 1);
      timer = new Timer(timeout,Thread.currentThread());
      timer.start();
      int c = this.in.read();
      while (c != -1)
      {
        char ch = (char)c;
        //reset the timer.
        timer.reset();
        sb.append(ch);
        if ((ch == lastChar) && (sb.toString().endsWith(pattern)))
        {
          return sb.toString();
        }
        c = this.in.read();
      }
      throw new IOException("End of stream reached before the pattern was read");
    }
    catch(RuntimeException re)
    {
      String msg = new StringBuffer("A timeout of ").append(timeout).
      append(" occured while reading from the TelnetSession. String Buffer was ").
      append(sb.toString()).toString();
      this.error.println(msg,re);
      this.in.reset();

      return "Problem reading";
    }
    catch (Exception e)
    {
      String msg = new StringBuffer("A timeout of ").append(timeout).
          append(" occured while reading from the TelnetSession. String Buffer was ").
          append(sb.toString()).toString();
      this.error.println(msg,e);
      this.in.reset();

      return "Problem reading";
    }
    finally
    {
      if(timer != null)
      {
        timer.stop();
      }
    }
  }


  /**
   * reads until it has read the pattern.
   */
  protected String readUntil(String pattern) throws IOException
  {
    //use the default timeOut;
    return this.readUntil(pattern,5000,200,3,1,false,1024);
  }

  private final void write(String value)
  {
    // println ends the command with the platform line separator. The flush is needed because the
    // PrintStream is created without auto-flush.
    out.println(value);
    out.flush();
  }

  private final void connectInternal(String host, int port) throws IOException
  {
    // in and out are replaced on every connect, so they always refer to the latest connection.
    this.telnet.connect(host, port);

    //get hold of the streams.
    this.in = telnet.getInputStream();
    this.out = new PrintStream(telnet.getOutputStream());
  }

  /**
   * Go through the unix login sequence.
   */
  private final void unixLoginSequence(String strUsername,String strPassword)throws IOException
  {
    this.readUntil("login: ");
    this.write(strUsername);

    this.readUntil("Password: ");
    this.write(strPassword);
  }

  private final void initFields()
  {
        this.debug = LogWriter.getLogWriter("TelnetSession",(byte) 10);
        this.error = LogWriter.getLogWriter("TelnetSession",(byte) 50);
        this.telnet = null;
        // This default stays in effect until setPrompt changes it.
        this.prompt = "#";

  }


  public TelnetSession()
  {
    this.initFields();
    this.telnet = new TelnetClient();
    // This is the Commons Net default timeout, in milliseconds, which the client applies to the
    // sockets it opens.
    this.telnet.setDefaultTimeout(1024);
  }

}
