package net.jalnero.smgt.cli;

import java.io.PrintWriter;

/**
 * An application the CLI starts, stops, enables, disables and reconfigures.
 */
public interface Component {

    public void start(PrintWriter out) throws Error;

    public void stop(PrintWriter out, int mode) throws Error;

    public void enable(PrintWriter out) throws Error;

    public void disable(PrintWriter out) throws Error;

    public void reconfig(PrintWriter out) throws Error;

    /** 0 when running; other values as the component defines them. */
    public int getStatus();

    public String getVersion();

    /** A failed component operation. */
    public static class Error extends Exception {
        public Error(String message) {
            super(message);
        }
    }
}
