package net.jalnero.smgt.sae.saeimpl;

import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

public interface FeatureExtension {
    /**
     * Construct a CORBA object implementation for this interface.
     * 
     * @param props
     *            configuration properties
     * @param id
     *            object id
     * @param orb
     *            orb handle
     * @param poa
     *            active poa handle
     * @return A CORBA object. MUST implement the interface for which this
     *         FeatureExtension is created.
     */
    org.omg.CORBA.Object createObject(Properties props, String id, ORB orb, POA poa);

    /**
     * Notify implementation that the configuration properties have changed.
     * 
     * @param props
     *            new configuration properties
     */
    void updateProperties(Properties props);
}
