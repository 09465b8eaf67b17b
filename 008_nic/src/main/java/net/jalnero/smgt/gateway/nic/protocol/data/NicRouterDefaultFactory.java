/*
 * Value factory that creates NicRouterImpl instances and, for unmarshalling, fills a fresh one
 * through its _read.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

public class NicRouterDefaultFactory 
 implements net.jalnero.smgt.gateway.nic.protocol.data.NicRouterValueFactory
{
   public net.jalnero.smgt.gateway.nic.protocol.data.NicRouter create () {
     return new NicRouterImpl();
   }
   
   public java.io.Serializable read_value (org.omg.CORBA_2_3.portable.InputStream is) {    
     NicRouter tmp = create();
     tmp._read(is);
     return tmp;
   }
}
