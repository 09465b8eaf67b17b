package net.jalnero.smgt.sae.router.junos;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.junit.Test;

/** The syslog entry lexer: an entry with a full header gives the message of its header fields. */
public class DateTimeLexerTest {
    @Test(timeout = 10000)
    public void headerGivesTheMessage() throws Exception {
        DateTimeLexer lexer = new DateTimeLexer(new StringReader(
                "<34>1 2003-10-11T22:14:15.003Z host1 su - ID47 - 'su root' failed"));
        lexer.nextToken();
        assertEquals("<34>1 2003-10-11T22:14:15.003Z host1", lexer.getResult().getHeader());
        assertEquals("ID47", lexer.getResult().getBody());
    }
}
