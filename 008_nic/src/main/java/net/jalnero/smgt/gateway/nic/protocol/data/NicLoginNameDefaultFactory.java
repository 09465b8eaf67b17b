/*
 * Value factory that builds NicLoginNameImpl instances and, when the ORB unmarshals a value, fills
 * a fresh one by calling its _read on the stream.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

public class NicLoginNameDefaultFactory 
 implements net.jalnero.smgt.gateway.nic.protocol.data.NicLoginNameValueFactory
{
   public net.jalnero.smgt.gateway.nic.protocol.data.NicLoginName create () {
     return new NicLoginNameImpl();
   }
   
   public java.io.Serializable read_value (org.omg.CORBA_2_3.portable.InputStream is) {    
     NicLoginName tmp = create();
     tmp._read(is);
     return tmp;
   }
}
