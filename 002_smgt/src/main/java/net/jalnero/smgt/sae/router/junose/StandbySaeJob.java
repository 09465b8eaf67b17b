package net.jalnero.smgt.sae.router.junose;

/**
 * This class represents a standby SAE for purposes of reporting status. Only
 * its name is known.
 */
public class StandbySaeJob extends SaeRole {
    private String name;

    protected String getLabel() {
        return "standby SAE";
    }

    /**
     * A standby SAE is its own opposite, so no other role is returned.
     */
    protected SaeRole getOpposite() {
        return this;
    }

    protected String getName() {
        return this.name;
    }

    public StandbySaeJob(String name) {
        this.name = name;
    }
}
