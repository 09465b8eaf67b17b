/*
 * Carries a byte error code that callers test through the public field and that also indexes
 * ERR_MSG to form the exception message.
 */
package net.jalnero.smgt.sysman.infr;

public class SystemManagementException extends Exception
{
   public static final byte ERR_ALREADY_INITIALIZED=0;
   public static final byte ERR_APP_NAME_NULL=1;
   public static final byte ERR_ORB_NULL=2;
   public static final byte ERR_NOT_INITIALIZED=3;
   public static final byte ERR_MI_NULL=4;
   public static final byte ERR_MI_ALREADY_REGISTERED=5;
   public static final byte ERR_MI_NOT_REGISTERED=6;
   public static final byte ERR_IOR_STORE=7;

   /**
    * Indexed by error code, so entry order must match the constant values; code 5 yields
    * "ERR_MI_ALREADY_REGISTERED".
    */
   public  static final String[] ERR_MSG = {
                                     "ERR_ALREADY_INITIALIZED",
                                     "ERR_APP_NAME_NULL",
                                     "ERR_ORB_NULL",
                                     "ERR_NOT_INITIALIZED",
                                     "ERR_MI_NULL",
                                     "ERR_MI_ALREADY_REGISTERED",
                                     "ERR_MI_NOT_REGISTERED",
                                     "ERR_IOR_STORE"
                                  };

   public byte errorCode;

   public SystemManagementException(byte code)
   {
     // A code outside 0 to 7, including any negative byte, throws ArrayIndexOutOfBoundsException
     // here.
     super(ERR_MSG[code]);
     errorCode = code;
   }
}
