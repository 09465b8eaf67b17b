package net.jalnero.smgt.sae.router;

/**
 * Holds a router's state handle and its opaque state. Only updateStateHandle declares
 * RouterException.
 */
public interface RouterStateHolder {

    public void setStateHandle(AttributeModification handle);

    public AttributeModification getStateHandle();

    public void updateStateHandle(AttributeModification handle) throws RouterException;

    /**
    * Returns the opaque state.
    */
    public byte[] getOpaqueState();
}
