package net.jalnero.smgt.gateway.nic.agent.dl;

/*
 * Holds a reference to the enclosing connection.
 */
final class DataLayerConnection$1
{
    /**
     * Set once in the constructor; the class holds no other state.
     */
    final DataLayerConnection outer;
        
    DataLayerConnection$1(DataLayerConnection connection)
    {
        outer = connection;
    }
}
