package net.jalnero.smgt.lib.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class PasswordTest {
    @Test
    public void storedSchemesCheckTheRightPassword() {
        String[] stored = {
            "{CRYPT}abNANd1rDfiNc",            // crypt(3) with salt "ab"
            "{SHA}5en6G6MezRroT3XKqkdPOmY/BfQ=",
            "{MD5}Xr4ilOzQ4PCOq3aQ0qbuaQ==",
            "secret",
        };
        for (String s : stored) {
            Password p = new Password(s);
            assertTrue(s, p.isValid("secret"));
            assertFalse(s, p.isValid("Secret"));
            assertFalse(s, p.isValid(null));
        }
        // a scheme of the wrong length is clear text
        assertTrue(new Password("{SHA}short").isValid("{SHA}short"));
        assertTrue(new Password(null).isValid("anything"));
    }
}
