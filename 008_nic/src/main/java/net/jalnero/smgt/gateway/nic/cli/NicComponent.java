/*
 * Controls the NIC host for the CLI by running the nichost script with start, stop, enable,
 * disable, reload or status, and writes the script output to the caller's writer. The version is
 * read once, at construction, from a VERSION resource beside the class. Enable first runs the
 * config script with -a and only then enables, so the configuration is applied before the
 * component comes up. Status reduces the script's exit code to one of three values, which
 * getStatus passes on unchanged.
 */
package net.jalnero.smgt.gateway.nic.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import net.jalnero.smgt.cli.Component;
import net.jalnero.smgt.cli.util.CmdExecutor;

/**
 * The Nic component.
 * <p>
 * This implementation defers the start, stop, enable, disable to the appropriate
 * commands passed down to ../nic/etc/nichost.
 * </p>
 */
public class NicComponent implements Component {

    /**
     * Stays null if the VERSION resource is missing or reading it fails, and getVersion then
     * returns null.
     */
    private String version;

    public NicComponent() {
        InputStream is;
        BufferedReader br;

        try {
            is = NicComponent.class.getResourceAsStream("VERSION");

            if (is != null) {
                br = new BufferedReader(new InputStreamReader(is));

                // Only the first line of the resource is kept, and it is null if the resource is
                // empty.
                version = br.readLine();

                br.close();
            }
        } catch (IOException iox) {
        }
    }

    public void start(PrintWriter out) throws Component.Error {
        try {
            CmdExecutor.execute("../nic/etc/nichost start", out, out);
        } catch (IOException e) {
            throw new Component.Error(e.toString());
        }
    }

    public void stop(PrintWriter out, int mode) throws Component.Error {
        try {
            CmdExecutor.execute("../nic/etc/nichost stop", out, out);
        } catch (IOException e) {
            throw new Component.Error(e.toString());
        }
    }

    public void enable(PrintWriter out) throws Component.Error {
        try {
            // If this config step throws IOException, the enable step is skipped and the error is
            // reported through Component.Error.
            CmdExecutor.execute("../nic/etc/config -a", out, out);
            CmdExecutor.execute("../nic/etc/nichost enable", out, out);
        } catch (IOException e) {
            throw new Component.Error(e.toString());
        }
    }

    public void disable(PrintWriter out) throws Component.Error {
        try {
            CmdExecutor.execute("../nic/etc/nichost disable", out, out);
        } catch (IOException e) {
            throw new Component.Error(e.toString());
        }
    }

    public void reconfig(PrintWriter out) throws Component.Error {
        try {
            CmdExecutor.execute("../nic/etc/nichost reload", out, out);
        } catch (IOException e) {
            throw new Component.Error(e.toString());
        }
    }

    /**
     * Gets the status
     * 
     * @return integer.
     * @see Component
     */
    public int getStatus() {
        return getNicStatus();
    }

    /**
     * Gets the version.
     * 
     * @return String.
     */
    public String getVersion() {
        return version;
    }

    public static int getNicStatus() {
        try {
            int status;

            status = CmdExecutor.execute("../nic/etc/nichost status");

            // Exit codes 0 and 2 are returned as they are. Any other code, such as 5, and any
            // IOException are reported as 1.
            switch (status) {
            case 0:
                return 0;

            case 2:
                return 2;
            default:
                return 1;
            }
        } catch (IOException e) {
            return 1;
        }
    }
}
