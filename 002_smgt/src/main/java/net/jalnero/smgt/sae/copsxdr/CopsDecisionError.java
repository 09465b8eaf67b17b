/*
 * Wraps a COPS decision error as a RouterException: the constructor keeps the error code and
 * subcode and maps the code onto a coarser router error code, and getMessage renders both in hex
 * with a text from the message table plus index detail for codes 3 and 14.
 */
package net.jalnero.smgt.sae.copsxdr;

import net.jalnero.smgt.sae.router.RouterException;

public class CopsDecisionError extends RouterException {

  /**
   * Indexed by error code; slot 0 is never returned because errorText accepts only codes 1 to 15.
   */
  private final static String[] ERROR_MESSAGES =
  {"<Unrecognized error code=0>",
   "Bad handle",
   "Invalid handle reference",
   "Malformed message",
   "Unable to process",
   "Mandatory client-specific info missing",
   "Unsupported client type",
   "Mandatory COPS object missing",
   "Client failure",
   "Communication failure",
   "Unspecified",
   "Shutting down",
   "Redirect to Preferred Server",
   "Unknown COPS object",
   "Authentication failure",
   "Authentication required",
  };

  private short errorCode2;
  private short subCode;
  private String detail;

  /*
   * @see net.jalnero.smgt.sae.router.RouterException#getMessage()
   */
  public String getMessage() {
    StringBuffer retVal = new StringBuffer("VR rejected DEC (error code=0x");
    retVal.append(Integer.toHexString(errorCode2).toUpperCase());
    retVal.append(", subcode=0x");
    retVal.append(Integer.toHexString(subCode).toUpperCase());
    retVal.append("): ");
    retVal.append(errorText(errorCode2));
    // For subcode 0x0205 the high byte gives copsIdx=2 and the low byte gives xdrIdx=5.
    if (errorCode2 == 3) {
      //
      // This is an "Error Code 3", malformed message.
      //
      int copsIdx = (subCode & 0xFF00) >>> 8;
      int xdrIdx = subCode & 0xFF;
      retVal.append("; copsIdx=").append(copsIdx).append(", xdrIdx=").append(xdrIdx).append('.');
    } else if (errorCode2 == 14) {
      //
      // Error code 14: ERX uses it for an XDR problem, with the low
      // byte of the subcode holding the XDR index.
      //
      int xdrIdx = subCode & 0xFF;
      // Subcode 0x0107 gives xdrIdx=7; the high byte is ignored.
      retVal.append("; xdrIdx=").append(xdrIdx);
      retVal.append(" (ERX uses code 14 to mean an xdr problem, not ");
      retVal.append(errorText(errorCode2)).append(").");
    }
    return retVal.toString();
  }

  private static String errorText(int code) {
    if (code > 0 && code < ERROR_MESSAGES.length)
      return ERROR_MESSAGES[code];
    return "<Unrecognized error code=" + code + ">";
  }

  public CopsDecisionError(net.jalnero.smgt.sae.cops.Error err) {
    this.errorCode2 = (short)err.getCode();
    this.subCode = (short)err.getSubCode();
    // Codes 1 and 2 map to router code 2, code 9 to 6, and every other code to 1.
    if (errorCode2 == 1 || errorCode2 == 2)
      super.setErrorCode(2);
    else if (errorCode2 == 9)
      super.setErrorCode(6);
    else
      super.setErrorCode(1);
  }
  
}
