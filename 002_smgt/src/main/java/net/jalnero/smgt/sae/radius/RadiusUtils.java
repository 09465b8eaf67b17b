package net.jalnero.smgt.sae.radius;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Static utility functions to help dealing with RADIUS packets.
 */
public class RadiusUtils {
   /** Unique identifier for Radius packets. */
   private static byte identifier = 0;

   /** A Random number generator. */
   private static Random random = new SecureRandom();

   /**
    * Return a unique identifier for Radius packets. This will
    * only disambiguate packets in a short amount of time,
    * on a particular machine.
    */
   public static final synchronized byte nextIdentifier() {
      // The byte wraps: 127 is followed by -128, and after 256 calls values repeat. The first
      // value returned is 1.
      return ++identifier;
   }

   // ****************************************** //
   // ******   methods to read/write data  ****  //
   // ************************************* //

   /**
    * Read a big endian unsigned integer.
    * Big endian means msb first.
    * @param buf buffer to read from
    * @param offset start offset in bytes
    * @return Unsigned Int 32: 0..2**32-1
    */
   public static final long readUInt32(byte [] buf, int offset)
         throws BufferException {

      // Each byte is masked after widening to long, which drops sign extension: FF FF FF FE reads
      // as 4294967294.
      if (null == buf || buf.length < offset+4) {
         throw new BufferException("cannot read 4 bytes from buffer");
      } else {
      return
            ((0x00000000FF & (long) buf[offset+3]) |
            (0x000000FF00 & (long) buf[offset+2] << 8)  |
            (0x0000FF0000 & (long) buf[offset+1] << 16) |
            (0x00FF000000l & (long) buf[offset] << 24)) & 0xFFFFFFFFl;
            // keep the last 4 bytes: sign extension
      }
   }

   /**
    * Write a big endian unsigned integer.
    * Big endian means msb first.
    * @param buf buffer to write into
    * @param offset start offset in bytes
    */
   public static final void writeUInt32(byte [] buf, int offset, long uint32) {
      // Writes only the low 32 bits, msb first; higher bits of the long are dropped. 0x01020304
      // gives bytes 01 02 03 04.
      buf[offset+3] = (byte)(0x00000000FF & uint32);
      uint32 = uint32 >>> 8;
      buf[offset+2] = (byte)(0x00000000FF & uint32);
      uint32 = uint32 >>> 8;
      buf[offset+1] = (byte)(0x00000000FF & uint32);
      uint32 = uint32 >>> 8;
      buf[offset+0] = (byte)(0x00000000FF & uint32);
   }

   /** Convert a long to an array of 4 bytes. */
   public static final byte [] toBytes32(long uint32) {
      // Same layout as writeUInt32, in a new 4-byte array.
      byte [] buf = new byte [4];
      buf[3] = (byte)(0x00000000FF & uint32);
      uint32 = uint32 >>> 8;
      buf[2] = (byte)(0x00000000FF & uint32);
      uint32 = uint32 >>> 8;
      buf[1] = (byte)(0x00000000FF & uint32);
      uint32 = uint32 >>> 8;
      buf[0] = (byte)(0x00000000FF & uint32);
      return buf;
   }

   /** Convert a long to an array of 8 bytes. */
   public static final byte [] toBytes64(long uint64) {
      // Msb first: buf[0] holds bits 63..56.
      byte [] buf = new byte [8];
      buf[7] = (byte)(0x00000000FF & uint64);
      uint64 = uint64 >>> 8;
      buf[6] = (byte)(0x00000000FF & uint64);
      uint64 = uint64 >>> 8;
      buf[5] = (byte)(0x00000000FF & uint64);
      uint64 = uint64 >>> 8;
      buf[4] = (byte)(0x00000000FF & uint64);
      uint64 = uint64 >>> 8;
      buf[3] = (byte)(0x00000000FF & uint64);
      uint64 = uint64 >>> 8;
      buf[2] = (byte)(0x00000000FF & uint64);
      uint64 = uint64 >>> 8;
      buf[1] = (byte)(0x00000000FF & uint64);
      uint64 = uint64 >>> 8;
      buf[0] = (byte)(0x00000000FF & uint64);
      return buf;
   }

   // ****************************************** //
   // ******   encrypting/hashing methods  **** //
   // ************************************* //

   /** Returns true if someone has the shared secret. */
    public static boolean verifyAuthenticator(byte [] requestBytes,
				       byte [] secret,
				       byte [] responseBytes) {

      // Length comes from bytes 2..3 big endian: 0x00 0x2C gives 44. It must be at least 20 and at
      // most responseBytes.length, or arraycopy throws.
      int responseLength = (responseBytes[2] & 0xFF) << 8;
      responseLength |= responseBytes[3] & 0xFF;
      responseLength &= 0xFFFF;  // force it to be unsigned

      byte [] b = new byte [responseLength + secret.length];
      byte digest[] = null;
      // Works on a copy, so responseBytes keeps its authenticator for the comparison below.
      System.arraycopy(responseBytes,0,b,0,responseLength);
      // Bytes 4..19 of the copy take the request authenticator before hashing.
      System.arraycopy(requestBytes,4,b,4,16); // insert request authenticator
      System.arraycopy(secret,0,b,responseLength,secret.length);
      try
      {
        digest = MessageDigest.getInstance("MD5").
            digest(b);
      }
      catch (NoSuchAlgorithmException nsae)
      {
        // No MD5 provider counts as a mismatch.
        return false;
      }

      for (int i=0; i<16; i++)
        if (digest[i] != responseBytes[4+i]) return false;

      return true;
    }

   /** Generates and fills in the request authenticator.*/
    public static void fillRandom(byte [] buf, int offset) {
      byte [] r = new byte[16];
      // Uses SecureRandom; buf needs offset+16 bytes.
      random.nextBytes(r);
      System.arraycopy(r,0,buf,offset,16);
    }

   /** Fill in the request authenticator. */
    public static void setAuthenticator(byte [] buf, int currPtr, 
				 byte [] secret, int secretLength) {
      // Hashes the first currPtr bytes with bytes 4..19 zeroed, followed by secretLength bytes of
      // secret. Only the copy is zeroed, and the digest then overwrites buf[4..19].
      byte [] b = new byte [currPtr + secretLength];
      byte digest[] = null;
      System.arraycopy(buf,0,b,0,currPtr);
      for(int i=4; i<20; i++) b[i] = (byte)0;
      System.arraycopy(secret,0,b,currPtr,secretLength);

      try
      {
        digest = MessageDigest.getInstance("MD5").
            digest(b);
      }
      catch (NoSuchAlgorithmException nsae)
      {
        // With no MD5 provider, buf is left unchanged.
        return;
      }

      System.arraycopy(digest,0,buf,4,16);
    }   //setAuthenticator

   /** Encrypt a password given the secret and request authenticator. */
    public static void encryptPassword (byte [] password,
				      int passwordLength,
				      byte [] buf,
				      byte [] secret) {
      // b is secret followed by the 16-byte request authenticator; after each block its tail is
      // replaced by that ciphertext block, chaining the blocks.
      byte [] b = new byte [secret.length + 16];
      byte digest[] = null;
      int start  = 0;
      System.arraycopy(secret,0,b,0,secret.length); // fixed value
      System.arraycopy(buf,4,b,secret.length,16); // request authenticator


      // loop around to handle lengths > 16
      int i = 0, j = 0;
      while (i < password.length)
      {
        try
        {
          digest = MessageDigest.getInstance("MD5").
              digest(b);
        }
        catch (NoSuchAlgorithmException nsae)
        {
          return;
        }
        // A short final block is padded by leaving digest bytes un-XORed, yet all 16 bytes are
        // written. A 20-byte password writes 32 bytes.
        i = password.length - i >= 16 ? i+16 : password.length;
        for (j = start; j < i; j++)
          digest[j-start] ^= password[j];
        // passwordLength is the offset in buf where ciphertext starts, and buf needs room for
        // every 16-byte block.
        System.arraycopy(digest,0,buf,passwordLength + start,16);
        System.arraycopy(digest,0,b,secret.length,16); // copy last digest
        start = i;
      }

      // An empty password still produces one 16-byte block, MD5(secret + authenticator).
      if (i == 0)
      {
        // this special case occurs when the password length == 0
         try
        {
          digest = MessageDigest.getInstance("MD5").
              digest(b);
        }
        catch (NoSuchAlgorithmException nsae)
        {
          return;
        }

        System.arraycopy(digest,0,buf,passwordLength,16);
      }
    }   //encryptPassword

   /**
    * Compute MD5(hashType + header + request authenticator), or
    * MD5(hashType + header + additionalKey) if an additional key is
    * given, and write hashType followed by the digest into `buffer'
    * at `headerLength'.
    */
    public static void writeMessageHash(byte [] header,
            int headerLength,
            byte [] buffer,
            byte hashType,
            byte [] additionalKey) {

            byte [] computeDigest = null;
            // buffer[4..19] is taken as the request authenticator here, so buffer must already
            // hold it.
            if (additionalKey == null)
            {
              computeDigest = new byte[1 + header.length + 16];

              // copy hash over
              computeDigest[0] = hashType;

              // copy header in
              System.arraycopy(header, 0, computeDigest, 1, header.length);

              // copy request authenticator in
              System.arraycopy(buffer, 4, computeDigest, 1 + header.length, 16);
            }
            else
            {
              // use the additionalKey instead of requestAuthenticator
              computeDigest = new byte[1 + header.length + additionalKey.length];

              // copy hash over
              computeDigest[0] = hashType;

              // copy header in
              System.arraycopy(header, 0, computeDigest, 1, header.length);

              // copy additional in
              System.arraycopy(additionalKey, 0, computeDigest, 1 + header.length, additionalKey.length);
            }

            // buffer needs headerLength + 17 bytes: one type byte, then 16 digest bytes.
            byte [] digest = null;
            try
            {
              digest = MessageDigest.
                  getInstance("MD5").digest(computeDigest);
            }
            catch (NoSuchAlgorithmException nsae)
            {
              return;
            }

            // copy hash type into packet
            buffer[headerLength] = hashType;

            // copy hash into packet digest
            System.arraycopy(digest, 0, buffer, headerLength + 1, 16);
        }

   /** 
    * Turns a List of byte arrays to string using the 
    * Latin-1 (ISO-8859-1) character encoding. 
    * The order of output preserves that of input list. 
    * A null element yields an empty string.
    */ 
    public static final String [] toStringsLatin1(List list)
    {
      // A null or empty list gives null, not an empty array.
      if (list==null) return null;
      int size= list.size();
      if (size == 0) return null;
      String [] strings = new String[size];
      int i=0;
      for (Iterator iterator = list.iterator(); iterator.hasNext(); )
      {
        byte [] bytes = (byte [])iterator.next();
        if (bytes != null)
        {
          try {
             // Latin-1 maps each byte to one char, so string length equals array length.
             strings[i] = new String(bytes, "ISO-8859-1");
          }
          catch (UnsupportedEncodingException x){
             // Every Java platform must support ISO-8859-1.
             throw new AssertionError("ISO-8859-1 not available");
          }
        }
        else
        {
          strings[i] = "";
          
        }
        i++;
        
      }
      return strings;
    } //toStringsLatin1


    /** 
    * Turns a List of byte arrays to string using the 
    * UTF-8 character encoding. 
    * The order of output preserves that of input list. 
    * A null element yields an empty string.
    */ 
    public static final String [] toStringsUtf8(List list)
        throws UnsupportedEncodingException
    {
      if (list==null) return null;
      int size= list.size();
      // A null or empty list gives null. Unlike the Latin-1 version, this declares the checked
      // exception.
      if (size == 0) return null;
      String [] strings = new String[size];
      int i=0;
      for (Iterator iterator = list.iterator(); iterator.hasNext(); )
      {
        byte [] bytes = (byte [])iterator.next();
        if (bytes != null)
        {
        strings[i] =  new String(bytes, "UTF-8");
        }
        else
        {
          strings[i] = new String("");
         
        }
        i++; 
      }
      return strings;
    } //toStringsUtf8

    /**
     * Converts a List of byte arrays into a normal Array of
     * <code>Long</code> numbers.
     * @return Normal Array of longs.
     * @exception BufferException if there is not enough bytes to form
     * a proper long.
     */
    public static final Long [] toLongs(List l) throws BufferException {
      if (l==null) return null;
      int size= l.size();
      if (size == 0) return null;
      Long [] els = new Long[size];
      int i=0;
      for (Iterator iterator = l.iterator(); iterator.hasNext(); i++) {
        // Reads only bytes 0..3 of each element. A null element or one shorter than 4 bytes throws
        // BufferException, and extra bytes are ignored.
        els[i] = new Long(readUInt32((byte [])iterator.next(),0));
      }
      return els;
    }  //toLongs

    /**
     * Converts a List of byte arrays into a real Array of
     * <code>Integer</code> numbers.
     * @return Real Array of integers.
     * @exception BufferException if there is not enough bytes to form
     * a proper integer.
     */
    public static final Integer [] toIntegers(List l)
            throws BufferException {
      if (l==null) return null;
      int size= l.size();
      if (size == 0) return null;
      Integer [] els = new Integer[size];
      int i=0;
      for (Iterator iterator = l.iterator(); iterator.hasNext(); i++) {
        // Signed result: FF FF FF FE gives -2.
        els[i] = new Integer(readInt32((byte [])iterator.next()));
      }
      return els;
    } //toIntegers

    /**
     * Reads in 4 bytes, msb first, and converts them into a signed integer.
     *
     * @param buf 4 bytes.
     * @return signed integer based on those 4 bytes.
     */
    public static final int readInt32(byte [] buf) throws BufferException {
      if (null == buf || buf.length < 4) {
         throw new BufferException("cannot read 4 bytes from buffer");
      } else {
         // mask each byte to drop the sign extension
         return (0x000000FF & (int) buf[3]) |
                (0x0000FF00 & (int) buf[2] << 8)  |
                (0x00FF0000 & (int) buf[1] << 16) |
                (0xFF000000 & (int) buf[0] << 24);
      }
    }
    //readInt32

    /**
    * Encrypts the plaintext, prefixed with its length byte and padded
    * to a multiple of sixteen octets. Each block of sixteen octets is
    * encrypted separately: the first block is XORed with
    * MD5(secret + authenticator + salt), every further block with
    * MD5(secret + previous ciphertext block).
    */
   public static byte[] encryptWithSalt (byte [] plaintext,
                                     byte [] secret,
                                     byte [] authenticator,
                                     byte [] salt) {

           // One length byte plus the plaintext, rounded up to whole 16-byte blocks: 15 bytes give
           // 16, and 16 bytes give 32.
           int length = ((plaintext.length/16) + 1) * 16;
           byte [] plaintextS = new byte[length];
           System.arraycopy(plaintext,0,plaintextS,1,plaintext.length);
           // The length byte holds plaintext.length modulo 256.
           plaintextS[0] = (byte)(plaintext.length & 0xFF);
           byte [] ciphertext = new byte[length];
           // The first block key is MD5(secret + authenticator + salt). Later blocks use
           // MD5(secret + previous ciphertext block).
           byte [] buf = new byte [secret.length + authenticator.length + salt.length];
           byte digest[] = null;
           int start  = 0;
           System.arraycopy(secret,0,buf,0,secret.length); // fixed value
           System.arraycopy(authenticator,0,buf,secret.length,authenticator.length);
           System.arraycopy(salt,0,buf,secret.length+authenticator.length,salt.length);
           try
           {
              digest = java.security.MessageDigest.
                   getInstance("MD5").
                   digest(buf);
           }
           catch (NoSuchAlgorithmException nsae)
           {
              // Unlike the other helpers, a missing MD5 provider throws here instead of returning
              // quietly.
              throw new AssertionError("Failure of salt encryption "+nsae.getMessage());
           }
           // secret followed by the previous ciphertext block
           byte [] chainBuf = new byte [secret.length + 16];
           System.arraycopy(secret,0,chainBuf,0,secret.length);
           // loop around to handle lengths > 16
           int i = 0, j = 0;
           while (i < length)
           {
              start = i;
              // length is a multiple of 16, so every block is a full 16 bytes.
              i = length - i >= 16 ? i+16 : length;
              for (j = start; j < i; j++)
                 digest[j-start] ^= plaintextS[j];
              System.arraycopy(digest,0,ciphertext,start,i-start);
              // The next digest is computed only if a block remains.
              if (i < length)
              {
                System.arraycopy(digest,0,chainBuf,secret.length,16); // copy last digest
                try
                {
                    digest = java.security.MessageDigest.
                        getInstance("MD5").
                        digest(chainBuf);
                }
                catch (NoSuchAlgorithmException nsae)
                {
                  throw new AssertionError("Failure of salt encryption "+nsae.getMessage());
                }
              }
           }
           
           return ciphertext;
    }  //encryptWithSalt

}   //RadiusUtils
