/*
 * Stand-in for javax.rmi.CORBA.Stub, which Java 17 no longer ships: JacORB's object references
 * (org.jacorb.orb.Reference) extend it. The served copy (glassfish-corba-omgapi) needs the
 * GlassFish ORB's stub delegate, so here equality, hashing and printing stay with the ORB's
 * delegate through ObjectImpl.
 */
package javax.rmi.CORBA;

public abstract class Stub extends org.omg.CORBA.portable.ObjectImpl implements java.io.Serializable {
    protected Stub() {
    }
}
