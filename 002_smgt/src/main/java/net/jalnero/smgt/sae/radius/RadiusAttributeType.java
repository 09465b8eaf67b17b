/*
 * Holds one RADIUS attribute definition (name, type byte, flags byte) plus an optional chain of
 * key-to-name values, where addValue builds the chain and getValue searches it.
 */
package net.jalnero.smgt.sae.radius;

public class RadiusAttributeType
{
    String name;
    byte type;
    byte flags;
    KeyedNode values;

    public void addValue( int key, String value )
    {
        KeyedNode node = new KeyedNode( key, value );
        // The first value becomes the chain head; each later value is passed to insertAfter on
        // that head.
        if ( values == null ) {
            values = node;
        } else {
            values.insertAfter( node );
        }
    }

    /**
     * With no values added, values is null and this returns null.
     */
    public String getValue( int key )
    {
        // Guards the lookup, since values stays null until addValue runs.
        if ( values == null ) {
            return null;
        }
        return values.findValue( key );
    }

    public final byte getType()
        { return type; }

    public byte getFlags()
        { return flags; }

    public String getName()
        { return name; }

   public RadiusAttributeType( String name, byte type, byte flags )
   {
      this.name = name;
      this.type = type;
      this.flags = flags;
      values = null;
   }
}
