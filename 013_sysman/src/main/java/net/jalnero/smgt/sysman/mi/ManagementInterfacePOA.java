/*
 * Skeleton for the base ManagementInterface. _invoke maps the incoming operation name to an index
 * through a static table and dispatches to the abstract getClassName, writing its string result
 * into the reply. Any other name is rejected with BAD_OPERATION.
 */
package net.jalnero.smgt.sysman.mi;

import java.util.Hashtable;

import org.omg.CORBA.portable.InvokeHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

public abstract class ManagementInterfacePOA
	extends Servant
	implements InvokeHandler, ManagementInterfaceOperations
{
        // Constructor
	public ManagementInterfacePOA() {
            super();
        }
        /**
         * Shared lookup table, filled once. Its only key is getClassName.
         */
        private static final Hashtable m_opsHash = new Hashtable();
        static {
    	      m_opsHash.put("getClassName", new Integer(0));
         }

        /**
         * Single repository ID reported by _all_interfaces.
         */
        private String[] ids = {"IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"};
        public ManagementInterface _this() {
            return ManagementInterfaceHelper.narrow(_this_object());
        }
        public ManagementInterface _this(org.omg.CORBA.ORB orb) {
            return ManagementInterfaceHelper.narrow(_this_object(orb));
        }
        public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream _input, org.omg.CORBA.portable.ResponseHandler handler)
        throws org.omg.CORBA.SystemException {
            org.omg.CORBA.portable.OutputStream _out = null;
            // Get operation  call index
            Integer opsIndex = (Integer)m_opsHash.get ( method );
            if ( null == opsIndex )
        	throw new org.omg.CORBA.BAD_OPERATION(method + " not found");
            switch ( opsIndex.intValue() ) {
        	case 0: {  // getClassName   
                    // The implementation runs before createReply, so a thrown exception ends
                    // dispatch before any reply is created.
                    java.lang.String _ret = this.getClassName();
                    _out = handler.createReply();
                    _out.write_string(_ret);
    		}
    		break;
            }
            return _out;   
        }
        public   String[] _all_interfaces(POA poa, byte[] obj_id) {
            return ids;
        }
}
