package net.jalnero.smgt.sae.radius;

/**
 * Object used to store MD5 state.
 */
public class Md5State {

   /** 64 byte input buffer. */
   byte [] buffer;

   /** MD5 state. */
   int [] state;

   /** Maintains bit count. */
   int [] count;

   /** Deep copy of a Md5State. */
   public Md5State(Md5State old) {
      this();
      // this() allocates arrays of the same sizes, so the copies cannot go out of bounds. The new
      // arrays share nothing with old.
      for (int i=0; i<buffer.length; i++)
         buffer[i] = old.buffer[i];
      for (int i=0; i<state.length; i++)
         state[i] = old.state[i];
      for (int i=0; i<count.length; i++)
         count[i] = old.count[i];
   }

   /** Constructor initializes MD5 buffers to standard values. */
   public Md5State() {
      buffer = new byte [64];
      count = new int [2];
      state = new int [4];

      // initialize state
      state[0] = 0x67452301;
      // The standard MD5 initial chaining values; changing them changes every digest.
      state[1] = 0xEFCDAB89;
      state[2] = 0x98BADCFE;
      state[3] = 0x10325476;
      // The bit count spans two ints to hold a count wider than 32 bits.
      count[0] = count[1] = 0;
   }
}
