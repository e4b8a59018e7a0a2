/*
 * Drives one device identification and gives subclasses shared helpers for it. runIdentification
 * starts a periodic cancel check and lets the subclass read from the channel. It then always stops
 * the check and lets the subclass publish values through setIdentifier into a per-instance set,
 * which is copied into the IdentificationResult with the subclass's tracking data and any failure.
 * Cancellation reaches the subclass through abortIdentification, called from the inner
 * cancel-check class. Helpers derive IMEI and MEID forms from raw ids, replace empty values with
 * None, and turn a DRM status block into a ' + '-joined list of key names.
 */
package com.velnenor.cs.device.io.generic.identification;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.hw.platform.HWPlatformDescriptionService;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.progress.PeriodicCancelCheck;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.product.IMEI;
import com.velnenor.cs.ma.domain.product.MEID;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Optional;
import java.util.Set;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Abstract class for phone identification.
 * The logic for phone identification is implemented in this class.
 */
public abstract class GenericIdentification implements IdentificationRunner {

    private final static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Maps unsigned DRM key bytes to display names; being a LinkedHashMap, its insertion order
     * fixes the order of names in parseDRMByteArray output, whatever order the device reported
     * them in.
     */
    private final static LinkedHashMap<Integer, String> aDRMNames = new LinkedHashMap<Integer, String>();
    protected static final String ID_VALUE_NONE = "None";

    /**
     * Filled by setIdentifier during setIdentifiers and copied into the result, so subclasses add
     * identifiers only through that method.
     */
    private final Set<Identifier> aIdentifiers = new HashSet<Identifier>();

    // Populate the DRM enumeration list
    static {
        aDRMNames.put(0x65, "SonyC");
        aDRMNames.put(0x69, "Microsoft");
        aDRMNames.put(0x68, "SEMC");
        aDRMNames.put(0x66, "CMLA");
        aDRMNames.put(0x67, "ViA");
        aDRMNames.put(0x6A, "Marlin");
        aDRMNames.put(0x6B, "CDMA_AKEY");
        aDRMNames.put(0x6C, "HDCP_KEY");
        aDRMNames.put(0x6D, "WMLA_KEY");
        aDRMNames.put(0x6E, "DTLA_KEY");
        aDRMNames.put(0x6F, "MARLIN_IMPORT");
        aDRMNames.put(0x70, "CKB");
        aDRMNames.put(0xCD, "Test_Microsoft");
        aDRMNames.put(0xCC, "Test_SEMC");
        aDRMNames.put(0xCA, "Test_CMLA");
        aDRMNames.put(0xCB, "Test_ViA");
        aDRMNames.put(0xCE, "Test_Marlin");
        aDRMNames.put(0xCF, "Test_CDMA_AKEY");
        aDRMNames.put(0xD0, "Test_HDCP_KEY");
        aDRMNames.put(0xD1, "Test_WMLA_KEY");
        aDRMNames.put(0xD2, "Test_DTLA_KEY");
        aDRMNames.put(0xD3, "Test_MARLIN_IMPORT");
        aDRMNames.put(0xD4, "Test_CKB");
    }

    /**
     * Never throws for identification errors: any exception from readIdentifiers becomes the
     * result's exception. Identifiers and tracking are returned whether or not reading succeeded.
     */
    @Override
    public IdentificationResult runIdentification(GenericChannel pChannel,
            IdentificationDeviceRestarter pIdDevRestarter, final ProgressMonitor pProgressMonitor) {
        Exception vException = null;

        IdentificationCancelCheck vIdCancelChecker = new IdentificationCancelCheck(pProgressMonitor);
        try {

            // Start checking periodically for user cancellation
            vIdCancelChecker.start();

            // Read identifiers from phone
            readIdentifiers(pIdDevRestarter, pChannel);

        } catch (final Exception pEx) {
            // The cause is decided by asking the checker whether a cancel happened, not by the
            // exception type, so any exception raised after a cancel is reported as a user
            // cancellation.
            if (vIdCancelChecker.isCanceled()) {
                aLogger.warn(GenericIdentificationErrorCodes.EC_FA_002, "The identification was canceled by the end-user after "
                        + vIdCancelChecker.getExecutionTime() + "ms");
                vException = new UserCanceledException("The identification was canceled by the user.");
            } else {
                final String vMessage = "Problem during identification: " + pEx.getMessage();
                aLogger.error(GenericIdentificationErrorCodes.EC_FA_000, vMessage, pEx);
                vException = new IOException(vMessage, pEx);
            }
        } finally {
            // Runs in finally so the periodic check stops even on failure; setIdentifiers follows
            // so partial readings are still published.
            vIdCancelChecker.stop();
            setIdentifiers();
        }

        // Copies the set into a new list, so the result does not share the collection that
        // setIdentifier adds to.
        return new IdentificationResult(new ArrayList<Identifier>(aIdentifiers), getTracking(), vException);
    }

    /**
     * Phone specific functionality for reading identifiers from the phone.
     */
    protected abstract void readIdentifiers(IdentificationDeviceRestarter pIdDevRestarter, GenericChannel pChannel) throws Exception;

    protected abstract void setIdentifiers();

    protected abstract void abortIdentification() throws IOException;

    protected abstract GenericIdentificationTracking getTracking();

    @Override
    public Optional<String> getHWPlatform(String pKey) {
        String vHWPlatform = null;
        final Bundle vBundle = FrameworkUtil.getBundle(this.getClass());
        final ServiceReference<HWPlatformDescriptionService> vDescriptionService = vBundle.getBundleContext()
                .getServiceReference(HWPlatformDescriptionService.class);
        // With no HWPlatformDescriptionService registered, or when it returns null for the key,
        // the Optional is empty.
        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService = vBundle.getBundleContext().<HWPlatformDescriptionService>getService(vDescriptionService);
            vHWPlatform = vHwPlatformDescriptionService.getHWPlatform(pKey);
        }

        return Optional.ofNullable(vHWPlatform);
    }

    protected String getImei(String pDeviceId) {
        String vImei = null;
        // Returns null when the id is not a valid IMEI; getTac8 below returns the IMEI's model
        // identifier under the same rule.
        IMEI vImeiObj = IMEI.createImeiIfValid(pDeviceId);
        if (vImeiObj != null) {
            vImei = vImeiObj.toStringWithCheckDigit();
        }

        return vImei;
    }

    protected String getTac8(String pDeviceId) {
        String vTAC8 = null;
        IMEI vImeiObj = IMEI.createImeiIfValid(pDeviceId);
        if (vImeiObj != null) {
            vTAC8 = vImeiObj.getModelIdentifier().toString();
        }

        return vTAC8;
    }

    protected String getMeid(String pDeviceId) {

        String vMeid = null;
        // Returns null for an invalid MEID; otherwise the MEID without its check digit, while
        // getManCode gives its model identifier.
        MEID vMeidObj = MEID.createMeidIfValid(pDeviceId);
        if (vMeidObj != null) {
            vMeid = vMeidObj.toStringWithoutCheckDigit();
        }

        return vMeid;
    }

    protected String getManCode(String pDeviceId) {
        String vManCode = null;
        MEID vMeidObj = MEID.createMeidIfValid(pDeviceId);
        if (vMeidObj != null) {
            vManCode = vMeidObj.getModelIdentifier().toString();
        }

        return vManCode;
    }

    protected String getValidIdentifierValue(String pValue) {
        // Null or empty input becomes the literal None; any other string passes unchanged.
        return isValueValid(pValue) ?  pValue : ID_VALUE_NONE;
    }

    /**
     * Method for parsing a byte array received during identification.
     * Usually the array contains information about the phones DRM status.
     */
    protected String parseDRMByteArray(byte[] pUnitData) {
        final StringBuilder vDRMStatus = new StringBuilder();
        final ArrayList<Integer> vDRMKeys = new ArrayList<Integer>();
        // Entries begin at index 5, right after the length field read below.
        int vDRMkey, vStatusLength, vLength, vCounter = 5;
        byte[] vLengthBytes, vStatus;

        try {
            // Parse the DRM Status and extract the DRM enumerations
            vLengthBytes = ByteUtils.getSubByteArray(pUnitData, 2, 3);

            vLength = ByteUtils.bytesToInt(vLengthBytes, false);
            // Each entry is one key byte, one status-length byte, then that many status bytes.
            // Example: length 8 with entries 0x69,2,'O','K' and 0x65,2,'O','K' moves the counter
            // 5, 9, 13 and stops, keeping both keys.
            while (vCounter < (vLength + 5)) {
                vDRMkey = ByteUtils.signedByteToUnsignedByte(pUnitData[vCounter]);
                vCounter++;
                vStatusLength = pUnitData[vCounter];
                vCounter++;
                vStatus = ByteUtils.getSubByteArray(pUnitData, vCounter, vStatusLength);
                vCounter += vStatusLength;
                // Checking the status, it should be 'OK'
                if (vStatusLength == 2 && vStatus[0] == 'O' && vStatus[1] == 'K') {
                    vDRMKeys.add(vDRMkey);
                } else {
                    aLogger.info("DRM key was corrupt and ignored: " + vDRMkey);
                }
            }

        } catch (ArrayIndexOutOfBoundsException pEx) {
            // Data shorter than the stated length ends parsing here; keys already collected are
            // still turned into names below.
            aLogger.info("Aborting DRM parsing, the phone DRM info was too short");
            aLogger.trace(pEx);
        }

        // In the earlier example, 0x65 is listed before 0x69 because that is the map's order,
        // giving the two names joined by ' + '.
        for (Integer key : aDRMNames.keySet()) {
            // Keys that are not in aDRMNames are dropped silently.
            if (vDRMKeys.contains(key)) {
                String value = aDRMNames.get(key);
                vDRMStatus.append(" + ");
                vDRMStatus.append(value);
            }
        }

        // Every entry appended starts with ' + ', which is 3 characters, so a length over 3 means
        // at least one name and the first separator is cut off; otherwise the result is None.
        if (vDRMStatus.length() > 3) {
            // Deleting the leading plus sign
            vDRMStatus.delete(0, 3);
        } else {
            // if the DRM string length is 0, meaning that the key is not in
            // aDRMNames, then set this string to None
            vDRMStatus.append(ID_VALUE_NONE);
        }
        return vDRMStatus.toString();
    }

    protected void setIdentifier(String pName, String pValue) {
        String vValue = pValue;
        // Null or empty values are logged and dropped, so no identifier is ever created with an
        // empty value.
        if (isValueValid(vValue)) {
            aLogger.info("Adding Identifier: \'" + pName + "\' with value \'" + vValue + "\'");
            Identifier vIdentifier = new Identifier(pName, vValue, true);
            aIdentifiers.add(vIdentifier);
        } else {
            aLogger.info("Ignoring identifier: \'" + pName + "\', value: \'" + pValue + "\'");
        }
    }

    /**
     * Ties the cancel check to this object: when cancelOperation runs, the subclass's
     * abortIdentification is called, and an IOException from it is only logged so the cancel path
     * does not throw.
     */
    private class IdentificationCancelCheck extends PeriodicCancelCheck {
        IdentificationCancelCheck(ProgressMonitor pProgressMonitor) {
            super(pProgressMonitor);
        }

        @Override
        public void cancelOperation() {
            try {
                abortIdentification();
            } catch (IOException pIOEx) {
                aLogger.warn(GenericIdentificationErrorCodes.EC_FA_001, "Exception when user canceled the identification: " + pIOEx, pIOEx);
            }
        }
    }

    private static boolean isValueValid(String pValue) {
        if (pValue == null || pValue.length()<=0) {
            return false;
        } else {
            return true;
        }
    }

}
