package net.jalnero.smgt.gateway.nic.protocol;

// Push style
public interface NicPushHandler extends NicPushHandlerOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
}
