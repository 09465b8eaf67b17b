package net.jalnero.smgt.sae.license;

import java.util.List;

/**
 * Wraps a license list, keeping and returning the exact list reference it was given.
 */
public class LicenseList
{
    private final List licenses;

    public List getLicenses()
    {
        return this.licenses;
    }

    public LicenseList(List licenses)
    {
        this.licenses = licenses;
    }
}
