package net.jalnero.smgt.sae.classify;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.sae.router.DhcpClassificationContext;

import org.junit.Test;

/**
 * The classifier engine (002_smgt/lib/classify.py) as the DHCP classifier runs it: rules in
 * order, the first whose condition holds gives its target, "-" when none does.
 */
public class ClassifierEngineTest {

    private static DhcpClassificationContext dcc(final String mac, final String vr) {
        return (DhcpClassificationContext) Proxy.newProxyInstance(
                DhcpClassificationContext.class.getClassLoader(),
                new Class[] { DhcpClassificationContext.class }, (proxy, m, a) -> {
                    if (m.getName().equals("getMacAddress")) return mac;
                    if (m.getName().equals("getVirtualRouterName")) return vr;
                    return null;
                });
    }

    @Test(timeout = 30000)
    public void firstMatchingRuleGivesItsTarget() throws Exception {
        // The classifiers run lib/classify.py from the SAE's working directory.
        org.python.core.Py.getSystemState().setCurrentWorkingDir(new File("002_smgt").getAbsolutePath());
        Properties p = new Properties();
        p.setProperty("Conf.classification.dhcp", "# by address\n"
                + "profile=gold\n    dcc.macAddress.startswith('00:aa')\n"
                + "profile=broken\n    dcc.poolName.startswith('x')\n"
                + "profile=vr\n    dcc.virtualRouterName == 'default'\n    dcc.macAddress == '00:bb'\n");
        Map registry = new HashMap();
        ClassifyDhcpImpl classifier = new ClassifyDhcpImpl();
        classifier.init(p, registry);
        assertSame(classifier, registry.get(DhcpClassifier.componentKey));

        assertEquals("profile=gold", classifier.classify(dcc("00:aa:01", "other")));
        // A condition that fails to evaluate (no pool name) counts as false; any condition of a
        // rule may hold.
        assertEquals("profile=vr", classifier.classify(dcc("00:bb", "other")));
        assertEquals("profile=vr", classifier.classify(dcc("00:cc", "default")));
        assertEquals("-", classifier.classify(dcc("00:cc", "other")));

        classifier.loadClassifierData("catch-all\n");
        assertEquals("catch-all", classifier.classify(dcc("00:cc", "other")));
        try {
            classifier.loadClassifierData("    dcc.macAddress\n");
            fail("a condition without a target");
        } catch (RuntimeException expected) {
        }
    }
}
