package net.jalnero.smgt.sae.router.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.diameter.avp.JuniperPolicyDefinition;
import net.jalnero.smgt.diameter.avp.JuniperSubstitution;
import net.jalnero.smgt.diameter.avp.JuniperTemplateName;
import net.jalnero.smgt.policy.po.ProvisioningDescriptor;
import net.jalnero.smgt.policy.po.ProvisioningID;
import net.jalnero.smgt.policy.po.aaa.AAAProvisioningObject;
import net.jalnero.smgt.policy.po.aaa.AAAProvisioningSet;
import net.jalnero.smgt.policy.po.aaa.AAARole;
import net.jalnero.smgt.sae.sessionStore.SessionStore;
import net.jalnero.smgt.sae.sessionStore.SessionStoreFactory;

import org.junit.Test;

/**
 * The sim driver's provisioning objects: persisted to its session store by the
 * provisioning context and given back, once, to a restored provisioning set.
 */
public class SimProvisioningStoreTest {

    private static AAAProvisioningObject policy(String template, String subst) {
        JuniperPolicyDefinition def = new JuniperPolicyDefinition();
        def.setJuniperTemplateName(new JuniperTemplateName(template));
        def.addJuniperSubstitution(new JuniperSubstitution(subst));
        return new AAAProvisioningObject(def);
    }

    @Test(timeout = 30000)
    public void objectsAreStoredAndRestoredOnce() throws Exception {
        File dir = Files.createTempDirectory("simstore").toFile();
        Properties props = new Properties();
        props.setProperty("rootDir", dir.getPath());
        SessionStoreFactory.init(props);
        SessionStore store = SessionStoreFactory.getMasterStore("sim-test", props);
        try {
            // the driver restores (reads the store) before it stores anything
            assertTrue(store.getAll().isEmpty());
            AAARole role = new AAARole("policies");
            AAAProvisioningSet set = new AAAProvisioningSet("gold");
            SimProvisioningContext ctx = new SimProvisioningContext(store);
            ctx.startAssignment();
            for (int i = 0; i < 2; i++) {
                AAAProvisioningObject po = policy("tpl" + i, "rate=" + i);
                ProvisioningDescriptor d = ctx.getProvisioningId(role, po);
                set.add(role, d.provId, po);
            }
            ctx.terminateAssignment();
            ctx.persistPending();

            // the session keeps only the set's ids
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            new ObjectOutputStream(bos).writeObject(set);
            AAAProvisioningSet restored = (AAAProvisioningSet)
                new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
            assertNull(((AAAProvisioningSet.AAAProvisioningPair) restored.getProvisioningObjectsforRole(role).get(0)).getObject());

            // restart: a new store for the router reads what the old one wrote, and, as
            // SimRouterDriver.restore does, the objects stored (tag 2) go to the retriever
            store.close();
            store = SessionStoreFactory.getMasterStore("sim-test", props);
            Map pending = new HashMap();
            for (Iterator it = store.getAll().entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                byte[] data = (byte[]) e.getValue();
                if (data[0] == 2)
                    pending.put(e.getKey(), data);
            }
            assertEquals(2, pending.size());
            SimPORetriever retriever = new SimPORetriever(pending, store);
            restored.rebuild(retriever, null);
            assertEquals(set, restored);
            AAAProvisioningObject back = ((AAAProvisioningSet.AAAProvisioningPair)
                restored.getProvisioningObjectsforRole(role).get(1)).getObject();
            assertNotNull(back);
            assertEquals(new JuniperTemplateName("tpl1").getStringValue(),
                back.getPolicyDefinition().getJuniperTemplateName().getStringValue());
            // each stored object can be claimed once
            assertTrue(pending.isEmpty());
            assertNull(retriever.getObject(role, (ProvisioningID) restored.getProvisioningIds().get(0)));
        } finally {
            store.close();
            SessionStoreFactory.close();
            File[] files = new File(dir, "sim-test").listFiles();
            for (int i = 0; files != null && i < files.length; i++)
                files[i].delete();
            new File(dir, "sim-test").delete();
            dir.delete();
        }
    }
}
