/*
 * Contract for log targets whose output can be rotated on demand.
 */
package net.jalnero.smgt.lib.logging;

import java.io.IOException;

public interface LogRotate {

    public void rotateLog() throws IOException;

}
