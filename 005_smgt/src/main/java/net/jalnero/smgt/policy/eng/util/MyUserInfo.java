package net.jalnero.smgt.policy.eng.util;

import com.jcraft.jsch.UserInfo;

/**
 * Non-interactive JSch user info: answers the password prompt with the password set by the
 * caller and rejects a host key that is not already known.
 */
public class MyUserInfo implements UserInfo {

    private String password;

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public boolean promptPassword(String message) {
        return password != null;
    }

    public String getPassphrase() {
        return null;
    }

    public boolean promptPassphrase(String message) {
        return false;
    }

    public boolean promptYesNo(String message) {
        return false;
    }

    public void showMessage(String message) {
    }

    public MyUserInfo() {
        password = null;
    }
}
