/*
 * Plain stand-in for the FxTool host: the tool that talks to an FxTool phone on USB (its boot and
 * loader), which FxToolService opens a session with. Neither the tool nor a phone can be had here,
 * so the session is with a stand-in phone described by a plain file, like the S1 stand-in phone of
 * stubs/native/phone.h: the system property "stubs.phone" names it (default
 * stubs/native/phone.txt, relative to the working folder); stubs/fxtool/phone.txt describes an
 * FxTool phone.
 *
 * The file holds "key = value" lines ('#' starts a comment line):
 *   serial, vid, pid  the USB identity of the phone (vid, pid in hex); its unique device id is
 *                     USB\VID_vvvv&PID_pppp\<serial>, as the OS device service gives it (its
 *                     stand-in reads the phone's location, name, parent, hub, port and speed, too)
 *   system.NAME       the system identifier NAME (FxToolSession.SystemIdentifier) of the loader
 *   boot.NAME         the boot identifier NAME (FxToolSession.BootIdentifier)
 *   getvar.NAME       what the loader answers the command TYPE="GETVAR";NAME="<NAME>"; with
 *   info.TYPE         what the loader answers the command TYPE="<TYPE>"; with (EMMCINFO, UFSINFO):
 *                     "text" or hex bytes
 *   partitions.LUN    the partitions of the logical unit LUN, separated by commas
 *   ta.P.U            the data of TA unit U in partition P: "text" or hex bytes
 *   received          the folder that keeps what the phone receives: a file per stream written
 *                     (named after its number and partition, e.g. 001-boot_a) and TA.txt, the TA
 *                     units written ("P U hex"), which are read back over the description
 *
 * Its authentication (SAKE) takes the response that the SECS stand-in (stubs/native/SECSWrapper.c)
 * signs over the phone's hello with the stand-in dongle's key, and refuses any other.
 */
package fxtool;

import com.velnenor.cs.ma.client.api.fxtool.FxToolSession;
import com.velnenor.cs.ma.domain.ta.TAUnit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A session with the stand-in phone of a description file.
 */
class FxToolPhone implements FxToolSession {

    private static final Pattern PARAMETER = Pattern.compile("(\\w+)=\"([^\"]*)\";");

    /**
     * The key of the stand-in activation dongle (stubs/native/SECSWrapper.c), which signs the authentication
     * responses.
     */
    private static final byte[] SECS_KEY = "stand-in SECS secret".getBytes(StandardCharsets.US_ASCII);

    private static int aLastHandle;

    private final int aHandle;
    private final Map<String, String> aValues = new HashMap<>();
    private final Map<String, byte[]> aUnits = new HashMap<>();
    private final File aReceived;
    private final StringBuilder aLog = new StringBuilder();

    /**
     * The open TA partition, or -1.
     */
    private int aTaPartition = -1;
    private OutputStream aStream;
    private int aStreams;
    /**
     * The hello of the authentication begun, or null.
     */
    private byte[] aHello;
    private boolean aShutDown;

    /**
     * Reads the description of the phone, and the TA units that earlier sessions wrote over it.
     *
     * @param pDescription the description file
     */
    FxToolPhone(File pDescription) throws IOException {
        for (String vLine : Files.readAllLines(pDescription.toPath(), StandardCharsets.UTF_8)) {
            int vEquals = vLine.indexOf('=');
            if (!vLine.startsWith("#") && vEquals > 0) {
                String vKey = vLine.substring(0, vEquals).trim();
                String vValue = vLine.substring(vEquals + 1).trim();
                if (vKey.startsWith("ta.")) {
                    aUnits.put(vKey.substring(3), toBytes(vValue));
                } else {
                    aValues.put(vKey, vValue);
                }
            }
        }
        aReceived = aValues.containsKey("received") ? new File(getText("received")) : null;
        File vWritten = aReceived == null ? null : new File(aReceived, "TA.txt");
        if (vWritten != null && vWritten.exists()) {
            for (String vLine : Files.readAllLines(vWritten.toPath(), StandardCharsets.US_ASCII)) {
                String[] vFields = vLine.split(" ", 3);
                aUnits.put(vFields[0] + "." + vFields[1], toBytes(vFields.length > 2 ? vFields[2] : ""));
            }
        }
        // The streams of earlier sessions keep their numbers.
        String[] vKept = aReceived == null ? null : aReceived.list((pFolder, pName) -> !"TA.txt".equals(pName));
        aStreams = vKept == null ? 0 : vKept.length;
        synchronized (FxToolPhone.class) {
            aHandle = ++aLastHandle;
        }
    }

    /**
     * @return the unique device id that the OS gives the phone
     */
    String getUniqueDeviceId() {
        return String.format("USB\\VID_%04X&PID_%04X\\%s", Integer.parseInt(getText("vid"), 16),
            Integer.parseInt(getText("pid"), 16), getText("serial"));
    }

    @Override
    public int getHandle() {
        return aHandle;
    }

    @Override
    public String getBootInfo() throws IOException {
        return getInfo("boot.", BootIdentifier.values());
    }

    @Override
    public Optional<String> getBootIdentifierValue(BootIdentifier pBootIdentifier) throws IOException {
        checkConnected();
        return Optional.ofNullable(getText("boot." + pBootIdentifier.name()));
    }

    @Override
    public String getSystemInfo(boolean pIsFast) throws IOException {
        return getInfo("system.", SystemIdentifier.values());
    }

    @Override
    public Optional<String> getSystemIdentifierValue(SystemIdentifier pSystemIdentifier, boolean pIsFast)
        throws IOException {
        checkConnected();
        return Optional.ofNullable(getText("system." + pSystemIdentifier.name()));
    }

    @Override
    public byte[] getLoaderInfo(String pLoaderId) throws IOException {
        checkConnected();
        Map<String, String> vCommand = parse(pLoaderId);
        String vKey = "GETVAR".equals(vCommand.get("TYPE")) ? "getvar." + vCommand.get("NAME")
            : "info." + vCommand.get("TYPE");
        String vAnswer = aValues.get(vKey);
        if (vAnswer == null) {
            throw new IOException("The loader refuses the command " + pLoaderId);
        }
        log(pLoaderId);
        return vKey.startsWith("info.") ? toBytes(vAnswer) : getText(vKey).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public List<String> getPartitionInfoData(byte pInfoLevel) throws IOException {
        checkConnected();
        String vPartitions = getText("partitions." + pInfoLevel);
        return vPartitions == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(vPartitions.split("\\s*,\\s*")));
    }

    @Override
    public void openTAPartition(byte pTAPartition) throws IOException {
        checkConnected();
        aTaPartition = pTAPartition;
        log("Open TA partition " + pTAPartition);
    }

    @Override
    public void closeTAPartition() throws IOException {
        checkConnected();
        log("Close TA partition " + aTaPartition);
        aTaPartition = -1;
    }

    @Override
    public TAUnit readTAUnit(int pTAIndex) throws IOException {
        byte[] vData = aUnits.get(getTaPartition() + "." + pTAIndex);
        if (vData == null) {
            throw new IOException("TA unit " + pTAIndex + " not found in partition " + aTaPartition);
        }
        return new TAUnit(pTAIndex, vData);
    }

    @Override
    public void writeTAUnit(TAUnit pTAUnit) throws IOException {
        String vPartition = getTaPartition();
        aUnits.put(vPartition + "." + pTAUnit.getUnitNumber(), pTAUnit.getUnitData());
        StringBuilder vLine = new StringBuilder(vPartition + " " + pTAUnit.getUnitNumber() + " ");
        for (byte vByte : pTAUnit.getUnitData()) {
            vLine.append(String.format("%02X", vByte));
        }
        log("Write TA unit " + vLine);
        if (aReceived != null) {
            aReceived.mkdirs();
            Files.write(new File(aReceived, "TA.txt").toPath(),
                (vLine + System.lineSeparator()).getBytes(StandardCharsets.US_ASCII), StandardOpenOption.CREATE,
                StandardOpenOption.APPEND);
        }
    }

    /**
     * Opens a stream to the partition that the parameters name, e.g.
     * PARTITION="boot_a";SIZE="4096";FORMAT="SIN";: one of the partitions of the phone, or the
     * GPT of a logical unit (__GPT__:LUN). Without a partition the phone takes it from the SIN
     * header of the data, which it keeps as it is. The data goes to the received folder, in a
     * file named after the number of the stream and the partition, e.g. 001-boot_a.
     */
    @Override
    public void openStream(String pStreamName) throws IOException {
        checkConnected();
        String vPartition = parse(pStreamName).get("PARTITION");
        boolean vKnown = vPartition == null || vPartition.startsWith("__GPT__");
        for (int vLun = 0; !vKnown && aValues.containsKey("partitions." + vLun); vLun++) {
            vKnown = getPartitionInfoData((byte) vLun).contains(vPartition);
        }
        if (!vKnown) {
            throw new IOException("The phone has no partition " + vPartition);
        }
        log("Open stream " + pStreamName);
        aStreams++;
        if (aReceived != null) {
            aReceived.mkdirs();
            aStream = new FileOutputStream(new File(aReceived,
                String.format("%03d", aStreams) + (vPartition == null ? "" : "-" + vPartition)));
        } else {
            aStream = OutputStream.nullOutputStream();
        }
    }

    @Override
    public void writeStream(InputStream pStream) throws IOException {
        if (aStream == null) {
            throw new IOException("No stream open");
        }
        log("Wrote " + pStream.transferTo(aStream) + " bytes");
    }

    @Override
    public void closeStream() throws IOException {
        if (aStream != null) {
            aStream.close();
            aStream = null;
            log("Close stream");
        }
    }

    @Override
    public void synch(long pTimeoutMillis) throws IOException {
        checkConnected();
        log("Synch");
    }

    @Override
    public void writePlatformConfig(String pConfig) throws IOException {
        checkConnected();
        log("Platform config " + pConfig);
    }

    @Override
    public void shutdown(byte pMode) throws IOException {
        checkConnected();
        closeStream();
        aShutDown = true;
        log("Shutdown " + pMode);
    }

    @Override
    public void close() throws IOException {
        closeStream();
    }

    @Override
    public Optional<String> getLoaderLogs() {
        return aLog.length() == 0 ? Optional.empty() : Optional.of(aLog.toString());
    }

    /**
     * Gives the hello of the phone's authentication: a challenge of its own.
     */
    @Override
    public byte[] initAuthentication(AuthProtocol pProtocol, AuthLevel pLevel) throws IOException {
        checkConnected();
        byte[] vHello = new byte[32];
        new SecureRandom().nextBytes(vHello);
        log("Authentication " + pProtocol + " " + pLevel);
        aHello = vHello;
        return vHello;
    }

    /**
     * Takes the response that the SECS stand-in signed over the hello (HMAC-SHA256 with the dongle's key over the
     * hello preceded by its length in two bytes), once; refuses any other.
     */
    @Override
    public void challengeResponse(byte[] pResponse) throws IOException {
        checkConnected();
        byte[] vHello = aHello;
        aHello = null;
        try {
            Mac vMac = Mac.getInstance("HmacSHA256");
            vMac.init(new SecretKeySpec(SECS_KEY, "HmacSHA256"));
            if (vHello == null || !MessageDigest.isEqual(vMac.doFinal(ByteBuffer.allocate(2 + vHello.length)
                .putShort((short) vHello.length).put(vHello).array()), pResponse)) {
                log("Authentication response refused");
                throw new IOException("The phone does not accept the authentication response");
            }
        } catch (GeneralSecurityException pEx) {
            throw new IOException(pEx);
        }
        log("Authentication response accepted");
    }

    @Override
    public String transferLoader(String pLoaderInfo, LoaderType pLoaderType) {
        throw new UnsupportedOperationException("Not called by the FxTool code");
    }

    @Override
    public void setLoaderConfig(byte[] pConfig) {
        throw new UnsupportedOperationException("Not called by the FxTool code");
    }

    @Override
    public byte[] dumpFlashToBuffer(String pPartition, int pDumpLevel) {
        throw new UnsupportedOperationException("Not called by the FxTool code");
    }

    @Override
    public void readAllTA(Path pTargetLocation) {
        throw new UnsupportedOperationException("Not called by the FxTool code");
    }

    @Override
    public int prepareFlash(String pSoftwarePackage) {
        throw new UnsupportedOperationException("Not called by the FxTool code");
    }

    @Override
    public void startFlash(int pHandle) {
        throw new UnsupportedOperationException("Not called by the FxTool code");
    }

    @Override
    public void abortFlash(int pHandle) {
        throw new UnsupportedOperationException("Not called by the FxTool code");
    }

    @Override
    public long getBytesFlashed(int pHandle) {
        throw new UnsupportedOperationException("Not called by the FxTool code");
    }

    /**
     * The info of the boot or the system: its identifiers as NAME="value"; in the order of their
     * keys.
     */
    private String getInfo(String pPrefix, Enum<?>[] pIdentifiers) throws IOException {
        checkConnected();
        StringBuilder vInfo = new StringBuilder();
        for (Enum<?> vIdentifier : pIdentifiers) {
            String vValue = getText(pPrefix + vIdentifier.name());
            if (vValue != null) {
                vInfo.append(vIdentifier.name()).append("=\"").append(vValue).append("\";");
            }
        }
        return vInfo.toString();
    }

    private String getTaPartition() throws IOException {
        checkConnected();
        if (aTaPartition < 0) {
            throw new IOException("No TA partition open");
        }
        return String.valueOf(aTaPartition);
    }

    private void checkConnected() throws IOException {
        if (aShutDown) {
            throw new IOException("The phone is shut down");
        }
    }

    private void log(String pLine) {
        aLog.append(pLine).append('\n');
    }

    /**
     * A text value of the description, without the quotes it may stand in.
     */
    private String getText(String pKey) {
        String vValue = aValues.get(pKey);
        return vValue == null ? null : vValue.replaceAll("^\"(.*)\"$", "$1");
    }

    /**
     * The parameters of a command, e.g. TYPE="GETVAR";NAME="Has-been-unlocked";.
     */
    private static Map<String, String> parse(String pCommand) {
        Map<String, String> vParameters = new HashMap<>();
        Matcher vMatcher = PARAMETER.matcher(pCommand);
        while (vMatcher.find()) {
            vParameters.put(vMatcher.group(1), vMatcher.group(2));
        }
        return vParameters;
    }

    /**
     * A data value of the description: "text" gives its characters, anything else hex bytes ("01 AB"
     * or "01AB").
     */
    private static byte[] toBytes(String pValue) {
        if (pValue.length() >= 2 && pValue.startsWith("\"") && pValue.endsWith("\"")) {
            return pValue.substring(1, pValue.length() - 1).getBytes(StandardCharsets.UTF_8);
        }
        String vHex = pValue.replaceAll("[^0-9A-Fa-f]", "");
        byte[] vBytes = new byte[vHex.length() / 2];
        for (int vI = 0; vI < vBytes.length; vI++) {
            vBytes[vI] = (byte) Integer.parseInt(vHex.substring(2 * vI, 2 * vI + 2), 16);
        }
        return vBytes;
    }
}
