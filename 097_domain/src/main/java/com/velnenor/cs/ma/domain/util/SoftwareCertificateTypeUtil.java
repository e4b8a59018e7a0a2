package com.velnenor.cs.ma.domain.util;

import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ess.shared.service.security.SoftwareCertificateType;

/**
 * Utility class for software certificate types
 */
public class SoftwareCertificateTypeUtil {

    private SoftwareCertificateTypeUtil() {
        throw new IllegalAccessError("Utility class");
    }

    /**
     * Determine what software certificate type a device with pKeystore identifier has
     * @param pKeystore The keystore of the device, may be null or blank.
     * @return one of the software certificate types.
     */
    public static String getSoftwareCertificateTypeFromKeystore(String pKeystore) {
        // Any keystore that is not blank, even if it has surrounding whitespace, means XCS. Null,
        // empty or whitespace-only means SONY.
        if (pKeystore != null && !pKeystore.trim().isEmpty()) {
          return SoftwareCertificateType.XCS.getKey();
        }
        return SoftwareCertificateType.SONY.getKey();
    }

    /**
     * Determine what software certificate type a device with pSecurityStateType has
     * @param pSecurityStateType The security state type of the device, may be null.
     * @return one of the software certificate types
     */
    public static String getSoftwareCertificateTypeFromSecurityStateType(SecurityStateType pSecurityStateType) {
        // This is the reverse sense of the keystore check: a missing security state means XCS, and
        // any present state means SONY.
        if (pSecurityStateType == null) {
            return SoftwareCertificateType.XCS.getKey();
        }
        return SoftwareCertificateType.SONY.getKey();
    }

    /**
     * Determines if pSoftwareCertificateType is the Xperia Custom Software certificate type.
     * @param pSoftwareCertificateType The software certificate type
     * @return True if Xperia Custom Software
     */
    public static boolean isXperiaCustomSoftware(String pSoftwareCertificateType) {
        // Returns false for any value that does not resolve to XCS, including unknown keys.
        return SoftwareCertificateType.XCS.equals(SoftwareCertificateType.find(pSoftwareCertificateType));
    }
}
