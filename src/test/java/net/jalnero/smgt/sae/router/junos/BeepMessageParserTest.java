/*
 * Checks how the notification-channel parser turns router XML into typed messages: open-connection
 * parameters become Properties, and notify, keepalive and close-connection elements become their
 * message classes with their fields filled in. Unexpected structure must be refused with a
 * BEEPError code 500, not returned as a message.
 */
package net.jalnero.smgt.sae.router.junos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Properties;

import org.beepcore.beep.core.BEEPError;
import org.junit.Test;

/**
 * The router's messages on the notification channel as the JUNOS driver manager and driver read
 * them: the open-connection parameters, notifications, close-connection, and malformed content
 * refused with a BEEP error 500.
 */
public class BeepMessageParserTest {
    /**
     * One parser serves every call in a test; JUnit makes a new instance for each test.
     */
    private final BeepMessageParser parser = new BeepMessageParser();

    /**
     * Encodes the text as UTF-8 and hands the parser a stream, the form in which the channel
     * delivers content.
     */
    private JunosMessage parse(String xml) throws Exception {
        return parser.parseMessage(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @Test(timeout = 10000)
    public void openConnectionParameters() throws Exception {
        // parseProps reads a run of sibling elements with no single root and maps each element
        // name to its text.
        Properties props = parser.parseProps("<os>junos</os><release>9.1R1</release><hostname>r1</hostname>");
        assertEquals("junos", props.getProperty("os"));
        assertEquals("9.1R1", props.getProperty("release"));
        assertEquals("r1", props.getProperty("hostname"));
    }

    @Test(timeout = 10000)
    public void notificationsAndCloseConnection() throws Exception {
        // The whatishappening attribute becomes the notification's name, and each interface's name
        // is collected in document order.
        NotifyMessage notify = (NotifyMessage) parse("<notification whatishappening='interface-up'>"
            + "<interface><name>ge-0/0/0.0</name></interface><interface><name>ge-0/0/1.5</name></interface></notification>");
        assertEquals("interface-up", notify.getName());
        assertEquals(Arrays.asList("ge-0/0/0.0", "ge-0/0/1.5"), notify.getInterfaces());

        assertTrue(parse("<keepalive/>") instanceof KeepAliveMessage);

        // An empty discard-state element is enough to set the flag.
        ClientCloseConnection close = (ClientCloseConnection) parse(
            "<close-connection><reason>shutdown</reason><discard-state/></close-connection>");
        assertEquals("shutdown", close.getReason());
        assertTrue(close.isDiscardState());
    }

    @Test(timeout = 10000)
    public void malformedContentIsRefused() throws Exception {
        // An extra child inside keepalive and an unknown root element must each fail with code
        // 500.
        for (String bad : new String[] {"<keepalive><extra/></keepalive>", "<unknown/>"}) {
            try {
                parse(bad);
                fail("accepted " + bad);
            } catch (BEEPError e) {
                assertEquals(500, e.getCode());
            }
        }
    }
}
