/*
 * Builds the three management beans for the policy engine and registers each one with the SspSM
 * singleton when constructed. The getters then hand those same instances to code that reports
 * statistics, such as decision counts or modification times.
 */
package net.jalnero.smgt.sae.policy.sysman;

import net.jalnero.smgt.policy.sor.SORClient;
import net.jalnero.smgt.sae.sysman.SspSM;

/**
 * This class represents Policy Engine functionality to be registered in 
 * SspSM.
 */
public class PolicyEngineSM {

    private SharedObjectRepositoryMIImpl sorMI;
    private PolicyEngineMIImpl engineMI;
    private PolicyDecisionPointMIImpl pdpMI;

    public PolicyEngineMIImpl getEngineMI() {
        return engineMI;
    }

    public PolicyDecisionPointMIImpl getPdpMI() {
        return pdpMI;
    }

    public SharedObjectRepositoryMIImpl getSorMI() {
        return sorMI;
    }

    /**
     * Clears all three references; the constructor calls this first and then fills each one.
     */
    private final void initFields() {
        sorMI = null;
        engineMI = null;
        pdpMI = null;
    }

    public PolicyEngineSM( SORClient sor ) {
        initFields();

        sorMI = new SharedObjectRepositoryMIImpl( sor );            
        SspSM.getInstance().registerPEngineSOR( sorMI );

        engineMI = new PolicyEngineMIImpl();
        SspSM.getInstance().registerPolicyEngine( engineMI );

        pdpMI = new PolicyDecisionPointMIImpl();
        SspSM.getInstance().registerPEnginePDP( pdpMI );
    }
}
