/*
 * Calls the given ORB's blocking run loop on a separate thread, leaving the caller free.
 */
package net.jalnero.smgt.lib.des.test;

import org.omg.CORBA.ORB;

/**
 * Dedicated Orb running Extension
 *
 */
class ORBRunner extends Thread {
    ORB _orb;
    public void run() {
	_orb.run();
    }

    public ORBRunner(ORB orb) {
	_orb = orb;
    }


}
