package net.jalnero.smgt.sae.session;

/**
 * <code>SessionFlags</code> holds three package-visible flags, all
 * initially false.
 */
public class SessionFlags {

	/**
	 * Package code reads and writes these flags directly; there are no accessors.
	 */
	boolean	started;
	boolean	stopped;
	boolean  dirty;
	
	private final void initFlags() {
		this.started = false;
		this.stopped = false;
		this.dirty = false;
	}
	
	public SessionFlags() {
		initFlags();
	}
}
