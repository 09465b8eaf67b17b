/*
 * Carries a COPS error code from 1 to 15, an optional sub-code and an optional message. Every
 * constructor clears the sub-code first, then either defaults the code to UNSPECIFIED or checks
 * the supplied code against that range, throwing IllegalArgumentException outside it; setErrorCode
 * applies the same check. toString renders the code's label, the sub-code split into two bytes,
 * and the message.
 */
package net.jalnero.smgt.sae.cops.transport;

/**
 * Exception carrying a COPS error code and sub-code.
 */

public class COPSTransportException extends java.lang.Exception {

    static final long serialVersionUID = 0;

    /**
     * Error codes accepted by the 1 to 15 range checks; the constructors, setErrorCode and
     * toString all rely on these values staying within that range.
     */
    public static final int BADHANDLE = 1;
    public static final int INVALIDHANDLEREF = 2;
    public static final int BADMESSAGE = 3;
    public static final int UNABLEPROCESS = 4;
    public static final int MANDATORYCLIENTSIMISSING = 5;
    public static final int UNSUPPORTEDCLIENTTYPE = 6;
    public static final int MANDATORYCOPSMISSING = 7;
    public static final int CLIENTFAILURE = 8;
    public static final int COMMUNICATIONFAILURE = 9;
    public static final int UNSPECIFIED = 10;
    public static final int SHUTTINGDOWN = 11;
    public static final int REDIRECTTOPREFFERREDSERVER = 12;
    public static final int UNKNOWNCOPSOBJECT = 13;
    public static final int AUTHENTICATIONFAILURE = 14;
    public static final int AUTHENTICATIONREQUIRED = 15;
    
    private int errorCode;
    
    /**
     * Zero means no sub-code, and toString then omits the sub-code part.
     */
    private int subCode;
    /**
     * @return Returns the error.
     */
    public int getErrorCode() {
        return errorCode;
    }
    /**
     * @param code The error to set.
     */
    public void setErrorCode(int code) {
        if(code<1 || code>15){
            throw new IllegalArgumentException("Error code must be between 1 and 15");
        }
        this.errorCode = code;
    }
    /**
     * @return Returns the subCode.
     */
    public int getSubCode() {
        return subCode;
    }
    /**
     * @param subCode The subCode to set.
     */
    public void setSubCode(int subCode) {
        // Accepts any value without a range check; toString shows bits 8 and above as the first
        // number and bits 0 to 7 as the second.
        this.subCode = subCode;
    }
    
    /**
     * Builds a net.jalnero.smgt.sae.cops.Error from the current code and sub-code.
     */
    public net.jalnero.smgt.sae.cops.Error asError(){
        return new net.jalnero.smgt.sae.cops.Error(this.errorCode, subCode);
    }
    public String toString(){
        StringBuffer src = new StringBuffer();
        switch(this.errorCode){
            case BADHANDLE:src.append("BAD HANDLE");break;
            case INVALIDHANDLEREF:src.append("INVALID HANDLE REFERENCE");break;
            case BADMESSAGE:src.append("BAD MESSAGE");break;
            case UNABLEPROCESS:src.append("UNABLE TO PROCESS");break;
            case MANDATORYCLIENTSIMISSING:src.append("MANDATORY CLIENT SI MISSING");break;
            case UNSUPPORTEDCLIENTTYPE:src.append("UNSUPPORTED CLIENT TYPE");break;
            case MANDATORYCOPSMISSING:src.append("MANDATORY COPS OBJECT MISSING");break;
            case CLIENTFAILURE:src.append("CLIENTF AILURE");break;
            case COMMUNICATIONFAILURE:src.append("COMMUNICATION FAILURE");break;
            case UNSPECIFIED:src.append("UNSPECIFIED");break;
            case SHUTTINGDOWN:src.append("SHUTTING DOWN");break;
            case REDIRECTTOPREFFERREDSERVER:src.append("REDIRECT TO PREFFERRED SERVER");break;
            case UNKNOWNCOPSOBJECT:src.append("UNKNOWN COPS OBJECT");break;
            case AUTHENTICATIONFAILURE:src.append("AUTHENTICATION FAILURE");break;
            case AUTHENTICATIONREQUIRED:src.append("AUTHENTICATION REQUIRED");

        }
        if(this.subCode!=0){
            // For example a sub-code of 0x0203 prints as sub-code(2, 3); bits above the second
            // byte stay in the first number.
            src.append(": sub-code("+(subCode>>8)+", "+(subCode&0x00FF)+')');
        }
        // Appends the message only when one was given; the no-argument and code-only constructors
        // leave it null.
        String desc = getMessage();
        if(desc!=null){
            src.append(": "+getMessage());
        }
        return src.toString();
    }
    
    
    /**
     * Resets the sub-code to zero; each constructor calls it before assigning fields, so a
     * non-zero sub-code comes only from the constructors taking one or from setSubCode.
     */
    private final void clearSubCode(){
        subCode=0;
    }
    public COPSTransportException() {  
        super(); 
        clearSubCode();
        errorCode = UNSPECIFIED;
    }
    public COPSTransportException(String description) {  
        super(description); 
        clearSubCode();
        errorCode = UNSPECIFIED;
    }
    public COPSTransportException(String description, int errorNumber){ 
        super(description); 
        clearSubCode();
        // The range check runs after super, so an invalid code throws IllegalArgumentException
        // instead of creating the exception.
        if( errorNumber <1 || errorNumber >15){
            throw new IllegalArgumentException("Error code must be between 1 and 15");
        }
        this.errorCode = errorNumber;
    }    
    /**
     * Stores the sub-code as given; for example (BADMESSAGE, 0x0102) prints as BAD MESSAGE:
     * sub-code(1, 2) followed by the description.
     */
    public COPSTransportException(String description, int errorNumber, int subCode){ 
        super(description); 
        clearSubCode();
        if( errorNumber <1 || errorNumber >15){
            throw new IllegalArgumentException("Error code must be between 1 and 15");
        }
        this.errorCode = errorNumber;
        this.subCode = subCode;
        
    } 
    public COPSTransportException(int errorNumber){ 
        super(); 
        clearSubCode();
        if( errorNumber <1 || errorNumber >15){
            throw new IllegalArgumentException("Error code must be between 1 and 15");
        }
        this.errorCode = errorNumber;
        
    } 
    public COPSTransportException(int errorNumber,int subCode){ 
        super(); 
        clearSubCode();
        if( errorNumber <1 || errorNumber >15){
            throw new IllegalArgumentException("Error code must be between 1 and 15");
        }
        this.errorCode = errorNumber;
        this.subCode = subCode;
        
    }  


}
