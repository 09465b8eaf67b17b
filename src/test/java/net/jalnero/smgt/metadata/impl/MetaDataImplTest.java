package net.jalnero.smgt.metadata.impl;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import net.jalnero.smgt.datalayer.impl.DataLayerImpl;
import net.jalnero.smgt.metadata.MetaData;
import net.jalnero.smgt.metadata.MetaDataException;
import net.jalnero.smgt.metadata.MetaDataObject;

import org.junit.Test;

/**
 * MetaDataImpl answers meta-object queries from its metadata/ resources.
 */
public class MetaDataImplTest {

    private static MetaData service() throws Exception {
        return (MetaData) DataLayerImpl.getInstance().getService("MetaDataService");
    }

    private static PolicyMetaConstraintImpl context(String device, String ruleType) {
        PolicyMetaConstraintImpl ctx = new PolicyMetaConstraintImpl();
        ctx.setDevices(device);
        ctx.setRuleType(ruleType);
        return ctx;
    }

    @Test
    public void constraintSelectsMetaObject() throws Exception {
        MetaData md = service();
        assertTrue(md.getModuleNames().contains("PolicyManagement"));
        assertEquals(2, md.getMetaObjects("PolicyManagement", "PolicyTrafficMirrorAction").size());

        List junos = md.getMetaObjects("PolicyManagement", "PolicyTrafficMirrorAction", context("JUNOS", "JUNOS FILTER"));
        assertEquals(1, junos.size());
        MetaDataObject mo = (MetaDataObject) junos.get(0);
        assertEquals(Arrays.asList(new String[] {"Add Traffic Mirror Action"}),
                     mo.getFromDataDefinitionContainer("userData", "editorInfo", "PolicyEditor_Data", "contextMenu"));
        assertEquals(Arrays.asList(new String[] {"PolicyForwardingAction"}), mo.getAllowedContainerNames());
        // Own allowed attributes first, then those of the object it extends.
        assertEquals(Arrays.asList(new String[] {"mirrorDestination", "mirrorInterface", "description", "actionName"}),
                     mo.getAllowedAttributesNames());

        assertEquals(0, md.getMetaObjects("PolicyManagement", "PolicyTrafficMirrorAction", context("JUNOSE", "JUNOS FILTER")).size());
        try {
            md.getMetaObjects("NoModule", "PolicyTrafficMirrorAction");
            fail();
        } catch (MetaDataException expected) {
        }
    }

    @Test
    public void baseAndDerivedNavigation() throws Exception {
        MetaData md = service();
        MetaDataObject mirror = (MetaDataObject) md.getMetaObjects("PolicyManagement", "PolicyTrafficMirrorAction").get(0);
        List base = mirror.getMetaObject("base");
        assertEquals("PolicyAction", ((MetaDataObject) base.get(0)).getName());
        List derived = ((MetaDataObject) base.get(0)).getMetaObject("derived");
        assertEquals(1, derived.size());
        assertEquals("PolicyTrafficMirrorAction", ((MetaDataObject) derived.get(0)).getName());
    }
}
