package net.jalnero.smgt.sae.radiuslib;

/**
 *  RadiusPluginUtil serves as the master type library for expressing various request
 *  types as the "Request Stamp" and asking questions against the "Request Stamp".
 */
public class RadiusPluginUtil
{
   // Request types for bitmask determination
   private static final int START_REQUEST = 0x100 | 0x200 | 0x04;
   /**
    * 0x100 marks user scope, 0x200 service scope and 0x400 DHCP scope. The low bits mark the
    * action: 0x04 start, 0x02 stop, 0x8 accounting on, 0x10 off, 0x1 auth request, 0x20 auth
    * response. START_REQUEST is 0x304 and this mask is 0x302.
    */
   private static final int STOP_REQUEST = 0x100 | 0x200 | 0x02;
   /**
    * 0x306: either scope with the start or stop bit.
    */
   private static final int START_STOP_REQUEST = START_REQUEST | STOP_REQUEST;

   /**
    * START_REQUEST without the service bit, so any stamp carrying 0x200 fails the user checks.
    */
   private static final int USER_START_REQUEST = 0x100 | 0x04;
   private static final int USER_STOP_REQUEST = 0x100 | 0x02;
   private static final int USER_ACCT_REQUEST = USER_START_REQUEST | USER_STOP_REQUEST;

   private static final int SVC_START_REQUEST = 0x200 | 0x04;
   private static final int SVC_STOP_REQUEST = 0x200 | 0x02;
   private static final int SVC_ACCT_REQUEST = SVC_START_REQUEST | SVC_STOP_REQUEST;

   /**
    * Accounting on and off carry no scope bit; ACCT_ON_OFF_REQUEST is 0x18.
    */
   private static final int ACCT_ON_REQUEST = 0x8;
   private static final int ACCT_OFF_REQUEST = 0x10;
   private static final int ACCT_ON_OFF_REQUEST = ACCT_ON_REQUEST | ACCT_OFF_REQUEST;

   /**
    * Equals START_STOP_REQUEST | ACCT_ON_OFF_REQUEST, 0x31E; keep the two in step when adding a
    * bit.
    */
   private static final int ACCT_REQUEST = 0x100 | 0x200 | 0x04 | 0x02 | 0x8 | 0x10 ;

   /**
    * 0x701: any of the three scope bits with the auth-request bit.
    */
   private static final int AUTH_REQUEST = 0x700 | 0x1;

   private static final int USER_AUTH_REQUEST = 0x100 | 0x1;
   private static final int SVC_AUTH_REQUEST = 0x200 | 0x1;
   private static final int DHCP_AUTH_REQUEST = 0x400 | 0x1;

   /**
    * 0x720. The bit 0x20 keeps responses apart from requests, which use 0x1.
    */
   private static final int AUTH_RESPONSE = 0x700 | 0x20;

   private static final int USER_AUTH_RESPONSE = 0x100 | 0x20;
   private static final int SVC_AUTH_RESPONSE = 0x200 | 0x20;
   private static final int DHCP_AUTH_RESPONSE = 0x400 | 0x20;

   /**
    * Indicates if the "Request Stamp" is a start request.
    * @param requestStamp An encoded value denoting all details of each request type.
    * @return true if the request is a start request.
    */
   public static boolean isStartRequest(int requestStamp)
   {
      // A subset test: true when every bit of the stamp lies inside the mask, not when all mask
      // bits are set. 0x104 and 0x304 pass, 0x105 fails. A stamp of 0 passes every check in this
      // class.
      return (requestStamp & START_REQUEST) == requestStamp;
   }

   /**
    * Indicates if the "Request Stamp" is a stop request.
    * @param requestStamp An encoded value denoting all details of each request type.
    * @return true if the request is a stop request.
    */
   public static boolean isStopRequest(int requestStamp)
   {
      return (requestStamp & STOP_REQUEST) == requestStamp;
   }

   /**
    * Indicates if the "Request Stamp" is a start-stop request.
    * @param requestStamp An encoded value denoting all details of each request type.
    * @return true if the request is a start-stop request.
    */
   public static boolean isStartStopRequest(int requestStamp)
   {
      // 0x106 passes. Start and stop bits together are allowed here but fail isStartRequest.
      return (requestStamp & START_STOP_REQUEST) == requestStamp;
   }

   /**
    * Indicates if the "Request Stamp" is a start request of a user.
    * @param requestStamp An encoded value denoting all details of each request type.
    * @return true if the request is a start request of the user.
    */
   public static boolean isUserStartRequest(int requestStamp)
   {
      // 0x104 passes; 0x304 fails because 0x200 is outside the mask.
      return (requestStamp & USER_START_REQUEST) == requestStamp;
   }

   /**
    * Indicates if the "Request Stamp" is a stop request of a user.
    * @param requestStamp An encoded value denoting all details of each request type.
    * @return true if the request is a stop request of the user.
    */
   public static boolean isUserStopRequest(int requestStamp)
   {
      return (requestStamp & USER_STOP_REQUEST) == requestStamp;
   }

   /**
    * Indicates if the "Request Stamp" is an accounting request of a user.
    * @param requestStamp An encoded value denoting all details of each request type.
    * @return true if the request is an accounting request of the user.
    */
   public static boolean isUserAcctRequest(int requestStamp)
   {
      return (requestStamp & USER_ACCT_REQUEST) == requestStamp;
   }

   /**
    * Indicates if the "Request Stamp" is an accounting request of a service.
    * @param requestStamp An encoded value denoting all details of each request type.
    * @return true if the request is an accounting request of the service.
    */
   public static boolean isSvcAcctRequest(int requestStamp)
   {
      return (requestStamp & SVC_ACCT_REQUEST) == requestStamp;
   }

   /**
    * Indicates if the "Request Stamp" is a start request of a service.
    * @param requestStamp An encoded value denoting all details of each request type.
    * @return true if the request is a start request of the service.
    */
   public static boolean isSvcStartRequest(int requestStamp)
   {
      return (requestStamp & SVC_START_REQUEST) == requestStamp;
   }

   /**
    * Indicates if the "Request Stamp" is a stop request of a service.
    * @param requestStamp An encoded value denoting all details of each request type.
    * @return true if the request is a stop request of the service.
    */
   public static boolean isSvcStopRequest(int requestStamp)
   {
      return (requestStamp & SVC_STOP_REQUEST) == requestStamp;
   }

   /**
    * Indicates if the "Request Stamp" is an accounting on request.
    * @param requestStamp An encoded value denoting all details of each request type.
    * @return true if the request is an accounting on request.
    */
   public static boolean isAcctOnRequest(int requestStamp)
   {
      // Only 0x8 or 0 pass. 0x18 fails here but passes isAcctOnOffRequest.
      return (requestStamp & ACCT_ON_REQUEST) == requestStamp;
   }

   /**
    * Indicates if the "Request Stamp" is an accounting off request.
    * @param requestStamp An encoded value denoting all details of each request type.
    * @return true if the request is an accounting off request.
    */
   public static boolean isAcctOffRequest(int requestStamp)
   {
      return (requestStamp & ACCT_OFF_REQUEST) == requestStamp;
   }

   /**
    * Indicates if the "Request Stamp" is an accounting on-off request.
    * @param requestStamp An encoded value denoting all details of each request type.
    * @return true if the request is an accounting on-off request.
    */
   public static boolean isAcctOnOffRequest(int requestStamp)
   {
      return  (requestStamp & ACCT_ON_OFF_REQUEST) == requestStamp;
   }

   /**
    * Indicates if the "Request Stamp" is an accounting request type.
    * @param requestStamp An encoded value denoting all details of each request type.
    * @return true if the request is an accounting request.
    */
   public static boolean isAcctRequest(int requestStamp)
   {
      // Any subset of 0x31E passes. The auth bits 0x1 or 0x20, or the DHCP bit 0x400, make it
      // fail.
      return (requestStamp & ACCT_REQUEST) == requestStamp;
   }

   /**
    * Indicates if the "Request Stamp" is an authentication request type.
    * @param requestStamp An encoded value denoting all details of each request type.
    * @return true if the request is an authentication request.
    */
   public static boolean isAuthRequest(int requestStamp)
   {
      // 0x401 passes; 0x121 fails because 0x20 is outside 0x701. A stamp with scope bits only,
      // such as 0x100, passes both this and isAcctRequest.
      return (requestStamp & AUTH_REQUEST) == requestStamp;
   }

   /**
    * Indicates if the "Request Stamp" is an authentication request for the user class 
    * and the user class attributes.
    * @param requestStamp An encoded value denoting all details of each request type.
    * @return true if the request is an authentication of the user class request.
    */
   public static boolean isUserAuthRequest(int requestStamp)
   {
      return (requestStamp & USER_AUTH_REQUEST) == requestStamp;
   }

   /**
    * Indicates if the "Request Stamp" is an authentication request for the service class
    * and the service class attributes.
    * @param requestStamp An encoded value denoting all details of each request type.
    * @return true if the request is an authentication request for the service 
    *         class and the service class attributes.
    */
   public static boolean isSvcAuthRequest(int requestStamp)
   {
      return (requestStamp & SVC_AUTH_REQUEST) == requestStamp;
   }

   /**
    * Indicates if the "Request Stamp" is an authentication request for the DHCP
    * and the DHCP attributes.
    * @param requestStamp An encoded value denoting all details of each request type.
    * @return true if the request is an authentication request for the DHCP class 
    *         and the DHCP attributes.
    */
   public static boolean isDhcpAuthRequest(int requestStamp)
   {
      return (requestStamp & DHCP_AUTH_REQUEST) == requestStamp;
   }

   /**
    * Indicates if the "Request Stamp" is an authentication response is of the
    * following OR'ed types, user, service, or DHCP.
    * @param requestStamp An encoded value denoting all details of each request type.
    * @return true if the request is an authentication response.
    */
   public static boolean isAuthResp(int requestStamp)
   {
      // 0x420 passes; a stamp with the request bit 0x1 fails.
      return (requestStamp & AUTH_RESPONSE) == requestStamp;
   }

   /**
    * Indicates if the "Request Stamp" is an authentication response of the user type.
    * @param requestStamp An encoded value denoting all details of each request type.
    * @return true if the request is an authentication response of a user.
    */
   public static boolean isUserAuthResp(int requestStamp)
   {
      return (requestStamp & USER_AUTH_RESPONSE) == requestStamp;
   }

   /**
    * Indicates if the "Request Stamp" is an authentication response of the service type.
    * @param requestStamp An encoded value denoting all details of each request type.
    * @return true if the request is an authentication response of a service.
    */
   public static boolean isSvcAuthResp(int requestStamp)
   {
      return (requestStamp & SVC_AUTH_RESPONSE) == requestStamp;
   }

   /**
    * Indicates if the "Request Stamp" is an authentication response of the DHCP type.
    * @param requestStamp An encoded value denoting all details of each request type.
    * @return true if the request is an authentication response of a DHCP.
    */
   public static boolean isDhcpAuthResp(int requestStamp)
   {
      return (requestStamp & DHCP_AUTH_RESPONSE) == requestStamp;
   }

   /**
    * Gets the high word (upper 32 bits) of the nativeValue parameter.
    * @param nativeValue The encoded value.
    * @return A value representing the high word of the nativeValue.
    */
   public static long getHighWord(long nativeValue)
   {
      // The unsigned shift keeps the result in 0..0xFFFFFFFF even for negative input. -1L gives
      // 4294967295, and 0x0000000500000007L gives 5.
      return (nativeValue & ~0xffffffffL) >>> 32;

   }

   /**
    * Gets the low word (lower 32 bits) of the nativeValue parameter.
    * @param nativeValue The encoded value.
    * @return A value representing the low word of the nativeValue.
    */
   public static long getLowWord(long nativeValue)
   {
      // 0x0000000500000007L gives 7; the result is never negative.
      return nativeValue & 0x00000000ffffffffL;
   }


}
