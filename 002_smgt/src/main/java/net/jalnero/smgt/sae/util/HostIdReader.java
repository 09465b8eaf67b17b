/*
 * Runs /bin/hostid and returns the first line it prints, or null if it prints nothing; a failure
 * to start the command surfaces as IOException.
 */
package net.jalnero.smgt.sae.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class HostIdReader
{

    public static String readHostId()
        throws IOException
    {
        Process process = Runtime.getRuntime().exec("/bin/hostid");
        try
        {
            InputStreamReader in = new InputStreamReader(process.getInputStream());
            BufferedReader reader = new BufferedReader(in);
            try
            {
                String line = reader.readLine();
                return line;
            }
            finally
            {
                reader.close();
            }
        }
        finally
        {
            // Runs whether or not reading succeeded, ending the process and closing its remaining
            // streams so no handles stay open.
            process.destroy();
            process.getOutputStream().close();
            process.getErrorStream().close();
        }
    }

    private HostIdReader()
    {
    }
}
