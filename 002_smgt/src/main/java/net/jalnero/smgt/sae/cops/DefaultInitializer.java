/*
 * Hands the ten template content objects, one per call, to the COPSInitializer base class. The
 * template array is static and shared by every instance. Each instance keeps its own cursor, so a
 * new instance starts again from the first template.
 */
package net.jalnero.smgt.sae.cops;

import net.jalnero.smgt.sae.cops.transport.COPSInitializer;
import net.jalnero.smgt.sae.cops.transport.ContentObject;

public class DefaultInitializer extends COPSInitializer {
    private static ContentObject templates[] = {
        new Context(),
        new DecisionFlags(),
        new Error(),
        new Handle(),
        new KATimer(),
        new LastPdp(),
        new PdpRedir(),
        new PepId(),
        new ReportType(),
        new Reason(),
    };

    private int index;
    
    /**
     * The cursor starts at -1, so the first call returns the Context template and the tenth
     * returns the Reason template. Every later call returns null.
     */
    protected ContentObject nextTemplate() {
        index++;
        if(index < templates.length) {
            return templates[index];
        }
        else {
            return null;
        }
    }
    
    // constructors and such
    private final void setDefaults() {
        index = -1;
    }
    
    public DefaultInitializer() {
        setDefaults();
    }
}
