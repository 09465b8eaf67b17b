/*
 * Answers commands from files on disk instead of a device: each command's reply is read from
 * {hostname}_{index}.xml in the configured input directory. setConfigObject stores the
 * configuration, and openSession copies the hostname, the input directory and the optional output
 * directory out of it. processCommand relies on those copies, so openSession must run first. Every
 * command that passes the directory check appends a command/result tuple to a shared list.
 * sendCommand reuses processCommand with index 0 and rethrows its failure, and when file output is
 * enabled each result is also saved under the same name in the output directory.
 */
package net.jalnero.smgt.dcom.session.junoscript;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.dcom.DcomException;
import net.jalnero.smgt.dcom.session.CommandResultTuple;
import net.jalnero.smgt.dcom.session.CommandSession;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.lib.logging.LogWriter;

public class LocalFileSession implements CommandSession
{
    private static LogWriter err = LogWriter.getLogWriter("LocalFileSession",(byte) 50);

    //This is a list of CommandResultTuple objects;
    //The first element in the tuple is the command sent to the remote admin agent. The second is the
    //result returned as XML.
    private List commandResults;//*this element is cleared using resetCommandResults.

    /**
     * Only openSession reads this. closeSession clears it but leaves the copied names, so
     * processCommand keeps working after a close.
     */
    private SmgtObject deviceConfiguration;

    private String strDeviceName;
    private String strInputDir;
    private String strOutputDir;

    public void setConfigObject(SmgtObject theConfig)
    {
      this.deviceConfiguration = theConfig;
    }

    public String openSession()throws DcomException
    {
      if(this.deviceConfiguration == null)
      {
        throw new DcomException("The configuration should not be empty.");
      }

      //get the hostname;
      this.strDeviceName = this.deviceConfiguration.getAttributeFirstValue("hostname");

      //get the input directory.
      this.strInputDir = this.deviceConfiguration.getAttributeFirstValue("input_dir");

      // Only the value true, ignoring case, enables output. Otherwise strOutputDir keeps its
      // previous value, which is null for a new session.
      boolean writeOutput = "true".equalsIgnoreCase(this.deviceConfiguration.getAttributeFirstValue("enable-file-output"));
      if ( writeOutput )
          this.strOutputDir = this.deviceConfiguration.getAttributeFirstValue("output_dir");

      return "";
    }

    public void closeSession()
    {
        this.deviceConfiguration = null;
    }

    public boolean processCommand(String strCommand, int nCmdIndex)
    {
        String aResponse = null;
        CommandResultTuple theCmdResultPair = null;
        boolean commandStatus = false;
        try
        {
            //get the filename of the response
            //we assume the command is unique in a list of commands; hence the xml response can be found using the command index.
            //we do store the command for later reference.
            //format: {hostname}_i.xml; where i is the command index
            if(this.strInputDir == null || this.strInputDir.trim().equals("")
                || this.strDeviceName == null || this.strDeviceName.trim().equals(""))
            {
                // The method returns here without adding a tuple when openSession has not supplied
                // a non-blank input directory and hostname, so the results list gets no entry for
                // this command.
                return false;
            }

            // Example: hostname r1, index 2 and input dir /data give /data/r1_2.xml. The command
            // text plays no part in locating the file.
            String fileName = new StringBuffer().append(this.strDeviceName).append('_').append(nCmdIndex).append(".xml").toString();

            File theTmpFile = new File(new StringBuffer().append(this.strInputDir).append('/').append(fileName).toString());

            if (theTmpFile.exists()) {
                StringBuffer theResult = new StringBuffer();
                BufferedReader in = new BufferedReader(new FileReader(theTmpFile));
                String line = in.readLine();
                while ( line != null )
                {
                    // readLine drops the line ending, so each line gets \n back, including the
                    // last. A file holding <a> and </a> yields <a>\n</a>\n, and files with CRLF
                    // endings come out with \n only.
                    theResult.append(line).append("\n");
                    line = in.readLine();
                }
                in.close();

                aResponse = theResult.toString();
                theCmdResultPair = new CommandResultTuple(strCommand, aResponse);
                this.commandResults.add(theCmdResultPair);
                commandStatus = true;
            }
            else
            {
                // A missing file is recorded as a failed tuple holding an IOException rather than
                // being thrown.
                theCmdResultPair = new CommandResultTuple(strCommand, null, new IOException("File not present"));
                this.commandResults.add(theCmdResultPair);
                this.err.println(new StringBuffer("Error in processCommand:").append(this.strInputDir).append('/').append(fileName).append(" file not present").toString());
                commandStatus = false;
            }
        }
        catch(Exception ex)
        {
            theCmdResultPair = new CommandResultTuple(strCommand, null, ex);
            this.commandResults.add(theCmdResultPair);
            this.err.println("Error in processCommand:", ex);
            commandStatus = false;
        }

        //if the outputdir is set, save it.
        if(this.strOutputDir != null && !this.strOutputDir.equals(""))
        {
            // This also runs after a failure, so the null result of a missing file still reaches
            // saveToFile under the same name.
            boolean directoryCreated = SessionManager.createDirectory(this.strOutputDir);
            if ( directoryCreated )
            {
                String strFileName = new StringBuffer().append(this.strOutputDir).append('/').append(this.strDeviceName).append('_').append(nCmdIndex).append(".xml").toString();
                //write this stuff to the output file.
                SessionManager.saveToFile(strFileName, theCmdResultPair.getResult());
            }
            else
            {
                this.err.println(new StringBuffer("Directory ").append(this.strOutputDir).append(" could not be created").toString());
            }
        }

        return commandStatus;
    }

    public List getCommandResults()
    {
        // The live list is returned, so a later resetCommandResults or sendCommand also empties
        // what the caller holds.
        return this.commandResults;
    }

    public boolean isConnected()
    {
      boolean isAlive = false;
      if(this.deviceConfiguration == null)
      {
        isAlive = true;
      }
      else
      {
        isAlive = false;
      }
      return isAlive;
    }

    public void initialize(Map environmentVariables)
    {

    }

    public void resetCommandResults()
    {
        this.commandResults.clear();
    }

    public String sendCommand(String command)throws DcomException
    {
      //reset the command results.
      this.resetCommandResults();

      // Clearing the list first puts this command's tuple at index 0. Index 0 also means the reply
      // is read from {hostname}_0.xml.
      this.processCommand(command, 0);
      CommandResultTuple result = (CommandResultTuple)this.commandResults.get(0);
      if(result.isExceptionRaised())
      {
        Exception exception = result.getRaisedException();
        // A DcomException is rethrown unchanged and anything else is wrapped. For example, a
        // missing file gives Failed in executing command due to java.io.IOException: File not
        // present.
        if(exception instanceof DcomException)
        {
          throw (DcomException)exception;
        }
        throw new DcomException(new StringBuffer("Failed in executing command due to ").append(exception).toString());
      }
      return result.getResult();
    }

    private final void initFields()
    {
        // The list is created once and reused. resetCommandResults and sendCommand only clear it.
        this.commandResults = new ArrayList();
        this.deviceConfiguration = null;
        this.strDeviceName = null;
        this.strInputDir = null;
        this.strOutputDir = null;
    }

    public LocalFileSession()
    {
      this.initFields();
    }
}
