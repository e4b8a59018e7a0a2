package com.velnenor.swup.device.io.fxtool.servicelogic.msm8998;

import com.velnenor.cs.ess.shared.service.security.SecurityStateType;

import java.util.Optional;

import org.junit.Assert;
import org.junit.Test;

/**
 * A non-commercial MSM8998 phone whose loader is older than XFL-MSM8998-N-30 needs a secure erase;
 * the loader versions are compared by their number.
 */
public class FXTMSM8998ServiceLogicTest {

    @Test
    public void testLoadersBeforeVersion30NeedSecureErase() {
        FXTMSM8998ServiceLogic vLogic = new FXTMSM8998ETS(null, null);

        Assert.assertTrue(vLogic.needsSecureErase(SecurityStateType.DEVELOPMENT, Optional.of("XFL-MSM8998-N-4")));
        Assert.assertTrue(vLogic.needsSecureErase(SecurityStateType.DEVELOPMENT, Optional.of("XFL-MSM8998-N-29")));
        Assert.assertFalse(vLogic.needsSecureErase(SecurityStateType.DEVELOPMENT, Optional.of("XFL-MSM8998-N-30")));
        Assert.assertFalse(vLogic.needsSecureErase(SecurityStateType.DEVELOPMENT, Optional.of("XFL-MSM8998-N-100")));
        Assert.assertFalse(vLogic.needsSecureErase(SecurityStateType.COMMERCIAL, Optional.of("XFL-MSM8998-N-4")));
    }

    @Test
    public void testUnknownSecurityStateCountsAsNonCommercial() {
        FXTMSM8998ServiceLogic vLogic = new FXTMSM8998ETS(null, null);

        Assert.assertTrue(vLogic.needsSecureErase(null, Optional.of("XFL-MSM8998-N-29")));
        Assert.assertFalse(vLogic.needsSecureErase(null, Optional.of("XFL-MSM8998-N-30")));
    }
}
