/*
 * Plain data holder for an error code and a message, which NICExceptionInfoHelper marshals as an
 * IDL struct.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.portable.IDLEntity;

public final class NICExceptionInfo implements IDLEntity {
    public int errorCode = 0;
    public String message = "";

    public NICExceptionInfo() {
    }

    public NICExceptionInfo(int _errorCode, String _message) {
        errorCode = _errorCode;
        message = _message;
    }

}
