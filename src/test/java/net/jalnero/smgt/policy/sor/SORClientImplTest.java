package net.jalnero.smgt.policy.sor;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import net.jalnero.smgt.policy.om.PolicyAction;
import net.jalnero.smgt.policy.om.PolicyGroup;
import net.jalnero.smgt.policy.om.PolicyList;
import net.jalnero.smgt.policy.om.PolicyRule;
import net.jalnero.smgt.policy.sor.util.SORStorageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldif.LDIFReader;

/** The policy repository read from the directory entries that ship with the policy engine. */
public class SORClientImplTest {

    private static final String GROUP = "policyGroupName=rate-limit,o=Policies,o=UMC";

    private InMemoryDirectoryServer server;
    private SORClientImpl sor;

    @Before
    public void setUp() throws Exception {
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("o=UMC");
        cfg.addAdditionalBindCredentials("cn=Directory Manager", "password");
        cfg.setSchema(null);
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                java.net.InetAddress.getByName("127.0.0.1"), 0, null));
        server = new InMemoryDirectoryServer(cfg);
        server.add("dn: o=UMC", "objectClass: organization", "o: UMC");
        try (InputStream in = getClass().getClassLoader()
                .getResourceAsStream("net/jalnero/smgt/policy/sor/policies.ldif")) {
            server.importFromLDIF(false, new LDIFReader(in));
        }
        server.startListening();
    }

    @After
    public void tearDown() {
        if (sor != null)
            sor.close();
        server.shutDown(true);
    }

    private Properties props() {
        Properties p = new Properties();
        p.setProperty(SORDirectoryProperties.ADDRESS, "ldap://127.0.0.1:" + server.getListenPort());
        p.setProperty(SORDirectoryProperties.AUTH_DN, "cn=Directory Manager");
        p.setProperty(SORDirectoryProperties.PASSWORD, "password");
        return p;
    }

    @Test(timeout = 20000)
    public void loadsGroupsWithTheirListsRulesActionsAndParameters() throws Exception {
        sor = new SORClientImpl(props());
        assertEquals(1, sor.getNumLoadedPGs());
        PolicyGroup pg = (PolicyGroup) sor.getPolicyObject("policyGroupName = rate-limit, o=Policies, o=UMC");
        assertNotNull(pg);
        assertTrue(pg.getIngressPolicyLists().isEmpty());
        PolicyList out = (PolicyList) pg.getEgressPolicyLists().get(0);
        PolicyRule rule = (PolicyRule) out.rulesIt().next();
        PolicyAction limit = (PolicyAction) rule.getActions().get(0);
        assertEquals("rate-limit", limit.getType());
        assertEquals("downRate*1000", limit.getSetting("committed-rate"));

        Set refs = new TreeSet();
        pg.getReferencedParams(refs);
        assertEquals(new TreeSet(Arrays.asList("burstSize", "downRate")), refs);
        assertEquals("16000", pg.getParamFolder().getParameter("burstSize").getValue());
        assertEquals("512", sor.getParamFolder().getParameter("downRate").getValue());
        assertNull(sor.getParamFolder().getParameter("burstSize"));
    }

    @Test(timeout = 20000)
    public void aReloadReportsTheGroupsThatChanged() throws Exception {
        sor = new SORClientImpl(props());
        SORClientImpl same = new SORClientImpl(props());
        assertTrue(SORStorageUtil.comparePolicies(sor, same).isEmpty());
        same.close();

        server.modify("policyActionName=limit,policyRuleName=all,policyListName=out," + GROUP,
                new Modification(ModificationType.REPLACE, "policyActionSetting", "burst=2*burstSize"));
        SORClientImpl changed = new SORClientImpl(props());
        Set diff = SORStorageUtil.comparePolicies(sor, changed);
        changed.close();
        assertEquals(1, diff.size());
        assertEquals(GROUP.toLowerCase().replace(" ", ""), ((String) diff.iterator().next()).toLowerCase().replace(" ", ""));
    }
}
