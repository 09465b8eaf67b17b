/*
 * Tests the PrecedenceList that orders a filter's terms by weight. Inserting a term returns a key
 * naming the neighbour the router should place it against, and InsertNameConfigurator turns that
 * key into the insert attribute of the merge payload. A second test checks what remove answers and
 * that a clone keeps its own order. A third runs transactions through a TransactionManager with a
 * batch size of one.
 */
package net.jalnero.smgt.sae.router.junos.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import net.jalnero.smgt.policy.meta.InterfaceCapabilities;
import net.jalnero.smgt.policy.meta.PolicyRegistryFactory;
import net.jalnero.smgt.policy.meta.RouterInfoImpl;
import net.jalnero.smgt.policy.po.junos.JunosProvisioningObject;
import net.jalnero.smgt.sae.router.junos.ConfigElementSource;
import net.jalnero.smgt.sae.router.junos.InsertNameConfigurator;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The order of the terms of a filter the JUNOS driver keeps: a term goes after the terms of lower
 * or equal weight, and the insertion point tells the router to put it before its next neighbour
 * (or after its previous one), as the merge operation sent to the router says.
 */
public class PrecedenceListTest {
    private static JunosProvisioningObject term(String name, int weight) {
        return new JunosProvisioningObject(name, "term", weight, null);
    }

    /**
     * All ids share one filter path, so only the term name tells them apart.
     */
    private static JunosProvisioningId id(String name) {
        return new JunosProvisioningId("firewall|filter#f1|term", name);
    }

    /**
     * Reads the names in list order, so the order can be compared as a plain list of strings.
     */
    private static List names(PrecedenceList list) {
        List objects = list.getObjects();
        String[] n = new String[objects.size()];
        for (int i = 0; i < n.length; i++)
            n[i] = ((JunosProvisioningObject) objects.get(i)).getName();
        return Arrays.asList(n);
    }

    @Test(timeout = 10000)
    public void termsFollowWeightAndNameTheirNeighbour() throws Exception {
        PrecedenceList list = new PrecedenceList();
        // The first term has no neighbour, so its key carries no name.
        assertNull(list.insert(term("t10", 10), id("t10")).getName());
        // Weight 30 sorts after t10, so the key names the previous neighbour and is not required,
        // meaning "after".
        ServiceKey after = list.insert(term("t30", 30), id("t30"));
        assertEquals("t10", after.getName());
        assertFalse(after.isRequired());
        // Weight 20 sorts between 10 and 30, so the key names the next neighbour t30 and is
        // required, meaning "before".
        ServiceKey before = list.insert(term("t20", 20), id("t20"));
        assertEquals("t30", before.getName());
        assertTrue(before.isRequired());
        assertEquals(Arrays.asList("t10", "t20", "t30"), names(list));
        // Lookup by id returns the same instance that sits at position 1 of the ordered list.
        assertSame(list.getObjects().get(1), list.getObject(id("t20")));

        // the operation sent to the router places the new term before t30
        final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        // Minimal element source whose XML is one filter holding a single term named t20.
        ConfigElementSource filter = new ConfigElementSource() {
            public String getTag() { return "term"; }
            public Element toXml(Document d) {
                Element f = d.createElement("filter");
                Element t = d.createElement("term");
                Element n = d.createElement("name");
                n.appendChild(d.createTextNode("t20"));
                t.appendChild(n);
                f.appendChild(t);
                return f;
            }
        };
        Element payload = new InsertNameConfigurator(filter, before).toXml(doc);
        // The test expects the term that carries the insert attributes to be the second term
        // element of the payload.
        Element insert = (Element) payload.getElementsByTagName("term").item(1);
        assertEquals("before", insert.getAttribute("insert"));
        assertEquals("t30", insert.getAttribute("name"));
        assertEquals("t20", insert.getTextContent());
    }

    @Test(timeout = 10000)
    public void removalEmptiesAndCopiesStayApart() {
        PrecedenceList list = new PrecedenceList();
        list.insert(term("a", 5), id("a"));
        list.insert(term("b", 7), id("b"));
        // The clone is taken before the removals; it still lists a and b after the original is
        // emptied.
        PrecedenceList copy = (PrecedenceList) list.clone();
        // The test expects remove to answer false while a term remains and true once the last one
        // is gone.
        assertFalse(list.remove(id("a")));
        assertTrue(list.remove(id("b")));
        assertEquals(Arrays.asList("a", "b"), names(copy));
    }

    /** Router.junos.batch_size=1: each transaction is a batch of its own and completes. */
    @Test(timeout = 10000)
    public void batchOfOneTransactionCompletes() throws Exception {
        TransactionManager tm = new TransactionManager(null, PolicyRegistryFactory.getInstance().getTranslationRegistry(
                new RouterInfoImpl("junos", "9.1R1", InterfaceCapabilities.IPV4)), (short) 1, 1000, false);
        // Two transactions, so the second one starts after the first batch has closed; a queue
        // size of 0 shows that neither is left waiting.
        for (int i = 0; i < 2; i++)
            tm.finishTransaction(tm.newTransaction(), false);
        assertEquals(0, tm.getQueueSize());
    }
}
