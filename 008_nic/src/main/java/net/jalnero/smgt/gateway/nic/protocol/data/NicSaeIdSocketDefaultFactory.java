/*
 * Value factory that creates NicSaeIdSocketImpl instances and, when unmarshalling, fills a fresh
 * one by calling its _read on the stream.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

public class NicSaeIdSocketDefaultFactory 
 implements net.jalnero.smgt.gateway.nic.protocol.data.NicSaeIdSocketValueFactory
{
   public net.jalnero.smgt.gateway.nic.protocol.data.NicSaeIdSocket create () {
     return new NicSaeIdSocketImpl();
   }
   
   public java.io.Serializable read_value (org.omg.CORBA_2_3.portable.InputStream is) {    
     NicSaeIdSocket tmp = create();
     tmp._read(is);
     return tmp;
   }
}
