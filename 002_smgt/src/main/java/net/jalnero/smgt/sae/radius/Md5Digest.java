package net.jalnero.smgt.sae.radius;

/**
 * Computes the MD5 message digest.
 */
public class Md5Digest
{
  /**
   * state is the running digest that update() advances; finalState caches the padded result of
   * finishDigest() and is cleared by every update and by reset().
   */
  Md5State state, finalState;

  synchronized public void reset ()
  {
    // Create a new state buffer to be used during transform
    state = new Md5State ();
    finalState = null;
  }

  private final int rotateLeft (int n, int b)
  {
    // b must be in 1..31; the unsigned shift >>> keeps the sign bit from spreading into the
    // wrapped bits, e.g. rotateLeft(0x80000000, 1) == 1.
    return (n << b) | (n >>> (32 - b));
  }

  // Add two unsigned integers.
  private final int addUnsigned (int n, int m)
  {
    long result; // NOTE: long on purpose to avoid overflow errors
    // Masking into a long reads both ints as unsigned; the sum is at most 2^33 - 2, and keeping
    // the low 32 bits gives modulo 2^32 addition, e.g. 0xFFFFFFFF + 1 -> 0.
    result = (n & 0xFFFFFFFFL) + (m & 0xFFFFFFFFL);
    return (int ) (result & 0xFFFFFFFFL);
  }

  private final int addUnsigned (int n, int m, int k)
  {
    return addUnsigned (addUnsigned (n, m), k);
  }

  private final int addUnsigned (int n, int m, int k, int j)
  {
    return addUnsigned (addUnsigned (n, m, k), j);
  }

  // The core MD5 digest functions.
  // Rotation lookup table
  final static int S11 =  7, S12 = 12, S13 = 17, S14 = 22;
  /**
   * MD5 per-step left-rotation amounts, four for each of the four rounds.
   */
  final static int S21 =  5, S22 =  9, S23 = 14, S24 = 20;
  final static int S31 =  4, S32 = 11, S33 = 16, S34 = 23;
  final static int S41 =  6, S42 = 10, S43 = 15, S44 = 21;

  private final int ff (int a, int b, int c, int d, int x, int s, int i)
  {
    return addUnsigned (rotateLeft (addUnsigned (a, (b & c) | (~b & d), x, i), s), b);
  }

  private final int gg (int a, int b, int c, int d, int x, int s, int i)
  {
    return addUnsigned (rotateLeft (addUnsigned (a, (b & d) | (c & ~d), x, i), s), b);
  }

  private final int hh (int a, int b, int c, int d, int x, int s, int i)
  {
    return addUnsigned (rotateLeft (addUnsigned (a, b ^ c ^ d, x, i), s), b);
  }

  private final int ii (int a, int b, int c, int d, int x, int s, int i)
  {
    return addUnsigned (rotateLeft (addUnsigned (a, c ^ (b | ~d), x, i), s), b);
  }

  /**
   * A 0x80 byte followed by zeros; finishDigest feeds only its first padLen bytes, from 1 to 64.
   */
  static byte PADDING[] = new byte[64]; // filled with zeros by default
  static
  {
    PADDING[0] = (byte )0x80;
  }


  /**
   * Packs bytes little-endian, e.g. 01 02 03 04 -> 0x04030201. l must be a multiple of 4 and at
   * most 64, since words holds 16 ints, and byteOffset + l must not exceed bytes.length.
   */
  private final int[] bytesToWords (byte[] bytes, int l, int byteOffset)
  {
    // convert len bytes into len/4 words

    int [] words = new int[16];

    int idx = 0;
    for (int i = 0; i < l; i+=4)
    {
      words[idx++] =(bytes[i+byteOffset] & 0xFF)       |
                   ((bytes[i+1+byteOffset] & 0xFF)<< 8) |
                   ((bytes[i+2+byteOffset] & 0xFF)<<16) |
                   ((bytes[i+3+byteOffset] & 0xFF)<<24);
    }
    return words;
  }

  /**
   * Basic MD5 transform; updates buffer.state from the 64 bytes of src
   * starting at idx.
   *
   * @param idx -- offset into src[] of start position
   */
  private final void transform (Md5State buffer, byte[] src, int idx)
  {
    // Works on copies so the block's result is added to the chaining values only at the end.
    int a = buffer.state[0];
    int b = buffer.state[1];
    int c = buffer.state[2];
    int d = buffer.state[3];

    int x[] = this.bytesToWords (src, 64, idx);

    /* Round 1 */
    a = ff (a, b, c, d, x[ 0], S11, 0xd76aa478); /* 1 */
    d = ff (d, a, b, c, x[ 1], S12, 0xe8c7b756); /* 2 */
    c = ff (c, d, a, b, x[ 2], S13, 0x242070db); /* 3 */
    b = ff (b, c, d, a, x[ 3], S14, 0xc1bdceee); /* 4 */
    a = ff (a, b, c, d, x[ 4], S11, 0xf57c0faf); /* 5 */
    d = ff (d, a, b, c, x[ 5], S12, 0x4787c62a); /* 6 */
    c = ff (c, d, a, b, x[ 6], S13, 0xa8304613); /* 7 */
    b = ff (b, c, d, a, x[ 7], S14, 0xfd469501); /* 8 */
    a = ff (a, b, c, d, x[ 8], S11, 0x698098d8); /* 9 */
    d = ff (d, a, b, c, x[ 9], S12, 0x8b44f7af); /* 10 */
    c = ff (c, d, a, b, x[10], S13, 0xffff5bb1); /* 11 */
    b = ff (b, c, d, a, x[11], S14, 0x895cd7be); /* 12 */
    a = ff (a, b, c, d, x[12], S11, 0x6b901122); /* 13 */
    d = ff (d, a, b, c, x[13], S12, 0xfd987193); /* 14 */
    c = ff (c, d, a, b, x[14], S13, 0xa679438e); /* 15 */
    b = ff (b, c, d, a, x[15], S14, 0x49b40821); /* 16 */

    /* Round 2 */
    a = gg (a, b, c, d, x[ 1], S21, 0xf61e2562); /* 17 */
    d = gg (d, a, b, c, x[ 6], S22, 0xc040b340); /* 18 */
    c = gg (c, d, a, b, x[11], S23, 0x265e5a51); /* 19 */
    b = gg (b, c, d, a, x[ 0], S24, 0xe9b6c7aa); /* 20 */
    a = gg (a, b, c, d, x[ 5], S21, 0xd62f105d); /* 21 */
    d = gg (d, a, b, c, x[10], S22,  0x2441453); /* 22 */
    c = gg (c, d, a, b, x[15], S23, 0xd8a1e681); /* 23 */
    b = gg (b, c, d, a, x[ 4], S24, 0xe7d3fbc8); /* 24 */
    a = gg (a, b, c, d, x[ 9], S21, 0x21e1cde6); /* 25 */
    d = gg (d, a, b, c, x[14], S22, 0xc33707d6); /* 26 */
    c = gg (c, d, a, b, x[ 3], S23, 0xf4d50d87); /* 27 */
    b = gg (b, c, d, a, x[ 8], S24, 0x455a14ed); /* 28 */
    a = gg (a, b, c, d, x[13], S21, 0xa9e3e905); /* 29 */
    d = gg (d, a, b, c, x[ 2], S22, 0xfcefa3f8); /* 30 */
    c = gg (c, d, a, b, x[ 7], S23, 0x676f02d9); /* 31 */
    b = gg (b, c, d, a, x[12], S24, 0x8d2a4c8a); /* 32 */

    /* Round 3 */
    a = hh (a, b, c, d, x[ 5], S31, 0xfffa3942); /* 33 */
    d = hh (d, a, b, c, x[ 8], S32, 0x8771f681); /* 34 */
    c = hh (c, d, a, b, x[11], S33, 0x6d9d6122); /* 35 */
    b = hh (b, c, d, a, x[14], S34, 0xfde5380c); /* 36 */
    a = hh (a, b, c, d, x[ 1], S31, 0xa4beea44); /* 37 */
    d = hh (d, a, b, c, x[ 4], S32, 0x4bdecfa9); /* 38 */
    c = hh (c, d, a, b, x[ 7], S33, 0xf6bb4b60); /* 39 */
    b = hh (b, c, d, a, x[10], S34, 0xbebfbc70); /* 40 */
    a = hh (a, b, c, d, x[13], S31, 0x289b7ec6); /* 41 */
    d = hh (d, a, b, c, x[ 0], S32, 0xeaa127fa); /* 42 */
    c = hh (c, d, a, b, x[ 3], S33, 0xd4ef3085); /* 43 */
    b = hh (b, c, d, a, x[ 6], S34,  0x4881d05); /* 44 */
    a = hh (a, b, c, d, x[ 9], S31, 0xd9d4d039); /* 45 */
    d = hh (d, a, b, c, x[12], S32, 0xe6db99e5); /* 46 */
    c = hh (c, d, a, b, x[15], S33, 0x1fa27cf8); /* 47 */
    b = hh (b, c, d, a, x[ 2], S34, 0xc4ac5665); /* 48 */

    /* Round 4 */
    a = ii (a, b, c, d, x[ 0], S41, 0xf4292244); /* 49 */
    d = ii (d, a, b, c, x[ 7], S42, 0x432aff97); /* 50 */
    c = ii (c, d, a, b, x[14], S43, 0xab9423a7); /* 51 */
    b = ii (b, c, d, a, x[ 5], S44, 0xfc93a039); /* 52 */
    a = ii (a, b, c, d, x[12], S41, 0x655b59c3); /* 53 */
    d = ii (d, a, b, c, x[ 3], S42, 0x8f0ccc92); /* 54 */
    c = ii (c, d, a, b, x[10], S43, 0xffeff47d); /* 55 */
    b = ii (b, c, d, a, x[ 1], S44, 0x85845dd1); /* 56 */
    a = ii (a, b, c, d, x[ 8], S41, 0x6fa87e4f); /* 57 */
    d = ii (d, a, b, c, x[15], S42, 0xfe2ce6e0); /* 58 */
    c = ii (c, d, a, b, x[ 6], S43, 0xa3014314); /* 59 */
    b = ii (b, c, d, a, x[13], S44, 0x4e0811a1); /* 60 */
    a = ii (a, b, c, d, x[ 4], S41, 0xf7537e82); /* 61 */
    d = ii (d, a, b, c, x[11], S42, 0xbd3af235); /* 62 */
    c = ii (c, d, a, b, x[ 2], S43, 0x2ad7d2bb); /* 63 */
    b = ii (b, c, d, a, x[ 9], S44, 0xeb86d391); /* 64 */

    // int += wraps modulo 2^32, the same as addUnsigned.
    buffer.state[0] += a;
    buffer.state[1] += b;
    buffer.state[2] += c;
    buffer.state[3] += d;
  }

  /**
   * MD5 block update operation. Continues an MD5 message-digest
   * operation, processing another message block, and updating the
   * state.
   */
  public void update (Md5State transfer, byte[] src, int offset, int len)
  {
    // idx is the number of bytes already buffered from a partial block, i.e. the byte count mod
    // 64; a bit count of 424 (53 bytes) gives idx 53.
    int idx, partLen;

    // Invalidate the cached final state
    finalState = null;

    // Clamp len to the bytes available in src
    if ((len + offset) > src.length)
      len = src.length - offset;

    // Compute number of bytes mod 64
    idx = (transfer.count[0] >>> 3) & 0x3f;

    // update number of bits
    if ((transfer.count[0] += (len << 3)) < (len << 3))
      transfer.count[1]++;
    // count is a 64-bit bit count, low word in count[0] and high word in count[1]; len >>> 29 adds
    // the bits that len << 3 shifted out of 32.
    transfer.count[1] += (len >>> 29);

    // Bytes still needed to complete the buffered block; when idx is 0 this is a whole 64.
    partLen = 64 - idx;

    // transform as many times as possible.
    int i = 0;
    if (len >= partLen)
    {
      // initial transform to fill the buffer
      for (int j = 0; j < partLen; j++)
        transfer.buffer[j + idx] = src[j + offset];

      // The buffer now holds a full block built from the earlier partial data plus the first
      // partLen new bytes.
      transform (transfer, transfer.buffer, 0);

      for (i = partLen; i + 63 < len; i += 64)
        transform (transfer, src, i + offset);
      // The buffer was just consumed, so leftover input is stored from its start.
      idx = 0;
    }

    // buffer remaining input
    if (i < len)
    {
      // Fewer than 64 bytes remain; they wait in the buffer for the next update or for padding.
      int start = i;
      for (; i < len; i++)
        transfer.buffer[idx + i - start] = src[i + offset];
    }
  }

  /**
   * Shortcut cover method for update.
   */
  public void update (byte[] src, int offset, int len)
  {
    this.update (state, src, offset, len);
  }

  /**
   * Shortcut cover method for update -- starts from the beginning
   * of the src buffer.
   */
  public void update (byte[] src, int len)
  {
    this.update (state, src, 0, len);
  }

  /**
   * Shortcut cover method for update -- updates on the src buffer
   * in its entirety.
   */
  public void update (byte[] src)
  {
    this.update (src, 0, src.length);
  }

  /**
   * Shortcut cover method for update -- works only on single byte
   * inputs.
   */
  public void update (byte b)
  {
    byte[] buffer = new byte[1];
    buffer[0] = b;

    this.update (buffer, 1);
  }

  /**
   * Shortcut cover method for update -- updates based on rawbytes
   * from the string.
   */
  public void update (String s)
  {
    byte[] chars = new byte[s.length ()];
    // This String.getBytes form keeps only the low 8 bits of each char, so characters above 0xFF
    // hash by their low byte, and no charset is involved.
    s.getBytes (0, s.length (), chars, 0);
    this.update (chars, chars.length);
  }

  /**
   * Shortcut cover method for update -- note note that update accepts
   * an integer, it does not ASCII-convert the integer.  It merely takes
   * the lowest 8 bits of the input integer and treats it as a single
   * character.
   */
  public void update (int i)
  {
    // e.g. update(0x141) hashes the single byte 0x41.
    this.update ((byte) (i & 0xff));
  }

  // Run byte, word-flips as required by MD5 specification,
  //  producing a byte array of digest as output.
  private final byte[] wordsToBytes (int[] intBuffer, int l)
  {
    // convert words into l bytes
    byte[] bytes = new byte[l];
    // Writes each word little-endian; l must be a multiple of 4, and intBuffer needs at least l /
    // 4 words.
    int w = 0;
    for (int b = 0; b < l; b+=4)
    {
      bytes[b] =    (byte )(intBuffer[w] & 0xFF);
      bytes[b+1] = (byte )((intBuffer[w] >>> 8) & 0xFF);
      bytes[b+2] = (byte )((intBuffer[w] >>> 16) & 0xFF);
      bytes[b+3] = (byte )((intBuffer[w] >>> 24) & 0xFF);
      w++;
    }
    return bytes;
  }

  /**
   * Pads a copy of state, so the caller can keep updating afterwards; repeated calls return the
   * cached result until the next update or reset.
   */
  synchronized public byte[] finishDigest ()
  {
    if (finalState == null)
    {
      // Make a copy for finalizing
      final Md5State finalAdd = new Md5State (this.state);

      // Save number of bits
      byte bits[] = wordsToBytes (finalAdd.count, 8);

      // Pad out to 56 mod 64.
      int buffered = (finalAdd.count[0] >>> 3) & 0x3f;
      // Brings the length to 56 mod 64, leaving exactly 8 bytes for the bit count: 0 buffered ->
      // 56, 55 -> 1, 56 -> 64, 63 -> 57.
      int padLen = (buffered < 56) ? (56 - buffered) : (120 - buffered);

      // Padding advances finalAdd.count, so bits had to be read from the count before this call.
      this.update (finalAdd, PADDING, 0, padLen);
      // Append length (before padding)
      this.update (finalAdd, bits, 0, 8);
      finalState = finalAdd;
    }
    // 16 bytes: the four state words, each little-endian.
    return wordsToBytes (finalState.state, 16);
  }

  public static String toHex (byte[] bytes)
  {
    StringBuffer ret = new StringBuffer (bytes.length*2);
    for (int i = 0; i < bytes.length; i++)
    {
      // Long.toString drops the leading zero, so 0x0a would otherwise come out as "a" and shift
      // every later digit.
      if ((bytes[i] & 0xFF) < 0x10)
        ret.append ("0");
      ret.append (Long.toString (bytes[i] & 0xFF, 16));
    }
    return ret.toString ();
  }

  public String hexDigest ()
  {
    return Md5Digest.toHex (this.finishDigest ());
  }

  public Md5Digest ()
  {
    this.reset ();
  }

  /**
   * Hashes o.toString() through update(String); a null o throws NullPointerException.
   */
  public Md5Digest (Object o)
  {
    this ();
    update (o.toString ());
  }
}
