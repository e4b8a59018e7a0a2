package com.velnenor.cs.device.io.s1.servicelogic;

import com.velnenor.cs.osgi.util.FrameworkRunner;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The S1 logics that reset the phone lock and the total call time or update the KDDI product id are registered by
 * the Activators of their platforms' bundles, so that the executor finds them for their platform and service type.
 */
public class S1LockAndProductIdLogicsTest {

    @Rule
    public TemporaryFolder aTmp = new TemporaryFolder();

    @Test
    public void testTheLogicsAreFoundForTheirPlatformsAndTypes() throws Exception {
        try (FrameworkRunner vFramework = new FrameworkRunner(aTmp.newFolder("configuration"), 8)) {
            Assert.assertEquals("S1MSM8x60UpdateProductId,S1PNX4910SUCR,S1PNX4910PhoneLockReset,S1PNX4910CUST,"
                + "S1PNX6513SUCR,S1PNX6513PhoneLockReset,S1PNX6513CUST,S1QSD8250PhoneLockReset",
                vFramework.run("com.velnenor.cs.device.io.s1", RegisteredServiceLogics.class,
                    "HW_PLATFORM_S1_MSM8x60@UPDATE_PRODUCT_ID,HW_PLATFORM_S1_PNX4910@SOFTWARE_UPDATE_CONTENT_REFRESH,"
                        + "HW_PLATFORM_S1_PNX4910@PHONE_LOCK_RESET,HW_PLATFORM_S1_PNX4910@CUSTOMIZE,"
                        + "HW_PLATFORM_S1_PNX6513@SOFTWARE_UPDATE_CONTENT_REFRESH,"
                        + "HW_PLATFORM_S1_PNX6513@PHONE_LOCK_RESET,HW_PLATFORM_S1_PNX6513@CUSTOMIZE,"
                        + "HW_PLATFORM_S1_QSD8250@PHONE_LOCK_RESET"));
        }
    }
}
