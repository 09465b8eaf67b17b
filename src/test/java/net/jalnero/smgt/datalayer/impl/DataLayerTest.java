/*
 * Exercises the XML data layer through its named services: a DataAccessService context over a
 * temporary XML file is looked up, bound, committed, reread and removed; file edits are pushed
 * through XmlFileWatcher and awaited by polling; and DataManipulationService path lookup and diff
 * are checked on trees built in memory. All tests share the DataLayerImpl singleton and its
 * FileWatcherService, so the tests that open a context remove it in a finally block. The DATA tree
 * and the router() path helper give the tests the same two routers to work on.
 */
package net.jalnero.smgt.datalayer.impl;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import net.jalnero.smgt.datalayer.DataAccessClient;
import net.jalnero.smgt.datalayer.DataAccessClientId;
import net.jalnero.smgt.datalayer.DataAccessContextId;
import net.jalnero.smgt.datalayer.DataAccessService;
import net.jalnero.smgt.datalayer.DataLayerException;
import net.jalnero.smgt.datalayer.DataManipulationService;
import net.jalnero.smgt.datalayer.ObjectNameFactory;
import net.jalnero.smgt.datalayer.Scope;
import net.jalnero.smgt.datalayer.mapping.ObjectAdapter;
import net.jalnero.smgt.datalayer.mapping.SmgtXmlMapping;
import net.jalnero.smgt.eom.generic.GenericFactory;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.notificationservice.NotificationListenerImpl;
import net.jalnero.smgt.notificationservice.events.FileChangeNotificationEvent;
import net.jalnero.smgt.notificationservice.events.NotificationEvent;
import net.jalnero.smgt.policy.eng.util.JunoseDevice;

import org.junit.Test;

/**
 * The XML data layer: binding XML to SmgtObjects, XML-file contexts, file change notices, path
 * lookup and diff.
 */
public class DataLayerTest {

    private static final String DATA = "<body><container-class type='toto' name='main'>"
        + "<container-class type='network' name='default'>"
        + "<container-class type='virtualRouter' name='router_01'><attribute name='address'><value>10.0.0.1</value></attribute></container-class>"
        + "<container-class type='virtualRouter' name='router_02'><attribute name='address'><value>10.0.0.2</value></attribute></container-class>"
        + "</container-class></container-class></body>";

    /**
     * Overwrites f with xml and returns f, so it can wrap File.createTempFile inline; closing the
     * writer flushes the text before any context reads the file.
     */
    private static File write(File f, String xml) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(xml);
        w.close();
        return f;
    }

    /**
     * Type/name path of a router in DATA, alternating type and name at each level;
     * router("router_02") gives "toto/main/network/default/virtualRouter/router_02".
     */
    private static String router(String name) {
        return "toto/main/network/default/virtualRouter/" + name;
    }

    @Test(timeout = 20000)
    public void xmlFileContextLookupBindUnbindCommit() throws Exception {
        File f = write(File.createTempFile("dl-context", ".xml"), DATA);
        DataAccessService das = (DataAccessService) DataLayerImpl.getInstance().getService("DataAccessService");
        DataAccessClientId client = das.registerClient(new DataAccessClient() { });
        DataAccessContextId ctx = das.createContext(client, f.toURI(), null);
        ObjectNameFactory names = ObjectNameFactory.eINSTANCE;
        try {
            // A name that resolves returns the object; an unknown router name gives null rather
            // than an exception.
            assertEquals("10.0.0.2", das.lookup(ctx, names.createName(router("router_02"))).getAttributeFirstValue("address"));
            assertNull(das.lookup(ctx, names.createName(router("router_09"))));
            // Subtree scope from toto/main with a type filter reaches both routers two levels
            // down; one-level scope from the network with a name filter keeps only router_02.
            List routers = das.lookup(ctx, names.createName("toto/main"), Scope.DEFAULT_SUBTREE_SCOPE,
                                      new SmgtObjectBasedFilterImpl("(type=virtualRouter)"));
            assertEquals(2, routers.size());
            assertEquals(1, das.lookup(ctx, names.createName("toto/main/network/default"), Scope.DEFAULT_ONELEVEL_SCOPE,
                                       new SmgtObjectBasedFilterImpl("(name=router_02)")).size());

            // router_03 is bound under the network; binding the same object at the same place a
            // second time must throw DataLayerException.
            SmgtObject added = new SmgtObjectImpl("router_03", "virtualRouter");
            added.addAttribute("address", "10.0.0.3");
            das.bind(ctx, names.createName("toto/main/network/default"), added);
            try {
                das.bind(ctx, names.createName("toto/main/network/default"), added);
                fail("bound twice");
            } catch (DataLayerException expected) {
            }
            // commit writes the context back to f, which is then reread independently; that check
            // uses a name-only path ("main/default/router_03"), not the type/name path
            // ObjectNameFactory takes.
            das.commit(ctx);
            SmgtObject saved = GenericFactory.eINSTANCE.createSmgtObject(f);
            List found = DataManipulationServiceImpl.getInstance().lookup(saved, "main/default/router_03", false);
            assertEquals("10.0.0.3", ((SmgtObject) found.get(0)).getAttributeFirstValue("address"));

            // After unbind and a second commit, router_03 is gone from the file and "." under
            // main/default matches just the two original routers.
            das.unbind(ctx, names.createName(router("router_03")));
            das.commit(ctx);
            saved = GenericFactory.eINSTANCE.createSmgtObject(f);
            assertEquals(0, DataManipulationServiceImpl.getInstance().lookup(saved, "main/default/router_03", false).size());
            assertEquals(2, DataManipulationServiceImpl.getInstance().lookup(saved, "main/default/.", false).size());
        } finally {
            // Removal sits in finally so a failed assertion does not leave the context registered
            // in the shared singleton; the lookup after it must throw because the context id is no
            // longer valid.
            das.removeContext(ctx);
        }
        try {
            das.lookup(ctx, names.createName(router("router_01")));
            fail("context still usable after removeContext");
        } catch (DataLayerException expected) {
        }
        das.unRegisterClient(client);
    }

    @Test(timeout = 20000)
    public void changedFileIsNoticedByContextAndListener() throws Exception {
        File f = write(File.createTempFile("dl-watch", ".xml"), DATA);
        DataAccessService das = (DataAccessService) DataLayerImpl.getInstance().getService("DataAccessService");
        DataAccessClientId client = das.registerClient(new DataAccessClient() { });
        // Here the context is created from the URI's string form; the first assertion below checks
        // that this registers the file's absolute path with FileWatcherService.
        DataAccessContextId ctx = das.createContext(client, f.toURI().toString());
        // Synchronized because notify may run on another thread while the polling loop below reads
        // the list.
        final List heard = Collections.synchronizedList(new ArrayList());
        NotificationListenerImpl listener = new NotificationListenerImpl() {
            public void notify(NotificationEvent notif) {
                heard.add(notif);
            }
        };
        try {
            assertTrue(FileWatcherService.getInstance().getFileToWatchNames().contains(f.getAbsolutePath()));
            das.addListener(ctx, listener, null);
            XmlFileWatcher watcher = new XmlFileWatcher(f.toURI());
            // A run over the unchanged file is the baseline: it must produce no notice.
            watcher.run();
            assertTrue(heard.isEmpty());

            write(f, DATA.replace("10.0.0.2", "10.0.0.22"));
            // Moving the modification time 2000 ms ahead makes the rewrite visible to the watcher
            // even if it lands within the file system's timestamp resolution of the first write.
            f.setLastModified(f.lastModified() + 2000);
            watcher.run();
            ObjectNameFactory names = ObjectNameFactory.eINSTANCE;
            while (heard.isEmpty()
                   || !"10.0.0.22".equals(das.lookup(ctx, names.createName(router("router_02"))).getAttributeFirstValue("address"))) {
                Thread.sleep(50);
            }
            assertTrue(heard.get(0) instanceof FileChangeNotificationEvent);
        } finally {
            das.removeListener(ctx, listener);
            das.removeContext(ctx);
            das.unRegisterClient(client);
        }
        // Once the context is removed, its file must no longer be on the watch list.
        assertFalse(FileWatcherService.getInstance().getFileToWatchNames().contains(f.getAbsolutePath()));
    }

    @Test(timeout = 20000)
    public void changedFileInAFolderWithASpaceIsReloaded() throws Exception {
        // The folder name holds a space, so f.toURI() carries it escaped; the test checks that the
        // context still registers the plain absolute path and that the watcher's change reaches
        // the context.
        File f = write(new File(Files.createTempDirectory("dl watch").toFile(), "data.xml"), DATA);
        DataAccessService das = (DataAccessService) DataLayerImpl.getInstance().getService("DataAccessService");
        DataAccessClientId client = das.registerClient(new DataAccessClient() { });
        DataAccessContextId ctx = das.createContext(client, f.toURI().toString());
        try {
            assertTrue(FileWatcherService.getInstance().getFileToWatchNames().contains(f.getAbsolutePath()));
            XmlFileWatcher watcher = new XmlFileWatcher(f.toURI());
            write(f, DATA.replace("10.0.0.2", "10.0.0.22"));
            f.setLastModified(f.lastModified() + 2000);
            watcher.run();
            ObjectNameFactory names = ObjectNameFactory.eINSTANCE;
            while (!"10.0.0.22".equals(das.lookup(ctx, names.createName(router("router_02"))).getAttributeFirstValue("address"))) {
                Thread.sleep(50);
            }
        } finally {
            das.removeContext(ctx);
            das.unRegisterClient(client);
        }
    }

    @Test
    public void mappingSelectsContainersAndAttributes() throws Exception {
        Properties map = new Properties();
        // Elements mapped to a class become containers, other elements inside them attributes:
        // host becomes an attribute of the reply, name and status attributes of the interface.
        map.put("rpc-reply", "net.jalnero.smgt.datalayer.impl.SmgtObjectImpl");
        map.put("interface", "net.jalnero.smgt.datalayer.impl.SmgtObjectImpl");
        GenericFactory factory = GenericFactory.eINSTANCE.getFactory(new SmgtXmlMapping("rpc-reply", map));
        SmgtObject reply = factory.createSmgtObject(
            "<rpc-reply><interface><name>ge-0/0/0</name><status>up</status></interface><host>r1</host></rpc-reply>");
        assertEquals("rpc-reply", reply.getTag());
        assertEquals("r1", reply.getAttributeFirstValue("host"));
        SmgtObject itf = (SmgtObject) reply.getContainerClasses().get(0);
        assertEquals("up", itf.getAttributeFirstValue("status"));

        // Without class mapping: elements with no text are containers, text elements attributes.
        SmgtXmlMapping noText = new SmgtXmlMapping();
        // With no class map, this behaviour picks containers by whether an element has text, so
        // source, candidate and filter become containers and name an attribute of get-config.
        noText.setBehaviour("ContainerSelection", "Container.NoTextNode");
        SmgtObject rpc = GenericFactory.eINSTANCE.getFactory(noText).createSmgtObject(
            "<rpc><get-config><source><candidate/></source><filter/><name>x</name></get-config></rpc>");
        DataManipulationService dms = DataManipulationServiceImpl.getInstance();
        // With the last argument true, path steps match element tags; with false, as in
        // pathLookupAndDiff, they match object names.
        assertEquals(1, dms.lookup(rpc, "rpc/get-config/filter", true).size());
        assertEquals("x", ((SmgtObject) dms.lookup(rpc, "rpc/get-config", true).get(0)).getAttributeFirstValue("name"));

        // The XML form reads back to an equal object.
        SmgtObject copy = factory.createSmgtObject(reply.toXml());
        // isDifferent returning false on the reparsed toXml output shows the serialized form keeps
        // everything the comparison looks at.
        assertFalse(dms.isDifferent(reply, copy, new ArrayList(), GenericFactory.eINSTANCE.createSmgtObject(), true));
    }

    @Test
    public void pathLookupAndDiff() throws Exception {
        DataManipulationService dms = DataManipulationServiceImpl.getInstance();
        SmgtObject root = GenericFactory.eINSTANCE.createSmgtObject(DATA);
        assertEquals(1, dms.lookup(root, "main/default/router_02", false).size());
        // The tag path container-class three levels deep matches the two routers, while the name
        // "*" is expected to match three objects.
        assertEquals(2, dms.lookup(root, "container-class/container-class/container-class", true).size());
        assertEquals(3, dms.lookup(root, "*", false).size());
        try {
            // A filter bracket left unclosed must be rejected with DataLayerException, not matched
            // loosely.
            dms.lookup(root, "main/default[name=x", false);
            fail("unmatched filter accepted");
        } catch (DataLayerException expected) {
        }

        SmgtObject changed = GenericFactory.eINSTANCE.createSmgtObject(DATA.replace("10.0.0.2", "10.0.0.9"));
        SmgtObject details = GenericFactory.eINSTANCE.createSmgtObject();
        // The details object collects the differences; one changed address is enough for its XML
        // to report "Values Not Equal".
        assertTrue(dms.isDifferent(root, changed, new ArrayList(), details, true));
        assertTrue(details.toXml().indexOf("Values Not Equal") != -1);
        SmgtObject same = GenericFactory.eINSTANCE.createSmgtObject(DATA);
        assertFalse(dms.isDifferent(root, same, new ArrayList(), GenericFactory.eINSTANCE.createSmgtObject(), false));
        // Unordered, each control child pairs with one test child: two copies of router_02 differ.
        SmgtObject twice = GenericFactory.eINSTANCE.createSmgtObject(DATA.replace("router_01", "router_02").replace("10.0.0.1", "10.0.0.2"));
        assertTrue(dms.isDifferent(root, twice, new ArrayList(), GenericFactory.eINSTANCE.createSmgtObject(), false));
    }

    @Test
    public void fileLoadedTwiceIsEqual() throws Exception {
        // JunoseDevice loads the same file twice and the two objects must be equal; the first
        // container is expected to be an SmgtObjectUnsortedImpl that contains its own first child.
        File f = write(File.createTempFile("dl-twice", ".xml"), DATA);
        JunoseDevice device = new JunoseDevice();
        SmgtObject first = device.loadObject(f.getPath());
        assertEquals(first, device.loadObject(f.getPath()));
        SmgtObjectUnsortedImpl network = (SmgtObjectUnsortedImpl) first.getContainerClasses().get(0);
        assertTrue(network.contains(network.getContainerClasses().get(0)));
    }

    @Test
    public void servicesByName() throws Exception {
        // Services are fetched by name; DataManipulationService resolves to the same singleton
        // that getInstance returns.
        assertTrue(DataLayerImpl.getInstance().getAllServiceNames().contains("FileWatcherService"));
        assertSame(DataManipulationServiceImpl.getInstance(), DataLayerImpl.getInstance().getService("DataManipulationService"));
        // Properties become a configuration tree: dotted keys give named containers, leaves attributes.
        ObjectAdapter adapter = (ObjectAdapter) DataLayerImpl.getInstance().getService("ObjectAdaptationService");
        SmgtObject router = adapter.become("hostname=r1\njunoscript-server.port=3221", ObjectAdapter.adaptation_sdxProperties);
        assertEquals("r1", router.getAttributeFirstValue("hostname"));
        assertEquals("3221", ((SmgtObject) router.getContainerClasses("junoscript-server", null).get(0)).getAttributeFirstValue("port"));
        // An unknown service name must throw DataLayerException rather than return null.
        try {
            DataLayerImpl.getInstance().getService("NoSuchService");
            fail();
        } catch (DataLayerException expected) {
        }
    }
    @Test
    public void containerOfAClassWithoutPlugInFactoryIsRefused() {
        // A container class with no plug-in factory must be refused with
        // UnsupportedOperationException.
        try {
            net.jalnero.smgt.common.binding.factory.JavaObjectFactory.getInstance().createObject(
                new net.jalnero.smgt.common.xmljndi.ContainerClassImpl(null, "device", "device"));
            fail("container built without a plug-in factory");
        } catch (UnsupportedOperationException expected) {
        }
    }
    @Test
    public void everyOperatorIsFoundByLabelAndValue() {
        net.jalnero.smgt.common.jenum.EnumInfo operators = net.jalnero.smgt.common.jenum.LogicalOperatorEnum.MetaInfo;
        // The operator enumeration is expected to hold six members, each reachable both by user
        // label and by numeric value.
        assertEquals(6, operators.getMemberCount());
        assertSame(net.jalnero.smgt.common.jenum.LogicalOperatorEnum.OPERATOR_EQUAL, operators.getByUserLabel("Equal"));
        assertSame(net.jalnero.smgt.common.jenum.LogicalOperatorEnum.OPERATOR_OR, operators.getByValue(220));
    }
    @Test
    public void rootDnClassIsFoundByLabelAndValue() {
        net.jalnero.smgt.common.jenum.EnumInfo classes = net.jalnero.smgt.common.jenum.ObjectClassEnum.MetaInfo;
        // Object classes are looked up the same way: ROOT_DN by its label, VIRTUAL_ROUTER by its
        // numeric value.
        assertSame(net.jalnero.smgt.common.jenum.ObjectClassEnum.ROOT_DN, classes.getByUserLabel("Root_DN"));
        assertSame(net.jalnero.smgt.common.jenum.ObjectClassEnum.VIRTUAL_ROUTER, classes.getByValue(1030));
    }
}
