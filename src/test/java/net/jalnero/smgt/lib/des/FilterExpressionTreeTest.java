package net.jalnero.smgt.lib.des;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * FilterExpressionTree.main, the filter self-test: every filter gives its expected result.
 */
public class FilterExpressionTreeTest {

    @Test(timeout = 10000)
    public void selfTestPasses() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            FilterExpressionTree.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String report = buf.toString();
        assertEquals(12, report.split("Got result", -1).length - 1);
        assertFalse(report, report.contains("But should be"));
    }
}
