/*
 * Wraps an SSP plugin AttributeUnion as an Attribute so it can be compared and shown as text. Both
 * equals and stringForm switch on the union's discriminator to read whichever one of the long,
 * long-long, string or opaque members is active. equals tries a typed comparison first and
 * otherwise falls back to comparing string forms.
 */
package net.jalnero.smgt.gateway.nic.agent.saeplugin;

import java.util.Arrays;

import net.jalnero.smgt.lib.util.Attribute;
import net.jalnero.smgt.lib.util.Base64;
import net.jalnero.smgt.lib.util.BasicAttribute;
import net.jalnero.smgt.sae.sspPlugin.AttributeUnion;
import net.jalnero.smgt.sae.sspPlugin.PluginAttributeType;

final class SAEPluginAttribute implements Attribute
{
   private AttributeUnion att;

   /**
    * Two plugin attributes with the same discriminator compare their active members directly, and
    * unhandled types give false. A numeric BasicAttribute only matches long or long-long unions. A
    * plugin attribute with a different discriminator, or a non-numeric BasicAttribute, reaches the
    * string-form comparison at the end.
    */
   public final boolean equals(Attribute aAtt)
   {
      if (aAtt instanceof SAEPluginAttribute)
      {
         SAEPluginAttribute oatt = (SAEPluginAttribute) aAtt;
         if (this.att.discriminator() == oatt.att.discriminator())
         {
            switch (this.att.discriminator().value())
            {
               case PluginAttributeType._PAT_LONG:
                  return this.att.longVal() == oatt.att.longVal();
               case PluginAttributeType._PAT_LONG_LONG:
                  return this.att.longLongVal() == oatt.att.longLongVal();
               case PluginAttributeType._PAT_STRING:
                  return this.att.stringVal().equals(oatt.att.stringVal());
               case PluginAttributeType._PAT_OPAQUE:
                  return Arrays.equals(this.att.opaqueVal(), oatt.att.opaqueVal());
            }
            return false;
         }
      }
      else if (aAtt instanceof BasicAttribute)
      {
         BasicAttribute oatt = (BasicAttribute) aAtt;
         if (oatt.isNumber())
         {
            switch (this.att.discriminator().value())
            {
               case PluginAttributeType._PAT_LONG:
                  // For a long-typed union the other number is narrowed with intValue, so a
                  // BasicAttribute holding 4294967297 is compared as 1.
                  return this.att.longVal() == oatt.getNumericalValue().intValue();
               case PluginAttributeType._PAT_LONG_LONG:
                  return this.att.longLongVal() == oatt.getNumericalValue().longValue();
            }
            return false;
         }
      }
      // Any other Attribute implementation is matched purely on text, so the number 5 and the
      // string "5" are equal here.
      return this.stringForm().equals(aAtt.stringForm());
   }

   public final String stringForm()
   {
      switch (this.att.discriminator().value())
      {
         case PluginAttributeType._PAT_LONG:
            return String.valueOf(this.att.longVal());
         case PluginAttributeType._PAT_LONG_LONG:
            return String.valueOf(this.att.longLongVal());
         case PluginAttributeType._PAT_STRING:
            return this.att.stringVal();
         case PluginAttributeType._PAT_OPAQUE:
            // The {BASE64} prefix keeps encoded opaque bytes from reading like a plain string
            // value.
            return new StringBuffer("{BASE64}").append(Base64.encode(this.att.opaqueVal())).toString();
      }
      // A discriminator outside the four handled types renders as the empty string.
      return "";
   }

   public final String toString()
   {
      return stringForm();
   }

   public SAEPluginAttribute(String attName, AttributeUnion aAtt)
   {
      // The assert is only checked when assertions are enabled, so a null union otherwise fails
      // later, on the first discriminator() call.
      assert aAtt != null;
      this.att = aAtt;
   }
}
