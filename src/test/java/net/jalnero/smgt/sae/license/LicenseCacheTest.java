/*
 * Fills a licence grant cache, checks its per-router and per-type lookups, its running total and
 * its freeze, then stores it in a jdbm record file as a named object and fetches it again. A later
 * put under the same router and type replaces the earlier grant, and the total follows that
 * replacement.
 */
package net.jalnero.smgt.sae.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import jdbm.RecordManager;
import jdbm.recman.BaseRecordManager;
import net.jalnero.smgt.licSvr.licsvc.LicenseDataSae;
import net.jalnero.smgt.licSvr.licsvc.SaeLicenseType;

import org.junit.Test;

/**
 * The licence client's grant cache: one grant per router and licence type, the running grant
 * total, the outage freeze, and its persistence in the jdbm cache file as LicenseClient stores and
 * reloads it.
 */
public class LicenseCacheTest {

    private static ServiceSessionLicense grant(int type, int units) {
        // The int picks the licence type and units is the granted count; the other constructor
        // values are the same for every grant.
        return new ServiceSessionLicense(new LicenseDataSae(SaeLicenseType.from_int(type), units, 1, 0, 0, 60));
    }

    @Test(timeout = 10000)
    public void grantsPerRouterAndTypeSurviveTheCacheFile() throws Exception {
        LicenseCache cache = new LicenseCache();
        cache.put("vr1", SaeLicenseType.SLT_SERVICE_SESSION, grant(1, 10));
        cache.put("vr1", SaeLicenseType.SLT_SSP_SERVICE, grant(2, 5));
        // Same router and type as the first put, so it replaces it: the total is 20 + 5 = 25, not
        // 35.
        cache.put("vr1", SaeLicenseType.SLT_SERVICE_SESSION, grant(1, 20));
        assertEquals(25, cache.getGrantCount());
        assertEquals(20, cache.get("vr1", SaeLicenseType.SLT_SERVICE_SESSION).getGrantedUnits());
        assertFalse(cache.contains("vr2", SaeLicenseType.SLT_SERVICE_SESSION));

        ServiceSessionLicense held = cache.get("vr1", SaeLicenseType.SLT_SSP_SERVICE);
        held.lastUpdate = 1L;
        // freeze moves lastUpdate of the held grant past the value set just before it.
        cache.freeze();
        assertTrue(held.lastUpdate > 1L);

        File dir = Files.createTempDirectory("liccache").toFile();
        String file = new File(dir, "license").getPath();
        RecordManager store = new BaseRecordManager(file);
        // The cache is stored as one record under the name "cache", and commit makes it durable
        // before close.
        store.setNamedObject("cache", store.insert(cache));
        store.commit();
        store.close();

        store = new BaseRecordManager(file);
        // The named object gives the record id; fetching it deserializes the whole cache, total
        // included.
        LicenseCache loaded = (LicenseCache) store.fetch(store.getNamedObject("cache"));
        store.close();
        assertEquals(25, loaded.getGrantCount());
        assertTrue(loaded.contains("vr1", SaeLicenseType.SLT_SSP_SERVICE));
        // from_int(1) must find the same entry as SLT_SERVICE_SESSION, which was stored under that
        // constant.
        assertEquals(20, loaded.get("vr1", SaeLicenseType.from_int(1)).getGrantedUnits());
    }
}
