/*
 * Marshals the NonUniqueMapping user exception for CORBA. type() lazily builds an exception
 * TypeCode describing one string member, message. write puts the repository id and then the
 * message on a CDR stream, and read takes them back in that order. insert and extract wrap these
 * around an Any: insert sets the TypeCode and writes, and extract reads from the Any's input
 * stream. Any change to the field layout has to be made in write, read and the TypeCode together.
 */
package net.jalnero.smgt.gateway.nic.protocol;

/********************************************************************
 * NonUniqueMappingHelper: an helper class for the NonUniqueMapping struct type *
 ***********************************************************************/
public final class NonUniqueMappingHelper{
    /**
     * TypeCode cache. It is filled by the first type() call and returned unchanged afterwards.
     */
    private static org.omg.CORBA.TypeCode _type=null;
    /****************************************************************
     * create the TypeCode for the struct type.                     *
     ****************************************************************/
    public static final org.omg.CORBA.TypeCode type(){
        // Only the first call builds the TypeCode. Bound 0 passed to create_string_tc makes
        // message an unbounded string.
        if(_type==null){
            _type=org.omg.CORBA.ORB.init().
                create_exception_tc(NonUniqueMappingHelper.id(),"NonUniqueMapping",new org.omg.CORBA.StructMember[] {
                    new org.omg.CORBA.StructMember("message",org.omg.CORBA.ORB.init().create_string_tc(0),null),
                });
            return _type;
        }
        return _type;
    }
    /****************************************************************
     * Insert NonUniqueMapping into an any. *
     ****************************************************************/
    public static final void insert(org.omg.CORBA.Any any,NonUniqueMapping s){
        // The Any receives its TypeCode first, and then the encoded value is written through its
        // output stream.
        any.type(type());
        NonUniqueMappingHelper.write(any.create_output_stream(),s);
    }
    /****************************************************************
     * Extract NonUniqueMapping from an any. *
     ****************************************************************/
    public static final NonUniqueMapping extract(org.omg.CORBA.Any any){
        return read(any.create_input_stream());
    }
    /****************************************************************
     * returns the struct's struct id. *
     ****************************************************************/
    public static final String id(){
        // Repository id. It is written as the first string of every encoded NonUniqueMapping and
        // checked on decode.
        return "IDL:net/jalnero/smgt/gateway/nic/protocol/NonUniqueMapping:1.0";
    }
    /****************************************************************
     * helper reads NonUniqueMapping from a CDR stream. *
     ****************************************************************/
    public static final NonUniqueMapping read(org.omg.CORBA.portable.InputStream in){
        // The default constructor sets message to "" before the stream's value overwrites it.
        NonUniqueMapping result=new NonUniqueMapping();
        // The first string read must match id() exactly. A mismatch throws MARSHAL and leaves the
        // message unread.
        if(!in.read_string().equals(id())){
            throw new org.omg.CORBA.MARSHAL("wrong id");
        }
        result.message=in.read_string();
        return result;
    }
    /****************************************************************
     * helper writes NonUniqueMapping to the CDR stream. *
     ****************************************************************/
    public static final void write(org.omg.CORBA.portable.OutputStream out,NonUniqueMapping s){
        // Writes the id and then the message, the same order read expects.
        out.write_string(id());
        out.write_string(s.message);
    }
}
