/*
 * Package-private holder for one final reference to a NicHost, set once by its constructor.
 */
package net.jalnero.smgt.gateway.nic.host;

final class NicHostRef {
   NicHostRef(NicHost host) {
      this.host = host;
   }
   final NicHost host;
}
