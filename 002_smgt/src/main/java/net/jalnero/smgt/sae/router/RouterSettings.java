package net.jalnero.smgt.sae.router;

/**
 * <p>A RouterSettings structure belongs to Router and describes some settings.</p>
 */
public class RouterSettings
{
public int timeout;
public short priority;

/**
 * Called from the constructor, so new settings always start with timeout 0 and priority 5.
 */
private final void initDefaults() {
   timeout = 0;
   priority = 5;
}

public RouterSettings()
{
   initDefaults();
}
}
