package net.jalnero.smgt.sysman.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;

/**
 * Runs an outside command (as Runtime.exec takes it: environment and working folder may be null),
 * copies its standard and error output to the writers (null drops it) and returns its exit code.
 */
public class CmdExecutor
{
    public static int execute(String cmdLine, String[] envp, Writer out, Writer err, File dir)
            throws IOException
    {
        return waitFor(Runtime.getRuntime().exec(cmdLine.trim().split("\\s+"), envp, dir), out, err);
    }

    public static int execute(String[] cmd, String[] envp, Writer out, Writer err, File dir)
            throws IOException
    {
        return waitFor(Runtime.getRuntime().exec(cmd, envp, dir), out, err);
    }

    private static int waitFor(Process p, Writer out, Writer err) throws IOException
    {
        p.getOutputStream().close();
        Thread errCopy = new Thread(() -> copy(p.getErrorStream(), err));
        errCopy.start();
        copy(p.getInputStream(), out);
        try
        {
            errCopy.join();
            return p.waitFor();
        }
        catch (InterruptedException e)
        {
            p.destroy();
            throw new IOException("Interrupted while waiting for a command");
        }
    }

    private static void copy(InputStream in, Writer to)
    {
        try (Reader r = new InputStreamReader(in))
        {
            char[] buf = new char[1024];
            for (int n; (n = r.read(buf)) > 0;)
            {
                if (to != null)
                {
                    to.write(buf, 0, n);
                }
            }
        }
        catch (IOException ignored)
        {
            // the command closed its output
        }
    }
}
