/*
 * Holds the platform's line separator, read once when the class loads.
 */
package net.jalnero.smgt.notificationservice;

public class Constants {

    public final static String line_separator = System.getProperty("line.separator");

}
