package com.velnenor.cs.device.io.diag.protocol;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.diag.APN;
import com.velnenor.cs.device.io.diag.DiagConstants.QLIB_RESULT_CODES;
import com.velnenor.cs.device.io.diag.DiagException;
import com.velnenor.cs.device.io.diag.DiagExtConstants;
import com.velnenor.cs.device.io.diag.DiagProtocol;
import com.velnenor.cs.device.io.diag.ERIFile;
import com.velnenor.cs.device.io.diag.protocol.api.DiagCallbackHandler;
import com.velnenor.cs.device.io.diag.protocol.api.DiagNative;
import com.velnenor.cs.device.io.diag.protocol.api.DiagNativeFactory;
import com.velnenor.cs.device.io.diag.protocol.utils.AsyncResponse;
import com.velnenor.cs.device.io.diag.protocol.utils.AsyncResponseHandler;
import com.velnenor.cs.device.io.diag.protocol.utils.DiagExtProtocolHelper;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The DIAG protocol over the native DIAG library ({@link DiagNative}, given by the
 * {@link DiagNativeFactory} service). NV items are read and written through the library; the
 * other settings are DIAG commands sent raw, all numbers LSB first:
 * <ul>
 * <li>extended commands: 0x80 0xFA, the 2-byte command, the data. The answer holds the 4 header
 * bytes, a 4-byte status, a 2-byte delayed response id and count, then the data. A status
 * IN_PROGRESS means that the data comes later as a delayed response through the callback handler,
 * its data led by a 4-byte status of its own.</li>
 * <li>setting commands: 'K' 0xFA, the 2-byte command, the data. The answer holds the 4 header
 * bytes, a 4-byte status, then the data.</li>
 * <li>DCI commands (subsystem 'V'): the random nonce is a 'K' command answered like a setting
 * command; the override, the cookie and the cancel are 0x80 commands.</li>
 * <li>ERI: 'K' 0x00, the 2-byte command, the subscription, the data. The fifth byte of the answer
 * is the status of a write, or the type of the answer to a read.</li>
 * </ul>
 */
public class DiagProtocolImpl implements DiagProtocol
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** How long each wait for a delayed response lasts, in milliseconds */
    private static final long DELAYED_RESPONSE_WAIT = 1000;

    /** Size of the answer header of a setting command: header and status */
    private static final int SETTING_RESPONSE_HEADER_LENGTH = 8;

    /** Size of the answer header of a 0x80 command: header, status, delayed response id and count */
    private static final int DELAYABLE_RESPONSE_HEADER_LENGTH = 12;

    /** Size of the status that leads the data of a delayed response */
    private static final int DELAYED_STATUS_LENGTH = 4;

    /** Size of a random nonce answer: header, status and the 32-byte nonce */
    private static final int NONCE_RESPONSE_LENGTH = 40;

    /** The ERI file of the first subscription is read and written */
    private static final int ERI_SUBSCRIPTION_ID = 0;

    /** The native DIAG layer */
    private final DiagNative aNative;

    /**
     * Creates the protocol on the native layer of the registered {@link DiagNativeFactory}.
     */
    DiagProtocolImpl()
    {
        this(getNativeFactory().getDiagNativeLayer());
    }

    /**
     * Creates the protocol on the given native layer, which delivers its asynchronous callbacks to
     * the callback handler.
     * 
     * @param nativeLayer
     *            The native DIAG layer.
     */
    DiagProtocolImpl(DiagNative nativeLayer)
    {
        aNative = nativeLayer;
        try
        {
            aNative.setCallbackHandler(DiagCallbackHandler.getInstance());
        }
        catch (DiagException e)
        {
            aLogger.warn("Could not set the DIAG callback handler, delayed responses will not arrive", e);
        }
    }

    private static DiagNativeFactory getNativeFactory()
    {
        DiagNativeFactory factory = new OSGiServiceLookUpUtil(DiagProtocolImpl.class).getService(
                DiagNativeFactory.class);
        if (factory == null)
        {
            throw new IllegalStateException("No native factory for diag");
        }
        return factory;
    }

    @Override
    public int open(int comPortNumber)
    {
        int handle = aNative.open(comPortNumber);
        // 0 is no connection, so there is nothing to subscribe to.
        if (handle != 0)
        {
            try
            {
                aNative.registerCallbackSubscription(handle);
            }
            catch (DiagException e)
            {
                aLogger.warn("Could not subscribe to DIAG callbacks of handle " + handle, e);
            }
        }
        return handle;
    }

    @Override
    public void close(int aHandle)
    {
        try
        {
            aNative.unregisterCallbackSubscription(aHandle);
        }
        catch (DiagException e)
        {
            aLogger.info("Could not unsubscribe from DIAG callbacks of handle " + aHandle + ": " + e.getMessage());
        }
        aNative.close(aHandle);
    }

    @Override
    public int loadDefinitionFile(int aHandle, String pathToQdf) throws DiagException
    {
        return aNative.loadDefinitionFile(aHandle, pathToQdf);
    }

    @Override
    public int setSPC(int aHandle, String spc) throws DiagException
    {
        return aNative.setSPC(aHandle, spc);
    }

    @Override
    public int readNVItemsFromDevice(int aHandle) throws DiagException
    {
        return aNative.readNVItemsFromDevice(aHandle);
    }

    @Override
    public <T> T getNVItem(int aHandle, int nVItemNumber, int itemIndex, int itemSize, Class<T> clazz)
            throws DiagException
    {
        return getValue(aNative.getNVItem(aHandle, nVItemNumber), itemIndex, itemSize, clazz);
    }

    @Override
    public <T> T getNVItem(int aHandle, String nVItemName, int itemIndex, int itemSize, Class<T> clazz)
            throws DiagException
    {
        return getValue(aNative.getNVItemByEfsFileName(aHandle, nVItemName), itemIndex, itemSize, clazz);
    }

    @Override
    public byte[] getNVItem(int aHandle, int nVItemNumber) throws DiagException
    {
        return aNative.getNVItem(aHandle, nVItemNumber);
    }

    @Override
    public byte[] getNVItem(int aHandle, String nVItemName) throws DiagException
    {
        return aNative.getNVItemByEfsFileName(aHandle, nVItemName);
    }

    /**
     * A value of the string format is the text, cut or padded with zeros to format bytes.
     */
    @Override
    public void setNVItemData(int aHandle, int nVItemNumber, int itemIndex, int format, String valueString)
            throws DiagException
    {
        setNVItemValue(aHandle, nVItemNumber, itemIndex, format, toText(valueString, format));
    }

    @Override
    public void setNVItemData(int aHandle, String nVItemName, int itemIndex, int format, String valueString)
            throws DiagException
    {
        setNVItemValue(aHandle, nVItemName, itemIndex, format, toText(valueString, format));
    }

    @Override
    public void setNVItemData(int aHandle, int nVItemNumber, int itemIndex, int format, int value)
            throws DiagException
    {
        setNVItemValue(aHandle, nVItemNumber, itemIndex, format, toNumbers(format, value));
    }

    @Override
    public void setNVItemData(int aHandle, String nVItemName, int itemIndex, int format, int value)
            throws DiagException
    {
        setNVItemValue(aHandle, nVItemName, itemIndex, format, toNumbers(format, value));
    }

    @Override
    public void setNVItemData(int aHandle, int nVItemNumber, int itemIndex, int format, boolean value)
            throws DiagException
    {
        setNVItemValue(aHandle, nVItemNumber, itemIndex, format, toNumbers(format, value ? 1 : 0));
    }

    @Override
    public void setNVItemData(int aHandle, String nVItemName, int itemIndex, int format, boolean value)
            throws DiagException
    {
        setNVItemValue(aHandle, nVItemName, itemIndex, format, toNumbers(format, value ? 1 : 0));
    }

    @Override
    public void setNVItemData(int aHandle, int nVItemNumber, int itemIndex, int format, int[] value)
            throws DiagException
    {
        setNVItemValue(aHandle, nVItemNumber, itemIndex, format, toNumbers(format, value));
    }

    @Override
    public void setNVItemData(int aHandle, String nVItemName, int itemIndex, int format, int[] value)
            throws DiagException
    {
        setNVItemValue(aHandle, nVItemName, itemIndex, format, toNumbers(format, value));
    }

    @Override
    public void writeNVDataToDevice(int aHandle) throws DiagException
    {
        aNative.writeNVDataToDevice(aHandle);
    }

    @Override
    public boolean isPhoneConnected(int aHandle)
    {
        return aNative.isPhoneConnected(aHandle);
    }

    @Override
    public byte[] sendRawCommand(int aHandle, byte[] buffer) throws DiagException
    {
        return aNative.sendRawCommand(aHandle, buffer);
    }

    /**
     * The data of the answer holds the major, minor and revision numbers, one byte each.
     */
    @Override
    public String getDiagExtProtocolVersion(int aHandle) throws DiagException
    {
        byte[] data = sendExtCommand(aHandle, DiagExtConstants.SUBSYS_CMD_CODE_DIAG_EXT_VERSION, new byte[0]);
        checkLength(data, 3, DiagExtConstants.SUBSYS_CMD_CODE_DIAG_EXT_VERSION);
        return (data[0] & 0xFF) + "." + (data[1] & 0xFF) + "-" + (data[2] & 0xFF);
    }

    @Override
    public APN getAPN(int aHandle, byte apnClass) throws DiagException
    {
        byte[] data = sendDelayableCommand(aHandle, DiagExtProtocolHelper.createAPNRequest(apnClass),
                DiagExtConstants.SUBSYS_CMD_CODE_APN_READ);
        try
        {
            return DiagExtProtocolHelper.createAPNFromRawData(data);
        }
        catch (RuntimeException e)
        {
            throw new DiagException("Invalid APN data from the device: " + e);
        }
    }

    @Override
    public void setAPN(int aHandle, APN apn) throws DiagException
    {
        sendDelayableCommand(aHandle, DiagExtProtocolHelper.createAPNWriteRequest(apn),
                DiagExtConstants.SUBSYS_CMD_CODE_APN_WRITE);
    }

    @Override
    public boolean getLTETestMode(int aHandle) throws DiagException
    {
        return toBoolean(sendExtCommand(aHandle, DiagExtConstants.SUBSYS_CMD_CODE_LTE_TEST_MODE_READ, new byte[0]));
    }

    @Override
    public void setLTETestMode(int aHandle, boolean testMode) throws DiagException
    {
        sendExtCommand(aHandle, DiagExtConstants.SUBSYS_CMD_CODE_LTE_TEST_MODE_WRITE, toFlag(testMode));
    }

    @Override
    public boolean getCDMAOnly(int aHandle) throws DiagException
    {
        return toBoolean(sendExtCommand(aHandle, DiagExtConstants.SUBSYS_CMD_CODE_CDMA_ONLY_READ, new byte[0]));
    }

    @Override
    public void setCDMAOnlyMode(int aHandle, boolean cdmaMode) throws DiagException
    {
        sendExtCommand(aHandle, DiagExtConstants.SUBSYS_CMD_CODE_CDMA_ONLY_WRITE, toFlag(cdmaMode));
    }

    /**
     * The address is held as 4 bytes, the first byte of the dotted notation first.
     */
    @Override
    public String getSLPAddress(int aHandle) throws DiagException
    {
        byte[] data = sendExtCommand(aHandle, DiagExtConstants.SUBSYS_CMD_CODE_SLP_IP_READ, new byte[0]);
        if (data.length < 4)
        {
            return null;
        }
        return (data[0] & 0xFF) + "." + (data[1] & 0xFF) + "." + (data[2] & 0xFF) + "." + (data[3] & 0xFF);
    }

    @Override
    public void setSLPIPAddress(int aHandle, String slpAddress) throws DiagException
    {
        String[] parts = slpAddress.split("\\.", -1);
        byte[] address = new byte[4];
        try
        {
            if (parts.length != address.length)
            {
                throw new NumberFormatException("four numbers expected");
            }
            for (int i = 0; i < address.length; i++)
            {
                int part = Integer.parseInt(parts[i]);
                if (part < 0 || part > 255)
                {
                    throw new NumberFormatException(parts[i] + " is out of range");
                }
                address[i] = (byte) part;
            }
        }
        catch (NumberFormatException e)
        {
            throw new DiagException("Invalid IPv4 address " + slpAddress + ": " + e.getMessage());
        }
        sendExtCommand(aHandle, DiagExtConstants.SUBSYS_CMD_CODE_SLP_IP_WRITE, address);
    }

    @Override
    public int getSLPPort(int aHandle) throws DiagException
    {
        byte[] data = sendExtCommand(aHandle, DiagExtConstants.SUBSYS_CMD_CODE_SLP_PORT_READ, new byte[0]);
        checkLength(data, 2, DiagExtConstants.SUBSYS_CMD_CODE_SLP_PORT_READ);
        return (int) ByteUtils.getValueFromBytes(data, 0, 2);
    }

    @Override
    public void setSLPPort(int aHandle, int slpPort) throws DiagException
    {
        sendExtCommand(aHandle, DiagExtConstants.SUBSYS_CMD_CODE_SLP_PORT_WRITE, toNumbers(2, slpPort));
    }

    @Override
    public String getDMServer(int aHandle) throws DiagException
    {
        return fromText(sendExtCommand(aHandle, DiagExtConstants.SUBSYS_CMD_CODE_DM_SERVER_URI_READ, new byte[0]));
    }

    @Override
    public void setDMServer(int aHandle, String dmServerUri) throws DiagException
    {
        sendExtCommand(aHandle, DiagExtConstants.SUBSYS_CMD_CODE_DM_SERVER_WRITE, toText(dmServerUri));
    }

    /**
     * No DIAG command of this interface reads the AN-NAI, so this always fails.
     */
    @Override
    public String getAnNai(int aHandle) throws DiagException
    {
        throw new DiagException("The AN-NAI can not be read through this DIAG interface");
    }

    @Override
    public ERIFile getERIFile(int aHandle) throws DiagException
    {
        byte[] response = aNative.sendRawCommand(aHandle, DiagExtProtocolHelper.getProtocolHeaderERI(
                DiagExtConstants.SUBSYS_CMD_CODE_UTS_CMD_ERI_GET, ERI_SUBSCRIPTION_ID));
        checkLength(response, DiagExtProtocolHelper.REQUEST_HEADER_LENGTH + 1,
                DiagExtConstants.SUBSYS_CMD_CODE_UTS_CMD_ERI_GET);
        if (DiagExtProtocolHelper.getERIHeader(response) != DiagExtConstants.CMD_CODE_ERI_TYPE_PAYLOAD)
        {
            throw new DiagException("The device answered with no ERI file, answer type "
                    + DiagExtProtocolHelper.getERIHeader(response));
        }
        return new ERIFile(Arrays.copyOfRange(response, DiagExtProtocolHelper.REQUEST_HEADER_LENGTH + 1,
                response.length));
    }

    @Override
    public void writeERIFile(int aHandle, ERIFile eriFile) throws DiagException
    {
        byte[] response = aNative.sendRawCommand(aHandle, ByteUtils.concatenateByteArrays(
                DiagExtProtocolHelper.getProtocolHeaderERI(DiagExtConstants.SUBSYS_CMD_CODE_UTS_CMD_ERI_SET,
                        ERI_SUBSCRIPTION_ID), eriFile.getData()));
        checkLength(response, DiagExtProtocolHelper.REQUEST_HEADER_LENGTH + 1,
                DiagExtConstants.SUBSYS_CMD_CODE_UTS_CMD_ERI_SET);
        checkStatus(DiagExtProtocolHelper.getERIResponseStatus(response), DiagExtConstants.SUBSYS_CMD_CODE_UTS_CMD_ERI_SET);
    }

    @Override
    public String getHomeDomainName(int aHandle) throws DiagException
    {
        return fromText(sendSettingCommand(aHandle, DiagExtConstants.SUBSYS_CMD_CODE_PST_SIM_DOMAIN_READ, new byte[0]));
    }

    @Override
    public boolean getHiddenMenu(int aHandle) throws DiagException
    {
        return toBoolean(sendSettingCommand(aHandle, DiagExtConstants.SUBSYS_CMD_CODE_PST_DIAG_HIDDEN_MENU_READ,
                new byte[0]));
    }

    @Override
    public void setHiddenMenu(int aHandle, boolean value) throws DiagException
    {
        sendSettingCommand(aHandle, DiagExtConstants.SUBSYS_CMD_CODE_PST_DIAG_HIDDEN_MENU_WRITE,
                toFlag(value));
    }

    @Override
    public boolean getSPKDefaultVideo(int aHandle) throws DiagException
    {
        return toBoolean(sendSettingCommand(aHandle,
                DiagExtConstants.SUBSYS_CMD_CODE_PST_TEL_SPK_DEFAULT_VIDEO_READ, new byte[0]));
    }

    @Override
    public void setSPKDefaultVideo(int aHandle, boolean value) throws DiagException
    {
        sendSettingCommand(aHandle, DiagExtConstants.SUBSYS_CMD_CODE_PST_TEL_SPK_DEFAULT_VIDEO_WRITE,
                toFlag(value));
    }

    @Override
    public String getOnlinePortal(int aHandle) throws DiagException
    {
        return fromText(sendSettingCommand(aHandle,
                DiagExtConstants.SUBSYS_CMD_CODE_PST_SET_MOBILE_PROVISIONING_URL_READ, new byte[0]));
    }

    @Override
    public void setOnlinePortal(int aHandle, String url) throws DiagException
    {
        sendSettingCommand(aHandle, DiagExtConstants.SUBSYS_CMD_CODE_PST_SET_MOBILE_PROVISIONING_URL_WRITE,
                toText(url));
    }

    @Override
    public void setPosSlpFqdn(int aHandle, String fqdnString) throws DiagException
    {
        sendSettingCommand(aHandle, DiagExtConstants.SUBSYS_CMD_CODE_PST_POS_SLP_FQDN_WRITE, toText(fqdnString));
    }

    @Override
    public String getPosSlpFqdn(int aHandle) throws DiagException
    {
        return fromText(sendSettingCommand(aHandle, DiagExtConstants.SUBSYS_CMD_CODE_PST_POS_SLP_FQDN_READ,
                new byte[0]));
    }

    @Override
    public void setPosSlpIPV6(int aHandle, String ipv6Address) throws DiagException
    {
        sendSettingCommand(aHandle, DiagExtConstants.SUBSYS_CMD_CODE_PST_POS_SLP_IPV6_WRITE, toText(ipv6Address));
    }

    @Override
    public String getPosSlpIPV6(int aHandle) throws DiagException
    {
        return fromText(sendSettingCommand(aHandle, DiagExtConstants.SUBSYS_CMD_CODE_PST_POS_SLP_IPV6_READ,
                new byte[0]));
    }

    /**
     * The data holds the two texts, each ended by a zero byte.
     */
    @Override
    public String[] getPublicUserIdentity(int aHandle) throws DiagException
    {
        byte[] data = sendSettingCommand(aHandle, DiagExtConstants.SUBSYS_CMD_CODE_PST_PUBLIC_USER_ID_READ,
                new byte[0]);
        String first = fromText(data);
        int secondStart = (first == null ? 0 : first.getBytes(StandardCharsets.UTF_8).length) + 1;
        String second = secondStart < data.length ? fromText(Arrays.copyOfRange(data, secondStart, data.length))
                : null;
        return new String[] { first, second };
    }

    /**
     * The digest is given in hex.
     */
    @Override
    public String getMessageDigest(int aHandle) throws DiagException
    {
        return ByteUtils.encodeHex(sendSettingCommand(aHandle,
                DiagExtConstants.SUBSYS_CMD_CODE_PST_MESSAGE_DIGEST_READ, new byte[0]));
    }

    @Override
    public String getPrivateUserIdentity(int aHandle) throws DiagException
    {
        return fromText(sendSettingCommand(aHandle, DiagExtConstants.SUBSYS_CMD_CODE_PST_PRIVATE_USER_ID_READ,
                new byte[0]));
    }

    @Override
    public void requestTemporaryDCIOverride(int aHandle) throws DiagException
    {
        sendDCICommand(aHandle, DiagExtProtocolHelper.getTemporaryOverrideDCIHeader(),
                DiagExtConstants.SUBSYS_CMD_CODE_DCI_REQUEST_TEMP_OVERRIDE);
    }

    @Override
    public void cancelDCIOverride(int aHandle) throws DiagException
    {
        sendDelayableCommand(aHandle, DiagExtProtocolHelper.getCommandCancelDCIOverride(),
                DiagExtConstants.SUBSYS_CMD_CODE_DCI_CANCEL_OVERRIDE);
    }

    /**
     * Sent as the temporary override is, under the command between the override and its cancel.
     */
    @Override
    public void provisionCookieDCI(int aHandle) throws DiagException
    {
        byte[] header = DiagExtProtocolHelper.getTemporaryOverrideDCIHeader();
        System.arraycopy(ByteUtils.intToBytes(DiagExtConstants.SUBSYS_CMD_CODE_DCI_PROVISION_COOKIE, 2, true), 0,
                header, 2, 2);
        sendDCICommand(aHandle, header, DiagExtConstants.SUBSYS_CMD_CODE_DCI_PROVISION_COOKIE);
    }

    /**
     * Asks the device for a random nonce and sends the DCI command with it.
     */
    private void sendDCICommand(int aHandle, byte[] header, int subsysCmd) throws DiagException
    {
        byte[] response = aNative.sendRawCommand(aHandle, DiagExtProtocolHelper.getCommandRequestRandomNonce());
        checkLength(response, NONCE_RESPONSE_LENGTH, DiagExtConstants.SUBSYS_CMD_CODE_DCI_REQUEST_RANDOM_NONCE);
        checkStatus(DiagExtProtocolHelper.getResponseStatus(response),
                DiagExtConstants.SUBSYS_CMD_CODE_DCI_REQUEST_RANDOM_NONCE);
        sendDelayableCommand(aHandle, ByteUtils.concatenateByteArrays(header,
                DiagExtProtocolHelper.getTemporaryOverrideDCICommand(DiagExtProtocolHelper.getNonce(response))),
                subsysCmd);
    }

    /**
     * Sends an extended command and returns the data of its answer.
     */
    private byte[] sendExtCommand(int aHandle, int subsysCmd, byte[] data) throws DiagException
    {
        return sendDelayableCommand(aHandle,
                ByteUtils.concatenateByteArrays(DiagExtProtocolHelper.getProtocolHeader(subsysCmd), data), subsysCmd);
    }

    /**
     * Sends a 0x80 command and returns the data of its answer, waiting for the delayed response
     * when the device answers that the command is in progress.
     */
    private byte[] sendDelayableCommand(int aHandle, byte[] command, int subsysCmd) throws DiagException
    {
        // Registered before sending, so that a delayed response arriving at once is not missed.
        AsyncResponseHandler responseHandler = new AsyncResponseHandler(aHandle, subsysCmd, 1);
        DiagCallbackHandler.getInstance().registerResponseHandler(responseHandler);
        try
        {
            byte[] response = aNative.sendRawCommand(aHandle, command);
            checkLength(response, SETTING_RESPONSE_HEADER_LENGTH, subsysCmd);
            int status = DiagExtProtocolHelper.getResponseStatus(response);
            if (status != DiagExtConstants.IN_PROGRESS)
            {
                checkStatus(status, subsysCmd);
                checkLength(response, DELAYABLE_RESPONSE_HEADER_LENGTH, subsysCmd);
                return DiagExtProtocolHelper.getPayload(response);
            }

            AsyncResponse delayedResponse = responseHandler.getResponse(DELAYED_RESPONSE_WAIT);
            if (delayedResponse.isEmpty())
            {
                throw new DiagException("No delayed response to DIAG command 0x" + Integer.toHexString(subsysCmd));
            }
            byte[] data = delayedResponse.getDelayedResponses().get(0).getRawPayload();
            checkLength(data, DELAYED_STATUS_LENGTH, subsysCmd);
            checkStatus(DiagExtProtocolHelper.getDCIResponseStatus(data), subsysCmd);
            return Arrays.copyOfRange(data, DELAYED_STATUS_LENGTH, data.length);
        }
        finally
        {
            DiagCallbackHandler.getInstance().unregisterResponseHandler(responseHandler);
        }
    }

    /**
     * Sends a setting command and returns the data of its answer.
     */
    private byte[] sendSettingCommand(int aHandle, int subsysCmd, byte[] data) throws DiagException
    {
        byte[] header = DiagExtProtocolHelper.getProtocolHeader(subsysCmd);
        header[0] = DiagExtConstants.CMD_CODE_SECOND;
        byte[] response = aNative.sendRawCommand(aHandle, ByteUtils.concatenateByteArrays(header, data));
        checkLength(response, SETTING_RESPONSE_HEADER_LENGTH, subsysCmd);
        checkStatus(DiagExtProtocolHelper.getResponseStatus(response), subsysCmd);
        return Arrays.copyOfRange(response, SETTING_RESPONSE_HEADER_LENGTH, response.length);
    }

    private static void checkLength(byte[] response, int length, int subsysCmd) throws DiagException
    {
        if (response == null || response.length < length)
        {
            throw new DiagException("Answer to DIAG command 0x" + Integer.toHexString(subsysCmd)
                    + " too short: " + (response == null ? "none" : response.length + " byte(s)"));
        }
    }

    private static void checkStatus(int status, int subsysCmd) throws DiagException
    {
        if (status != DiagExtConstants.STATUS_OK)
        {
            throw new DiagException("DIAG command 0x" + Integer.toHexString(subsysCmd) + " failed with status "
                    + status);
        }
    }

    /**
     * The value at the index of an NV item whose values are itemSize bytes each: a number (LSB
     * first), a boolean (not zero), a text or the bytes.
     */
    private static <T> T getValue(byte[] item, int itemIndex, int itemSize, Class<T> clazz) throws DiagException
    {
        int offset = itemIndex * itemSize;
        if (itemIndex < 0 || itemSize < 1 || offset + itemSize > item.length)
        {
            DiagException e = new DiagException("Value " + itemIndex + " of " + itemSize
                    + " byte(s) is outside the NV item of " + item.length + " byte(s)");
            e.setResultCode(QLIB_RESULT_CODES.INDEX_OUT_OF_BOUND.ordinal());
            throw e;
        }
        byte[] value = Arrays.copyOfRange(item, offset, offset + itemSize);
        if (clazz == byte[].class)
        {
            return clazz.cast(value);
        }
        if (clazz == String.class)
        {
            return clazz.cast(fromText(value));
        }
        long number = ByteUtils.getValueFromBytes(value, 0, Math.min(itemSize, ByteUtils.MAX_LONG_SIZE));
        if (clazz == Boolean.class)
        {
            return clazz.cast(number != 0);
        }
        if (clazz == Long.class)
        {
            return clazz.cast(number);
        }
        if (clazz == Integer.class)
        {
            return clazz.cast((int) number);
        }
        if (clazz == Short.class)
        {
            return clazz.cast((short) number);
        }
        if (clazz == Byte.class)
        {
            return clazz.cast((byte) number);
        }
        throw new IllegalArgumentException("NV item values can not be read as " + clazz.getName());
    }

    private void setNVItemValue(int aHandle, int nVItemNumber, int itemIndex, int format, byte[] value)
            throws DiagException
    {
        aNative.setNVItem(aHandle, nVItemNumber,
                setValue(aNative.getNVItem(aHandle, nVItemNumber), itemIndex, format, value));
    }

    private void setNVItemValue(int aHandle, String nVItemName, int itemIndex, int format, byte[] value)
            throws DiagException
    {
        aNative.setNVItemByEfsFileName(aHandle, nVItemName,
                setValue(aNative.getNVItemByEfsFileName(aHandle, nVItemName), itemIndex, format, value));
    }

    /**
     * The NV item with the value written at the index, where each value takes format bytes; the
     * item grows when the value ends past it.
     */
    private static byte[] setValue(byte[] item, int itemIndex, int format, byte[] value)
    {
        int offset = itemIndex * format;
        byte[] result = Arrays.copyOf(item, Math.max(item.length, offset + value.length));
        System.arraycopy(value, 0, result, offset, value.length);
        return result;
    }

    /**
     * The values, format bytes each, LSB first.
     */
    private static byte[] toNumbers(int format, int... values)
    {
        byte[] result = new byte[0];
        for (int value : values)
        {
            result = ByteUtils.concatenateByteArrays(result, ByteUtils.longToBytes(value, format, true));
        }
        return result;
    }

    private static byte[] toText(String text)
    {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] toText(String text, int length)
    {
        return Arrays.copyOf(toText(text), length);
    }

    /**
     * The text up to the first zero byte, or null when it is empty.
     */
    private static String fromText(byte[] data)
    {
        int end = 0;
        while (end < data.length && data[end] != 0)
        {
            end++;
        }
        return end == 0 ? null : new String(data, 0, end, StandardCharsets.UTF_8);
    }

    private static byte[] toFlag(boolean value)
    {
        return new byte[] { (byte) (value ? 1 : 0) };
    }

    private static boolean toBoolean(byte[] data)
    {
        return data.length > 0 && data[0] != 0;
    }
}
