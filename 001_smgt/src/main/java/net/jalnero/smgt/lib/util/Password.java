package net.jalnero.smgt.lib.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The password class is used to handle KRCP passwords in "{scheme}pass" form.
 * It manages the Scheme based on the existance of a {X} at the start.
 */
public class Password {
    /**
     * The password is stored in "{SCHEME}<passstring>"
     *
     */
    private String thePassword;

    /**
     * The algorithm of the password, implicitely cleartext.
     */
    private String algorithm;

    /**
     * Compare the stored password to the passed in String, where the
     * passed String would be the same type as before it hit a String constructor.
     *
     * A password stored as null will always return true.
     *
     * @param aPass The password to check.
     * @return true iff thePassword is the same "type" as aPass and equivalent.
     */
    public boolean isValid( String aPass ) {
      MessageDigest hasher;

      //A password stored as null will always match.
      if ( thePassword == null ) {
        return true;
      }

      //If aPass is null then we can't have a match (thePassword isn't null)
      if ( aPass == null ) {
        return false;
      }

      if ( ( !algorithm.equals(SHA) ) &&
           ( !algorithm.equals(MD5) ) ) {
        if ( algorithm.equals(CRYPT) ) {
          return thePassword.substring( 7 ).equals( Crypt.crypt( thePassword.substring( 7, 9 ), aPass ) );
        } else {
          //We know enough to handle clean text
          return thePassword.equals( aPass );
        }
      } else {
        try {
          hasher = MessageDigest.getInstance( algorithm );
          return thePassword.substring(5).equals( Base64.encode( hasher.digest( aPass.getBytes() ) ) );
        } catch (NoSuchAlgorithmException e) {
          //throw our own runtime exception
          throw new IllegalArgumentException();
        }
      }     
    };

    static final String CLEAR = "";
    static final String SHA = "SHA";
    static final String MD5 = "MD5";
    static final String CRYPT = "CRYPT";

    /**
     * Password constructor.
     *
     * Determines the algorithm for the stored password, _and_validates_it.  If the password
     * does not represent a valid password it will be marked up as a clear text password.  So
     * basically the only bad passwords are passwords of the wrong length...
     *
     * @param aPassword a string in the format {<algo>}<data>.
     */
    public Password( String aPassword ) {
      thePassword = aPassword;
      algorithm = CLEAR;

      if ( thePassword != null ) {
        int openBrace = thePassword.indexOf('{');
        int closeBrace = thePassword.indexOf('}');

        //Does thePassword start with {<str>}, where the length is
        //openBrace and closeBrace point at { and } respectively. Make sure
        //the individual algorithms are the right length.
        if ( ( openBrace == 0 ) && ( closeBrace > 0 ) ) {
          algorithm = thePassword.substring(openBrace+1,closeBrace).toUpperCase();
          if ( ( ( SHA.equals(algorithm) ) &&
                 ( thePassword.length() == 5 + 28  ) ) ||
               ( ( MD5.equals(algorithm) ) &&
                 ( thePassword.length() == 5 + 24  ) ) ||
                   ( ( CRYPT.equals(algorithm) ) &&
                     ( thePassword.length() == 7 + 13  ) ) ) {
            //This is for sure a SHA, MD5 or CRYPT password, nothing more is to be
            //done...
          } else {
            //Default to clean text if anything is a problem
            algorithm = CLEAR;
          }
        }
      }

    }
}
