/*
 * Server-side skeleton for the LicenseServerMI remote interface. The ORB hands each incoming
 * request to _invoke, which looks up the operation name in a shared static table. It then calls
 * the matching abstract operation, which a subclass or the tie class supplies, and marshals the
 * single result into the reply. Seven of the eight operations return an int, written as an
 * unsigned long, and getClassName returns a string. Attribute reads arrive under their _get_
 * names, while getClassName arrives under its plain name. _all_interfaces reports both this
 * interface and its ManagementInterface base.
 */
package net.jalnero.smgt.sysman.mi;

import java.util.Hashtable;

import org.omg.CORBA.portable.InvokeHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

public abstract class LicenseServerMIPOA
	extends Servant
	implements InvokeHandler, LicenseServerMIOperations
{
        // Constructor
	public LicenseServerMIPOA() {
            super();
        }
        /**
         * Maps each wire operation name to a switch index. The static block fills it once and
         * _invoke only reads it afterwards, so all instances share it. Every index must match a
         * case label in _invoke.
         */
        private static final Hashtable m_opsHash = new Hashtable();
        static {
    	      m_opsHash.put((Object)("_get_usedLicenses"), new Integer(0));
    	      m_opsHash.put((Object)("_get_requests"), new Integer(1));
    	      m_opsHash.put((Object)("_get_availableLicenses"), new Integer(2));
    	      m_opsHash.put((Object)("_get_rejectedRequests"), new Integer(3));
    	      m_opsHash.put((Object)("_get_id"), new Integer(4));
    	      m_opsHash.put((Object)("_get_upTime"), new Integer(5));
    	      m_opsHash.put((Object)("getClassName"), new Integer(6));
    	      m_opsHash.put((Object)("_get_type"), new Integer(7));
         }

        /**
         * Repository IDs returned by _all_interfaces, with the most derived interface first and
         * the inherited base second.
         */
        private String[] ids = {"IDL:net/jalnero/smgt/sysman/mi/LicenseServerMI:1.0","IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"};
        /**
         * Returns this servant's object reference, narrowed to LicenseServerMI through the helper.
         */
        public LicenseServerMI _this() {
            return LicenseServerMIHelper.narrow(_this_object());
        }
        public LicenseServerMI _this(org.omg.CORBA.ORB orb) {
            return LicenseServerMIHelper.narrow(_this_object(orb));
        }
        public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream _input, org.omg.CORBA.portable.ResponseHandler handler)
        throws org.omg.CORBA.SystemException {
            org.omg.CORBA.portable.OutputStream _out = null;
            // Get operation  call index
            Integer opsIndex = (Integer)m_opsHash.get ( method );
            // A name not in the table, such as an unlisted attribute or a misspelled operation,
            // raises BAD_OPERATION and never reaches the switch.
            if ( null == opsIndex )
        	throw new org.omg.CORBA.BAD_OPERATION(method + " not found");
            switch ( opsIndex.intValue() ) {
        	case 0: {  // usedLicenses   
                    // The operation runs before createReply, so if it throws, the exception
                    // propagates before any reply stream exists.
                    int _ret = this.usedLicenses();
                    _out = handler.createReply();
                    _out.write_ulong(_ret);
    		}
    		break;
    		case 1: {  // requests   
                    int _ret = this.requests();
                    _out = handler.createReply();
                    _out.write_ulong(_ret);
    		}
    		break;
    		case 2: {  // availableLicenses   
                    int _ret = this.availableLicenses();
                    _out = handler.createReply();
                    _out.write_ulong(_ret);
    		}
    		break;
    		case 3: {  // rejectedRequests   
                    int _ret = this.rejectedRequests();
                    _out = handler.createReply();
                    _out.write_ulong(_ret);
    		}
    		break;
    		case 4: {  // id   
                    int _ret = this.id();
                    _out = handler.createReply();
                    _out.write_ulong(_ret);
    		}
    		break;
    		case 5: {  // upTime   
                    int _ret = this.upTime();
                    _out = handler.createReply();
                    _out.write_ulong(_ret);
    		}
    		break;
    		case 6: {  // getClassName   
                    java.lang.String _ret = this.getClassName();
                    _out = handler.createReply();
                    _out.write_string(_ret);
    		}
    		break;
    		case 7: {  // type   
                    int _ret = this.type();
                    _out = handler.createReply();
                    _out.write_ulong(_ret);
    		}
    		break;
            }
            return _out;   
        }
        public   String[] _all_interfaces(POA poa, byte[] obj_id) {
            return ids;
        }
}
