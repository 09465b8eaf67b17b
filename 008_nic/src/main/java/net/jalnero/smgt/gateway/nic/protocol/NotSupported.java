/*
 * Defines a CORBA user exception with a single public message field, whose Throwable message
 * begins with NotSupportedHelper's repository id.
 */
package net.jalnero.smgt.gateway.nic.protocol;

public final class NotSupported extends org.omg.CORBA.UserException{
    public String message;
    private final void init(){
        message="";
    }
    public NotSupported(){
        super(NotSupportedHelper.id());
        init();
    }
    public NotSupported(String _reason,String __message){
        // The reason is appended after one space, so reason "x" gives the id, a space, then "x".
        super(NotSupportedHelper.id()+' '+_reason);
        init();
        message=__message;
    }
    public NotSupported(String __message){
        super(NotSupportedHelper.id());
        init();
        message=__message;
    }
}
