/*
 * Defines the four plugin attribute data kinds as shared instances, each holding a number from 0
 * to 3 that is used on the wire. from_int maps a number back to its instance, and readResolve does
 * the same after Java deserialization, so the constants can safely be compared with ==.
 */
package net.jalnero.smgt.sae.sspPlugin;

 /* ------------------------------------------------------
  * PluginAttributeType
  * ------------------------------------------------------
  * @description : Plugin attribute data type.
  * ------------------------------------------------------
  */

public final class PluginAttributeType implements org.omg.CORBA.portable.IDLEntity
{
  public static final int _PAT_LONG = 0;
  public static final net.jalnero.smgt.sae.sspPlugin.PluginAttributeType PAT_LONG = new net.jalnero.smgt.sae.sspPlugin.PluginAttributeType(_PAT_LONG);
  public static final int _PAT_LONG_LONG = 1;
  public static final net.jalnero.smgt.sae.sspPlugin.PluginAttributeType PAT_LONG_LONG = new net.jalnero.smgt.sae.sspPlugin.PluginAttributeType(_PAT_LONG_LONG);
  public static final int _PAT_STRING = 2;
  public static final net.jalnero.smgt.sae.sspPlugin.PluginAttributeType PAT_STRING = new net.jalnero.smgt.sae.sspPlugin.PluginAttributeType(_PAT_STRING);
  public static final int _PAT_OPAQUE = 3;
  public static final net.jalnero.smgt.sae.sspPlugin.PluginAttributeType PAT_OPAQUE = new net.jalnero.smgt.sae.sspPlugin.PluginAttributeType(_PAT_OPAQUE);

  /**
   * Holds -1 only until the constructor runs; every instance created here is given a number from 0
   * to 3.
   */
  private        int __value = -1;

  public final int value ()
  {
    return __value;
  }

  public static final net.jalnero.smgt.sae.sspPlugin.PluginAttributeType from_int (int value)
  {
    // For example, from_int(2) returns PAT_STRING, while any number outside 0 to 3, such as 4 or
    // -1, reaches the default branch and throws BAD_PARAM.
    switch (value)
    {
      case _PAT_LONG:
        return PAT_LONG;
      case _PAT_LONG_LONG:
        return PAT_LONG_LONG;
      case _PAT_STRING:
        return PAT_STRING;
      case _PAT_OPAQUE:
        return PAT_OPAQUE;
      default:
        throw new org.omg.CORBA.BAD_PARAM ();
    }
  }

  /**
   * Protected, so new instances come only from this class or a subclass; from_int can find only
   * the four numbers listed above.
   */
  protected PluginAttributeType (int value)
  {
    __value = value;
  }
  /**
   * Swaps the freshly deserialized copy for the shared constant with the same number, so identity
   * checks still work after Java serialization.
   */
  final Object readResolve() throws java.io.ObjectStreamException {
    return from_int(value());
  }
} // class PluginAttributeType
