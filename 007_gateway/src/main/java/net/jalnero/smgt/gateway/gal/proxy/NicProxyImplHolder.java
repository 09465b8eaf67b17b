/*
 * Holds a fixed reference to one NicProxyImpl, set once at construction.
 */
package net.jalnero.smgt.gateway.gal.proxy;

final class NicProxyImplHolder {
   final NicProxyImpl owner;

   NicProxyImplHolder(NicProxyImpl outer) {
       owner  = outer;
   }
}
