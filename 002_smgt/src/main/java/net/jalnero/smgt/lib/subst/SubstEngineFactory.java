/*
 * Delegates to the internal factory, so callers obtain an InternalSubstEngine without naming its
 * implementation class.
 */
package net.jalnero.smgt.lib.subst;

import net.jalnero.smgt.lib.subst.internalif.InternalSubstEngine;
import net.jalnero.smgt.lib.subst.internalif.InternalSubstEngineFactory;

/** Public access to the substitution engine. */
public class SubstEngineFactory {

    public static InternalSubstEngine anInstance() {
        return InternalSubstEngineFactory.anInstance();
    }
}
