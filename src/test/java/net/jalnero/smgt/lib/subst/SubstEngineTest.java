package net.jalnero.smgt.lib.subst;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.lib.subst.internalif.Expr;
import net.jalnero.smgt.lib.subst.internalif.InternalSubst;
import net.jalnero.smgt.lib.subst.internalif.InternalSubstEngine;
import net.jalnero.smgt.lib.subst.internalif.ListExpr;

import org.junit.Test;

/** The substitution engine: parsing, acquisition priority, references and evaluation errors. */
public class SubstEngineTest {

    private final InternalSubstEngine engine = SubstEngineFactory.anInstance();

    private List subs(String... texts) throws SubstitutionFormatException {
        return engine.createSubstitutions(texts);
    }

    private static InternalSubst find(List l, String var) {
        for (Iterator it = l.iterator(); it.hasNext();) {
            InternalSubst s = (InternalSubst) it.next();
            if (s.getVar().equals(var))
                return s;
        }
        return null;
    }

    @Test(timeout = 5000)
    public void parsesTheTextFormAndPrintsItBack() throws Exception {
        InternalSubst s = engine.createSubstitution(" qpName:profile = \"gold # silver\" ! # from portal");
        assertEquals("qpName", s.getVar());
        assertTrue(s.isDefaulted());
        assertTrue(s.isGrounding());
        assertEquals("gold # silver", s.getExpr().stringValue());
        InternalSubst back = engine.createSubstitution(s.toString());
        assertEquals(s, back);

        InternalSubst free = engine.createSubstitution("rate");
        assertNull(free.getVal());
        assertFalse(free.isGrounding());

        ListExpr l = (ListExpr) engine.createSubstitution("ifs=[FastEthernet3/0.1, 10.1.0.0/16, \"x\"]").getExpr();
        assertEquals(3, l.size());
        List values = new ArrayList();
        for (Iterator it = l.iterator(); it.hasNext();)
            values.add(((Expr) it.next()).stringValue());
        assertEquals(Arrays.asList("FastEthernet3/0.1", "10.1.0.0/16", "x"), values);
    }

    @Test(timeout = 5000)
    public void rejectsMalformedTextsAndValues() throws Exception {
        String[] bad = { "Rate=1", "rate=", "rate=(1+2", "rate=\"open", "rate=1 2", "=5" };
        for (int i = 0; i < bad.length; i++) {
            try {
                engine.createSubstitution(bad[i]);
                fail("accepted " + bad[i]);
            } catch (SubstitutionFormatException expected) {
            }
        }
        try {
            subs("a=1", "b=(");
            fail("one bad text must fail the list");
        } catch (SubstitutionFormatException expected) {
        }
        // parses, but does not evaluate
        Substitution div = engine.createSubstitution("rate=10/(5-5)");
        try {
            div.validate();
            fail("division by zero validated");
        } catch (SubstitutionFormatException expected) {
        }
        engine.createSubstitution("rate=x/0").validate(); // not grounded: nothing to evaluate
    }

    @Test(timeout = 5000)
    public void acquisitionTakesTheEarliestValueUnlessALaterOneIsDefaulted() throws Exception {
        List formal = subs("x", "y", "z=7", "w");
        List actual = subs("x=1", "x=2", "y=1", "y=2 !", "y=3");
        List result = engine.acquireParams(formal, actual);
        assertEquals(Arrays.asList("x", "y", "z", "w"), Arrays.asList(
                ((InternalSubst) result.get(0)).getVar(), ((InternalSubst) result.get(1)).getVar(),
                ((InternalSubst) result.get(2)).getVar(), ((InternalSubst) result.get(3)).getVar()));
        assertEquals("1", find(result, "x").getExpr().stringValue());
        assertEquals("2", find(result, "y").getExpr().stringValue());
        assertEquals("7", find(result, "z").getExpr().stringValue()); // the formal's default
        assertFalse(find(result, "w").isGrounding());                  // nothing for w
    }

    @Test(timeout = 5000)
    public void referencesResolveThroughOtherParametersAndCyclesStayUngrounded() throws Exception {
        List formal = subs("rate", "name", "a", "b");
        List actual = subs("rate=base*2+extra", "base=100", "extra=(base-50)/10",
                "name=\"if-\"+port", "port=\"ge-0/0/1\"", "a=b+1", "b=a*2");
        List result = engine.acquireParams(formal, actual);
        assertEquals("205", find(result, "rate").getExpr().stringValue());
        assertEquals("if-ge-0/0/1", find(result, "name").getExpr().stringValue());
        assertFalse(find(result, "a").isGrounding());
        assertFalse(find(result, "b").isGrounding());
    }

    @Test(timeout = 5000)
    public void aGroundValueThatFailsToEvaluateStopsAcquisition() throws Exception {
        try {
            engine.acquireParams(subs("q"), subs("q=\"a\"*2"));
            fail("evaluated a string product");
        } catch (RuntimeSubstException expected) {
        }
    }

    @Test(timeout = 5000)
    public void classifySortsFreeDefaultedAndFixed() throws Exception {
        List free = new ArrayList(), defaulted = new ArrayList(), fixed = new ArrayList();
        engine.classify(subs("a", "b=1 !", "c=2", "d !"), free, defaulted, fixed);
        assertEquals(2, free.size());
        assertEquals("b", ((Substitution) defaulted.get(0)).getVar());
        assertEquals("c", ((Substitution) fixed.get(0)).getVar());
        List both = new ArrayList();
        engine.classify(subs("a", "b=1 !", "c=2"), both, both, null);
        assertEquals(2, both.size());
    }

    /** A translator evaluates a setting over the parameters of a service activation. */
    @Test(timeout = 5000)
    public void evaluatesASettingOverSubstitutionsAndValues() throws Exception {
        java.util.Map params = new java.util.HashMap();
        params.put("className", engine.createSubstitution("className = \"GOLD\""));
        params.put("rate", "512");
        assertEquals("GOLD", net.jalnero.smgt.lib.subst.impl.ExprNode.evaluate("className", params));
        assertEquals("524288", net.jalnero.smgt.lib.subst.impl.ExprNode.evaluate("rate * 1024", params));
    }
}
