/*
 * Defines a CORBA user exception that carries one text field, message, and puts
 * NonUniqueMappingHelper's repository id at the start of its Throwable message.
 */
package net.jalnero.smgt.gateway.nic.protocol;

public final class NonUniqueMapping extends org.omg.CORBA.UserException{
    public String message;
    private final void init(){
        message="";
    }
    public NonUniqueMapping(){
        super(NonUniqueMappingHelper.id());
        init();
    }
    public NonUniqueMapping(String _reason,String __message){
        // The reason follows the id after a single space, so reason "dup" gives the id, a space,
        // then "dup".
        super(NonUniqueMappingHelper.id()+' '+_reason);
        init();
        message=__message;
    }
    public NonUniqueMapping(String __message){
        super(NonUniqueMappingHelper.id());
        init();
        message=__message;
    }
}
