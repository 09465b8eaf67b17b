/*
 * Value factory that creates NicSaeIdCorbaRefImpl instances and, when unmarshalling, fills a fresh
 * one by calling its _read on the stream.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

public class NicSaeIdCorbaRefDefaultFactory 
 implements net.jalnero.smgt.gateway.nic.protocol.data.NicSaeIdCorbaRefValueFactory
{
   public net.jalnero.smgt.gateway.nic.protocol.data.NicSaeIdCorbaRef create () {
     return new NicSaeIdCorbaRefImpl();
   }
   
   public java.io.Serializable read_value (org.omg.CORBA_2_3.portable.InputStream is) {    
     NicSaeIdCorbaRef tmp = create();
     tmp._read(is);
     return tmp;
   }
}
