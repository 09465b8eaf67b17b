package net.jalnero.smgt.sae.policy.sysman;

import net.jalnero.smgt.policy.sor.SORClient;
import net.jalnero.smgt.sysman.mi.SharedObjectRepositoryMIPOA;

/**
 * This class is an implementation of the SharedObjectRepository MIBean.
 */
public class SharedObjectRepositoryMIImpl extends
        SharedObjectRepositoryMIPOA {

    private long startTime;
    /**
     * Not final. setSor can replace the client after construction, and numberLoadedPGs always
     * reads the current value.
     */
    private SORClient sor;

    public SORClient getSor() {
        return sor;
    }

    /**
     * Does not reset startTime, so upTime still counts from construction.
     */
    public void setSor( SORClient sor ) {
        this.sor = sor;
    }

    //****************************************************
    // Methods of MIBean
    //****************************************************

    public String getClassName() {
        return "SharedObjectRepository";
    }

    //****************************************************
    // Methods of IDL interface
    //****************************************************

    /**
     *  The number of Profile Groups loaded by the repository client. 
     */
    public int numberLoadedPGs() {
        // Delegates to the client on every call. If sor is null, this throws NullPointerException.
        return sor.getNumLoadedPGs();
    }

    /**
     *  The number of milliseconds that the sub-system has been running. 
     */
    public int upTime() {
        return ( int )( System.currentTimeMillis() - startTime );
    }

    //****************************************************

    public SharedObjectRepositoryMIImpl( SORClient sor ) {
        // startTime is taken here, so upTime counts from creation of this MI.
        this.sor = sor;
        startTime = System.currentTimeMillis();
    }

}
