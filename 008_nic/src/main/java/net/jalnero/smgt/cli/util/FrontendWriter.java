package net.jalnero.smgt.cli.util;

import java.io.IOException;
import java.io.PrintStream;
import java.io.Writer;

import net.jalnero.smgt.applmngt.fe.Frontend;

/**
 * Writes text for the user of a CLI frontend: to the error output of the CLI process serving that
 * frontend.
 */
public class FrontendWriter extends Writer {
    private final Frontend frontend;
    private final PrintStream to = System.err;

    public FrontendWriter(Frontend frontend) {
        this.frontend = frontend;
    }

    public void write(char[] buf, int off, int len) throws IOException {
        to.print(new String(buf, off, len));
    }

    public void flush() {
        to.flush();
    }

    public void close() {
        flush();
    }
}
