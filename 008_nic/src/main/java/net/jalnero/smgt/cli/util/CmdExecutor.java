package net.jalnero.smgt.cli.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;

/**
 * Runs an outside command line (words separated by blanks) and waits for its exit code.
 */
public class CmdExecutor {

    /** Runs the command, dropping its output. */
    public static int execute(String cmdLine) throws IOException {
        return execute(cmdLine, null, null);
    }

    /** Runs the command, copying its standard and error output to out and err (null drops it). */
    public static int execute(String cmdLine, Writer out, Writer err) throws IOException {
        Process p = Runtime.getRuntime().exec(cmdLine.trim().split("\\s+"));
        p.getOutputStream().close();
        Thread errCopy = copy(p.getErrorStream(), err);
        errCopy.start();
        copy(p.getInputStream(), out).run();
        try {
            errCopy.join();
            return p.waitFor();
        } catch (InterruptedException e) {
            p.destroy();
            throw new IOException("Interrupted while running " + cmdLine);
        }
    }

    private static Thread copy(final InputStream in, final Writer to) {
        Thread t = new Thread() {
            public void run() {
                try (Reader r = new InputStreamReader(in)) {
                    char[] buf = new char[1024];
                    for (int n; (n = r.read(buf)) > 0;) {
                        if (to != null)
                            to.write(buf, 0, n);
                    }
                    if (to != null)
                        to.flush();
                } catch (IOException ignored) {
                }
            }
        };
        return t;
    }
}
