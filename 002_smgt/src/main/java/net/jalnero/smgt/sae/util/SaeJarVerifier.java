package net.jalnero.smgt.sae.util;

/**
 * Checks that Main.class in lib/sae.jar is signed by a single certificate
 * whose public key has the expected SHA digest.
 *
 */

public class SaeJarVerifier {

    // Data

    private final static byte expectedDigest [] =
    {
	    (byte) 103,
	    (byte) -82,
	    (byte) 35,
	    (byte) -116,
	    (byte) -46,
	    (byte) 108,
	    (byte) 100,
	    (byte) 101,
	    (byte) -125,
	    (byte) 56,
	    (byte) -62,
	    (byte) 88,
	    (byte) -19,
	    (byte) 16,
	    (byte) -111,
	    (byte) -56,
	    (byte) 8,
	    (byte) 15,
	    (byte) -49,
	    (byte) 94
    };

    public static boolean
    verify()
	throws java.io.IOException,
	       java.security.NoSuchAlgorithmException
    {
	java.util.jar.JarFile sae = null;
	boolean success = false;
	// Opened outside the try block. If opening fails, the IOException propagates and there is
	// nothing to close.
	sae = new java.util.jar.JarFile("lib/sae.jar");
	try {
	    java.util.jar.JarEntry je =
		sae.getJarEntry("net/jalnero/smgt/sae/Main.class");
	    java.io.InputStream is = sae.getInputStream(je);

	    // make sure we read through to signature at end of .jar file
	    while (is.read() != -1)
		;

	    // The entry's certificates are only available after its stream has been read to the end.
	    // Exactly one signer is required; any other count leaves success false.
	    java.security.cert.Certificate[] certs = je.getCertificates();
	    if (certs != null && certs.length == 1) {
		java.security.PublicKey key = certs[0].getPublicKey();
		java.security.MessageDigest smd =
		    java.security.MessageDigest.getInstance("SHA");
		// The SHA digest of the encoded public key is compared byte for byte with expectedDigest.
		byte[] actualDigest = smd.digest(key.getEncoded());
		success = java.util.Arrays.equals(expectedDigest, actualDigest);
	    }
	}
	finally {
		sae.close();
	}
	return success;
    }

    // Constructor

    private
    SaeJarVerifier() {
    }

}
