package com.velnenor.cs.device.io.generic.servicelogic;

import com.velnenor.cs.device.io.generic.protocol.ta.TAFileSendingProtocol;
import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.domain.ta.ModifyTAUnitImpl;
import com.velnenor.cs.ma.domain.ta.TAFileParserImpl;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.ma3.secs.SECSAuthorizationException;
import com.velnenor.cs.ma3.secs.SECSService;
import com.velnenor.cs.ma3.secs.SECSServiceException;
import com.velnenor.cs.ma3.secs.SECSTicketServerException;
import com.velnenor.cs.ma3.secs.SECSTransactionId;
import com.velnenor.cs.ma3.secs.SECSTransactionIdCreator;
import com.velnenor.cs.ma3.secs.SECSUnitData;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.SignatureException;
import java.util.ArrayList;

import org.osgi.framework.FrameworkUtil;

public class SIMLockServiceLogicUtils {

    /**
     * TA unit ids read and written by the SIM-lock signing flow; each must match the unit the
     * device firmware expects.
     */
    private static final int TA_SIMLOCK_DATA = 2010; // SIM-data
    private static final int TA_LOOSE_TEMP = 2020;
    private static final int TA_APPLICATION_BUFFER_DATA_ARRAY_2 = 2128;
    private static final int TA_SIMLOCK_SIGNATURE = 2129;

    /**
     * Sends an SECS request from the TA unit to the security server and writes the result back into the TA.
     *
     * @param channel the channel
     * @param context the execution context (not used)
     * @param protocol the file sending protocol
     * @param version the version passed to the security server
     * @param inputData byte array passed as the VERSION_RESPONSE attribute
     * @throws IOException
     * @throws SignSimlockException
     * @throws SECSAuthorizationException
     * @throws SECSTicketServerException
     */
    public void signSimlock(final GenericChannel channel, final ExecutingContext context,
            final TAFileSendingProtocol protocol, final String version, final byte[] inputData)
            throws IOException, SignSimlockException, SECSAuthorizationException, SECSTicketServerException {

        // Attribute names and input bytes are paired by index, so both lists must keep the same
        // order and length (seven entries).
        ArrayList<String> attributeNames = getAttributeNames();
        ArrayList<byte[]> inputBytes = getInputBytes(channel, protocol, inputData);

        SECSUnitData[] secsUnitDataIn = getSECSUnitDataArray(attributeNames, inputBytes);

        OSGiServiceLookUpUtil serviceLookUp = new OSGiServiceLookUpUtil(
                FrameworkUtil.getBundle(getClass()).getBundleContext());

        SECSTransactionIdCreator transIdCreator =
                serviceLookUp.getService(SECSTransactionIdCreator.class);
        SECSService service = serviceLookUp.getService(SECSService.class);

        SECSUnitData[] unitDataArr;

        try {
            SECSTransactionId transactionId = transIdCreator.createId(service.getAuthCert(), "SIMLOCK");
            // The returned array is read by fixed position in writeSECSUnitData: index 3 is the
            // new signature and index 4 the new SIM-lock data.
            unitDataArr = service.getS1SimlockSignature(secsUnitDataIn, version, transactionId.getTransactionId(),
                    transactionId.getTransactionIdSignature());
        } catch (SECSServiceException | SignatureException e) {
            // SignatureException is wrapped with service errors so callers see one failure type
            // for a failed signing step.
            throw new SignSimlockException(e);
        }

        // TA is written only after signing succeeds; on any exception above the device units stay
        // untouched.
        writeSECSUnitData(channel, protocol, unitDataArr);
    }

    /**
     * Tampers with the SIM-lock data in the TA and sends the SIM-lock file.
     *
     * @param channel the channel
     * @param ctxCfg the execution service config
     * @param protocol the file sending protocol
     * @param serviceFile the SIM-lock service file
     * @throws IOException
     * @throws TamperSimlockException
     */
    public void sendSimlockFile(final GenericChannel channel, final ExecutingServiceConfig ctxCfg,
            final TAFileSendingProtocol protocol, final ServiceFile serviceFile) throws IOException,
            TamperSimlockException {
        // Tampering runs before the file is sent; if tampering throws, no file is sent.
        tamperSimlockData(channel, protocol);
        sendTaFile(channel, ctxCfg, protocol, serviceFile);
    }

    /**
     * Check if activation is required. The SIMLockCustomized property of the service file is applied first; if it is
     * missing, the SIM Lock Customized setting of the config is used. Default value for activation is ON. Activation
     * is not required only when SIM lock is not customized and simlockOn is set.
     **/
    public boolean isActivationRequired(final ServiceFile serviceFile, final boolean simlockOn, ExecutingServiceConfig ctxCfg) {
        // With neither the file property nor a config value present, SIM lock is treated as
        // customized, so activation is required.
        boolean isSimlockCustomized = true; // Set default SIM Lock status to ON
        String simlockProperty = serviceFile.getProperty("SIMLockCustomized");

        if (simlockProperty != null) { // if SIMLockCustomized property not available, consider the user selection.
            // Any value other than "true" (case-insensitive), including "yes", counts as not
            // customized.
            isSimlockCustomized = simlockProperty.equalsIgnoreCase("true");
        } else if (ctxCfg.getSimLockCustomized() != null)
        {
            // Every enum value except NO, including NO_SET and N_A, counts as customized.
            isSimlockCustomized = SimLockCustomizedProperty.isSimLockCustomized(ctxCfg.getSimLockCustomized());
        }
        // Activation is skipped only in one case: not customized and simlockOn; all other
        // combinations return true.
        if (!isSimlockCustomized && simlockOn)
        {
            return false;
        }
        return true;
    }

    /**
     * Check if activation is required when no service file is given: the SIM Lock Customized setting of the config
     * is used, and activation is ON when it is missing. Activation is not required only when SIM lock is not
     * customized and simlockOn is set.
     **/
    public boolean isActivationRequired(final boolean simlockOn, ExecutingServiceConfig ctxCfg) {
        boolean isSimlockCustomized = ctxCfg.getSimLockCustomized() == null
                || SimLockCustomizedProperty.isSimLockCustomized(ctxCfg.getSimLockCustomized());
        return isSimlockCustomized || !simlockOn;
    }

    /**
     * Tampers with the SIM-lock data in the TA.
     *
     * @param channel the channel
     * @param protocol the file sending protocol
     * @throws IOException
     * @throws TamperSimlockException
     */
    public void tamperSimlockData(final GenericChannel channel, final TAFileSendingProtocol protocol)
            throws IOException, TamperSimlockException {
        TAUnit taUnit = protocol.readTaUnit(channel, TA_SIMLOCK_DATA);
        byte[] data = taUnit == null ? null : taUnit.getUnitData();

        // At least 20 bytes are required because exactly the first 20 are overwritten; a missing
        // unit or shorter data fails before anything is written.
        if (data == null || data.length < 20) {
            throw new TamperSimlockException("Could not read enough data");
        }

        // set first 20 bytes to 0x00
        for (int i = 0; i < 20; i++) {
            data[i] = 0x00;
        }
        // The whole unit is written back with only its first 20 bytes zeroed; the rest of the data
        // is kept.
        protocol.writeTAUnit(channel, new TAUnit(TA_SIMLOCK_DATA, data));
    }

    private ArrayList<String> getAttributeNames() {
        ArrayList<String> attributeNames = new ArrayList<String>();

        attributeNames.add("TA_APPLICATION_BUFFER_DATA_ARRAY[0]");
        attributeNames.add("TA_APPLICATION_BUFFER_DATA_ARRAY[1]");
        attributeNames.add("TA_APPLICATION_BUFFER_DATA_ARRAY[2]");
        attributeNames.add("TA_APPLICATION_BUFFER_DATA_ARRAY[3]");
        attributeNames.add("TA_SIMLOCK_DATA");
        attributeNames.add("TA_LOOSE_TEMP");
        attributeNames.add("VERSION_RESPONSE");

        return attributeNames;
    }

    private ArrayList<byte[]> getInputBytes(final GenericChannel channel,
            final TAFileSendingProtocol protocol, final byte[] inputData) throws IOException {
        ArrayList<byte[]> inputBytes = new ArrayList<byte[]>();
        // The first three buffer attributes are sent as single zero bytes; only array index 3
        // carries real data, the signature unit.
        inputBytes.add(new byte[1]);
        inputBytes.add(new byte[1]);
        inputBytes.add(new byte[1]);

        TAUnit sim_sign = protocol.readTaUnit(channel, TA_SIMLOCK_SIGNATURE);
        // A missing TA unit here makes readTaUnit's null result throw NullPointerException, unlike
        // tamperSimlockData which checks for null.
        inputBytes.add(sim_sign.getUnitData());

        TAUnit simlock = protocol.readTaUnit(channel, TA_SIMLOCK_DATA);
        inputBytes.add(simlock.getUnitData());

        TAUnit loose_temp = protocol.readTaUnit(channel, TA_LOOSE_TEMP);
        inputBytes.add(loose_temp.getUnitData());

        // inputData may be null; getSECSUnitDataArray turns it into an empty array.
        inputBytes.add(inputData); // add the temporal version

        return inputBytes;
    }

    private SECSUnitData[] getSECSUnitDataArray(final ArrayList<String> attributeNames, final ArrayList<byte[]> data) {
        // Sized from the data list, so attributeNames must have at least as many entries or get(i)
        // throws.
        SECSUnitData[] secsUnitData = new SECSUnitData[data.size()];
        for (int i = 0; i < data.size(); i++) {
            byte[] bytes = data.get(i);
            if (null == bytes) {
                // Null payloads are sent as empty arrays rather than null.
                bytes = new byte[0];
            }
            secsUnitData[i] = new SECSUnitData(attributeNames.get(i), bytes);
        }
        return secsUnitData;
    }

    private void writeSECSUnitData(final GenericChannel channel, final TAFileSendingProtocol protocol,
            final SECSUnitData[] outputUnitData) throws IOException {

        // Buffer array 2 and loose-temp are reset to a single zero byte, while the signature and
        // SIM-lock data take the server's output.
        protocol
                .writeTAUnit(channel, new TAUnit(TA_APPLICATION_BUFFER_DATA_ARRAY_2, new byte[1]));
        protocol.writeTAUnit(channel,
                new TAUnit(TA_SIMLOCK_SIGNATURE, outputUnitData[3].getUnitData()));
        protocol.writeTAUnit(channel, new TAUnit(TA_SIMLOCK_DATA, outputUnitData[4].getUnitData()));
        protocol.writeTAUnit(channel, new TAUnit(TA_LOOSE_TEMP, new byte[1]));
    }

    private void sendTaFile(final GenericChannel channel, final ExecutingServiceConfig ctxCfg,
            final TAFileSendingProtocol protocol, final ServiceFile serviceFile) throws IOException {
        InputStream inputStream = null;
        try {
            inputStream = ctxCfg.getInputStream(serviceFile);
            protocol.sendTAFile(channel, new TAFileParserImpl(inputStream), new ModifyTAUnitImpl());
        } finally {
            // The stream is closed even when sending fails; a null stream from a failed
            // getInputStream reaches this call too.
            StreamUtils.closeInputStream(inputStream);
        }
    }
}
