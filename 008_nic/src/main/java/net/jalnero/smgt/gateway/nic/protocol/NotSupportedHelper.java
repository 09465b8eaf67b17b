/*
 * Marshals the NotSupported user exception for CORBA. It keeps one lazily built exception TypeCode
 * that lists a single string member, message. write encodes the repository id followed by the
 * message. read decodes the same two strings and throws MARSHAL when the id differs. insert and
 * extract apply write and read to an Any's streams, so the encoding order and the TypeCode must
 * agree.
 */
package net.jalnero.smgt.gateway.nic.protocol;

/********************************************************************
 * NotSupportedHelper: an helper class for the NotSupported struct type *
 ***********************************************************************/
public final class NotSupportedHelper{
    /**
     * Holds the TypeCode once type() has built it. It stays null before the first call.
     */
    private static org.omg.CORBA.TypeCode _type=null;
    /****************************************************************
     * create the TypeCode for the struct type.                     *
     ****************************************************************/
    public static final org.omg.CORBA.TypeCode type(){
        // Only the first call builds the TypeCode. The 0 bound in create_string_tc lets message be
        // any length.
        if(_type==null){
            _type=org.omg.CORBA.ORB.init().
                create_exception_tc(NotSupportedHelper.id(),"NotSupported",new org.omg.CORBA.StructMember[] {
                    new org.omg.CORBA.StructMember("message",org.omg.CORBA.ORB.init().create_string_tc(0),null),
                });
            return _type;
        }
        return _type;
    }
    /****************************************************************
     * Insert NotSupported into an any. *
     ****************************************************************/
    public static final void insert(org.omg.CORBA.Any any,NotSupported s){
        // The TypeCode is set on the Any before the value is written into it.
        any.type(type());
        NotSupportedHelper.write(any.create_output_stream(),s);
    }
    /****************************************************************
     * Extract NotSupported from an any. *
     ****************************************************************/
    public static final NotSupported extract(org.omg.CORBA.Any any){
        return read(any.create_input_stream());
    }
    /****************************************************************
     * returns the struct's struct id. *
     ****************************************************************/
    public static final String id(){
        // Repository id. It leads every encoded NotSupported and is what read checks for.
        return "IDL:net/jalnero/smgt/gateway/nic/protocol/NotSupported:1.0";
    }
    /****************************************************************
     * helper reads NotSupported from a CDR stream. *
     ****************************************************************/
    public static final NotSupported read(org.omg.CORBA.portable.InputStream in){
        // The default constructor leaves message as "" until the decoded string is assigned.
        NotSupported result=new NotSupported();
        // The leading string must equal id() exactly. Otherwise MARSHAL is thrown before the
        // message is read.
        if(!in.read_string().equals(id())){
            throw new org.omg.CORBA.MARSHAL("wrong id");
        }
        result.message=in.read_string();
        return result;
    }
    /****************************************************************
     * helper writes NotSupported to the CDR stream. *
     ****************************************************************/
    public static final void write(org.omg.CORBA.portable.OutputStream out,NotSupported s){
        // Writes the id and then the message; read depends on this order.
        out.write_string(id());
        out.write_string(s.message);
    }
}
