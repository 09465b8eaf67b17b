/*
 * Signs values with SHA1withDSA and checks them again, using a text form of the value, then one
 * space, then the Base64 signature. Signing covers the value bytes followed by a host identifier
 * that the caller supplies. Verification rebuilds that identifier on the local machine, first from
 * its host name and then from HostIdReader's host id. The verify methods parse the value before
 * checking it, and they report both parse failures and bad signatures as NumberFormatException.
 */
package net.jalnero.smgt.sae.util;

import java.net.InetAddress;

import net.jalnero.smgt.lib.util.Base64;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

public class DsaSignatureUtil
{

   /**
    * Verifies at most twice: first with the local host name appended after the value, then, after
    * initVerify resets the state, with the value plus the host id. Any exception, such as an
    * unresolvable host or malformed Base64, gives false instead of propagating.
    */
   private final static boolean verifySignature(String aValue, PublicKey aPublicKey)
   {
      try
      {
         Signature dsa = Signature.getInstance("SHA1withDSA");
         dsa.initVerify(aPublicKey);
         dsa.update(getValuePart(aValue).getBytes());
         dsa.update(InetAddress.getLocalHost().getHostName().getBytes());
         if (dsa.verify(Base64.decode(getSignaturePart(aValue))) == true)
         {
            return true;
         }
         else
         {
            // check again with host id included
            dsa.initVerify(aPublicKey);
            dsa.update(getValuePart(aValue).getBytes());
            dsa.update(HostIdReader.readHostId().getBytes());
            return dsa.verify(Base64.decode(getSignaturePart(aValue)));
         }
      }
      catch (Exception e)
      {
         return false;
      }
   }

   /**
    * Returns the text before the first space, so "42 <sig>" gives "42". If there is no space, or
    * the space is at index 0, both this method and getSignaturePart return the whole string.
    */
   private final static String getValuePart(String aValue)
   {
      int lPos = aValue.indexOf(" ");
      if (lPos > 0)
      {
         return aValue.substring(0, lPos);
      }
      else
      {
         return aValue;
      }
   }

   private final static String getSignaturePart(String aValue)
   {
      int lPos = aValue.indexOf(" ");
      if (lPos > 0)
      {
         return aValue.substring(lPos+1);
      }
      else
      {         
         return aValue;
      }
   }

   public static int verifyInteger(String aValue, PublicKey aPublicKey) throws java.lang.NumberFormatException
   {
      // Parsing comes first, so a non-numeric value throws from the Integer constructor before any
      // signature check runs.
      Integer i = new Integer(getValuePart(aValue));
      if (verifySignature(aValue, aPublicKey) == false)
      {
         throw new NumberFormatException("invalid signature");
      }
      return i.intValue();
   }
   
   public static long verifyLong(String aValue, PublicKey aPublicKey) throws java.lang.NumberFormatException
   {
      Long l = new Long(getValuePart(aValue));
      if (verifySignature(aValue, aPublicKey) == false)
      {
         throw new NumberFormatException("invalid signature");
      }
      return l.longValue();
   }
   
   /**
    * Verification only accepts the result when aHostId equals the verifying machine's host name or
    * its HostIdReader id. Both sides convert to bytes with the platform default charset.
    */
   public static String signString(String aValue, String aHostId, PrivateKey aPrivateKey) throws GeneralSecurityException
   {
      Signature dsa = Signature.getInstance("SHA1withDSA");
      dsa.initSign(aPrivateKey);
      dsa.update(aValue.getBytes());
      dsa.update(aHostId.getBytes());
      return aValue + " " + Base64.encode(dsa.sign());
   }
   
   public static String signInt(int aValue, String aHostId, PrivateKey aPrivateKey) throws GeneralSecurityException
   {
      // aValue+"" gives the plain decimal text that verifyInteger later parses back.
      return signString(aValue+"", aHostId, aPrivateKey);
   }
   
   public static String signLong(long aValue, String aHostId, PrivateKey aPrivateKey) throws GeneralSecurityException
   {
      return signString(aValue+"", aHostId, aPrivateKey);
   }
}
