/*
 * Interface for objects that keep a RouterSerializable state handle and expose an opaque byte
 * state.
 */
package net.jalnero.smgt.sae.router;

public interface RouterStateHolder {

    public void setStateHandle(RouterSerializable handle);

    public RouterSerializable getStateHandle();

    /**
     * Unlike the plain setter, this may throw RouterException.
     */
    public void updateStateHandle(RouterSerializable handle) throws RouterException;

    /**
    * Returns the opaque state.
    */
    public byte[] getOpaqueState();
}
