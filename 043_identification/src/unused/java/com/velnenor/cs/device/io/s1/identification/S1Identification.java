/*
 * Reads a device's identity over the S1 protocol and turns it into named identifiers and a
 * tracking record. readIdentifiers gets the device id and opens TA. It then reads model, MSN, EROM
 * and CDF, runs a fixed sequence of setters that fill the instance fields from TA units or
 * protocol queries, and closes TA. setIdentifiers and getTracking only publish those fields, so
 * they depend on readIdentifiers having run first. Some setters are protected so subclasses can
 * replace a reading with a constant or add one. TA read failures inside readTa are logged and
 * become empty strings or null values instead of exceptions.
 */
package com.velnenor.cs.device.io.s1.identification;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.identification.BuildVariantUtil;
import com.velnenor.cs.device.io.generic.identification.GenericIdentification;
import com.velnenor.cs.device.io.generic.identification.GenericIdentificationTracking;
import com.velnenor.cs.device.io.generic.identification.IdentificationDeviceRestarter;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.hw.platform.HWPlatformDescriptionService;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.charset.StandardCharset;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Common super class for S1 identification.
 *
 */
class S1Identification extends GenericIdentification {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private static final Charset CHARSET = StandardCharset.UTF_8_CHARSET;

    /**
     * S1 TA units
     */
    private static final int TA_UNIT_SW = 2202;
    private static final int TA_UNIT_BUILD = 2209;
    private static final int TA_UNIT_MODEL = 2210;
    private static final int TA_UNIT_MSN = 4900;
    private static final int TA_UNIT_CDF = 2205;
    private static final int TA_UNIT_DRM = 2021;
    /**
     * Like TA_UNIT_BUILD and the two factory data reset units, this unit is logged as hex by
     * taAsString instead of being decoded as text.
     */
    private static final int TA_OSV_RESTRICTION = 2330;

    private static final int TA_FACTORY_DATA_RESET_COUNTER = 10011;
    private static final int TA_FACTORY_DATA_RESET_TIMESTAMP = 10012;
    private static final int TA_CSFLASH_TIMESTAMP = 10021;
    /**
     * Looked up from the OSGi protocol service in the constructor; every device read below goes
     * through it together with aChannel.
     */
    protected S1Protocol aS1Protocol;
    /**
     * Set at the start of readIdentifiers and used by all reads; abortIdentification closes it
     * only if it has been set.
     */
    protected GenericChannel aChannel;
    private static final String DELIM = "_";
    private String aImei;
    private String aTac8;
    protected String aModel;
    protected String aMSN;
    private String aCDF;
    private String aCDFVer;
    protected String aIsFactoryFresh;
    protected String aSIMLockCustomized;
    protected String aActivated;
    private String aIsSIMLockReusable;
    protected String aSW;
    protected String aSWVer;
    private String aEromSW;
    private String aEromVer;
    private String aRestrictOSV;
    private String aRooted;
    private String aRemoteLock;
    protected String aColor;
    /**
     * Starts empty, so setIdentifiers passes null for "SecurityState" if the read never ran or
     * failed.
     */
    private Optional<String> aSecState = Optional.empty();
    private String aXCSKeyStore;
    protected String aLoaderAid;
    protected String aSWAid;
    private String aDRM;
    private String aPlatform;
    private String aFDRCount;
    private String aFDRTimestamp;
    private String aFlashTimestamp;
    private String aBuildVariant;
    private String aMemoryDeviceInfo;

    /**
     * Maps a public key hash string to a colour name; it is static, filled once by the block
     * below, and any hash not listed yields null.
     */
    private static HashMap<String, String> aColorMap = new HashMap<>();

    static {
        aColorMap.put("GP", "Black");
        aColorMap.put("HS SEMC", "Red");
        aColorMap.put("HS TI", "Brown");
        aColorMap.put("EMU", "Brown");
    }

    /**
     * Constructor retrieving the protocol service
     *
     */
    public S1Identification() {
        // Uses the context of the bundle that loaded this class, so the class has to come from an
        // OSGi bundle; the service lookup happens once per instance.
        BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
        aS1Protocol = (S1Protocol) new ProtocolServiceUtility(context)
                .getProtocolService("PROTOCOL_S1", S1Protocol.class);
    }

    public String getName() {
        return "S1Identification";
    }

    @Override
    protected void readIdentifiers(IdentificationDeviceRestarter aDeviceStarter, GenericChannel channel)
            throws Exception {
        aLogger.info("S1 identification started");

        aChannel = channel;

        // One device id reply feeds both the IMEI and the TAC8 values.
        String deviceId = aS1Protocol.getDeviceId(aChannel);
        aImei = getImei(deviceId);
        aLogger.info("IMEI: " + aImei);

        aTac8 = getTac8(deviceId);
        aLogger.info("TAC8: " + aTac8);

        // TA is opened before any TA unit read below and closed only after the last setter has
        // run.
        aS1Protocol.openTa(aChannel, 2);
        aLogger.info("TA is open");

        aModel = readTaString(TA_UNIT_MODEL, CHARSET);
        // The raw model string is passed through the inherited validity check before it is stored
        // and logged.
        aModel = getValidIdentifierValue(aModel);

        aLogger.info("Model: " + aModel);

        // Overridable; the PNX4910 subclass also reads its HW Id inside this step, while TA is
        // still open.
        setMSN();

        // getErom splits at the first underscore, so a reply "ABC_123" gives id "ABC" and version
        // "123".
        String[] eromSW = getErom();
        aEromSW = eromSW[0];
        aEromVer = eromSW[1];

        aLogger.info("Boot SW Id: " + aEromSW);
        aLogger.info("Boot SW Version: " + aEromVer);

        String[] cdf = getCDF();
        aCDF = cdf[0];
        aCDFVer = cdf[1];

        aLogger.info("CDF Id: " + aCDF);
        aLogger.info("CDF Version: " + aCDFVer);

        // Order matters: setSIMLockReusable compares the strings set by setFactoryFresh,
        // setSIMLocked and setActivated, so it has to stay after those three.
        setSoftwareIdentifiers();
        setRooted();
        setRemoteLock();
        setRestrictOSV();
        setSecurityState();
        setXCSKeyStore();
        setColor();
        setLoaderAid(aChannel);
        setSoftwareAid(aChannel);
        setDRM();
        setFactoryFresh();
        setSIMLocked();
        setActivated();
        setSIMLockReusable();
        setFDRStatus();
        setFlashTimestamp();
        setBuildVariant();
        setMemoryDeviceInfo();

        aLogger.info("Closing TA...");
        // Reached only when every step above returns normally; an IOException from a setter that
        // declares it propagates out of this method first.
        aS1Protocol.closeTa(aChannel);

        aLogger.info("S1 identification finished");
    }

    /**
     * Sets the identifiers just read.
     */
    @Override
    protected void setIdentifiers() {
        // Publishes whatever readIdentifiers stored; a field that was never set is passed as null.
        setIdentifier("IMEI", aImei);
        setIdentifier("TAC", aTac8);
        setIdentifier("Model", aModel);
        setIdentifier("MSN", aMSN);
        setIdentifier("BootSWId", aEromSW);
        setIdentifier("BootSWVer", aEromVer);
        setIdentifier("DRMKEY", aDRM);
        setIdentifier("FactoryFresh", aIsFactoryFresh);
        setIdentifier("SIMLockReusable", aIsSIMLockReusable);
        setIdentifier("SIMLockCustomized", aSIMLockCustomized);
        setIdentifier("Activated", aActivated);
        // Unwraps the optional so an absent security state is passed as null.
        setIdentifier("SecurityState", aSecState.isPresent() ? aSecState.get() : null);
        setIdentifier("Rooted", aRooted);
        setIdentifier("RemoteLock", aRemoteLock);
        setIdentifier("RestrictOSV", aRestrictOSV);
        setIdentifier("FDRCount", aFDRCount);
        setIdentifier("FDRLatest", aFDRTimestamp);
        setIdentifier("FlashTimestamp", aFlashTimestamp);
        setIdentifier("Color", aColor);
        setIdentifier("Loader_AID", aLoaderAid);
        setIdentifier("SW_AID", aSWAid);
        setIdentifier("CDFId", aCDF);
        setIdentifier("CDFVer", aCDFVer);
        setIdentifier("AppSWId", aSW);
        setIdentifier("AppSWVer", aSWVer);
        setIdentifier("Platform", aPlatform);
        // Calls the overridable getHWPlatform at publish time, so the platform service lookup
        // happens here and not during reading.
        setIdentifier("HWPlatform", getHWPlatform());
        setIdentifier("BuildVariant", aBuildVariant);
        setIdentifier("KeyStore", aXCSKeyStore);
        setIdentifier("Protocol", "S1");
    }

    @Override
    protected GenericIdentificationTracking getTracking() {
        // The IMEI is the first tracking value here; the BCM23550 subclass passes the MSN there
        // instead.
        return new GenericIdentificationTracking(aImei, aModel, aMSN,
                aSW, aSWVer, aCDF, aCDFVer,
                aMemoryDeviceInfo, null);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.velnenor.cs.device.io.generic.identification.GenericIdentification#abortIdentification()
     */
    @Override
    protected void abortIdentification() throws IOException {
        // aChannel is null until readIdentifiers starts, so aborting earlier does nothing.
        if (aChannel != null) {
            aChannel.close();
        }
    }

    /**
     * Reads the TA unit containing the MSN. The MSN is mostly the same as the products serial number. TA unit id for
     * S1 is: 4900
     */
    protected void setMSN() {
        // A unit that cannot be read gives an empty string, not null, because readTaString maps a
        // null read to "".
        aMSN = readTaString(TA_UNIT_MSN, CHARSET);
        aLogger.info("MSN: " + aMSN);
    }

    /**
     * Reads TA units SW and VER.<br/>
     * The platform is taken from the software version up to its first dot.
     */
    private void setSoftwareIdentifiers() {
        String[] sw = parseTaUnit(TA_UNIT_SW);
        aSW = sw[0];
        aSWVer = sw[1];

        aLogger.info("Software Id: " + aSW);
        aLogger.info("Software Version: " + aSWVer);

        aLogger.info("S1AndroidIdentification");
        // The platform is the text before the first dot, so "23.5.A.1" gives "23"; a version with
        // no dot gives "None".
        if (aSWVer != null && aSWVer.contains(".")) {
            aPlatform = aSWVer.substring(0, aSWVer.indexOf("."));
            aLogger.info("Software Platform: " + aPlatform);
        } else {
            aLogger.info("Software Version not valid for parsing: " + aSWVer);
            aPlatform = "None";
        }
    }

    private String[] getCDF() {
        final String[] cdf = parseTaUnit(TA_UNIT_CDF);
        return cdf;
    }

    /**
     * Reads factory fresh status.
     */
    protected void setFactoryFresh() throws IOException {
        // setSIMLockReusable compares this text with equals, so it must stay exactly "true" or
        // "false", as Boolean.toString gives.
        aIsFactoryFresh = Boolean.toString(aS1Protocol.isFactoryFresh(aChannel));
        aLogger.info("SIM Lock Factory Fresh: " + aIsFactoryFresh);
    }

    /**
     * Reads activation status.
     */
    protected void setActivated() throws IOException {
        aActivated = Boolean.toString(aS1Protocol.isActivated(aChannel));
        aLogger.info("SIM Lock Activated: " + aActivated);
    }

    /**
     * Reads SIM locked status.
     */
    protected void setSIMLocked() throws IOException {
        aSIMLockCustomized = Boolean.toString(aS1Protocol.isSIMLocked(aChannel));
        aLogger.info("SIM Lock Customized: " + aSIMLockCustomized);
    }

    /**
     * Data in certain TA units is in the form A_B, this function takes them as parameters and returns an array
     * containing strings [A,B]
     */
    private String[] parseTaUnit(int TA_UNIT) {
        String data = readTaString(TA_UNIT, CHARSET);
        String result1, result2;

        // Splits at the first underscore only: "AB_CD_EF" gives "AB" and "CD_EF". No underscore
        // gives the whole string and "", and an unread unit gives two empty strings.
        int delimiterLocation = data.indexOf(DELIM);
        if (delimiterLocation == -1) {
            return new String[] {data, ""};
        }

        result1 = data.substring(0, delimiterLocation);
        result2 = data.substring(delimiterLocation + 1, data.length());

        return new String[] {result1, result2};
    }

    /**
     * Reads a specified TA unit and returns a byte array
     */
    protected byte[] readTa(int TA_UNIT) {
        byte[] value = null;
        try {
            aLogger.info("Reading TA unit: " + TA_UNIT);
            // An IOException leaves value null, which the typed readers below turn into "" or null
            // instead of failing the identification.
            value = aS1Protocol.readTaUnit(aChannel, TA_UNIT).getUnitData();
            aLogger.info("TA unit " + TA_UNIT + ": " + taAsString(TA_UNIT, value));
        } catch (IOException e) {
            aLogger.debug("Exception when reading TA: " + e.getMessage());
            aLogger.trace(e);
        }
        return value;
    }

    /**
     * Read a String TA unit
     *
     * Some TA unit values shall be convert as String but printed out as HEX String
     */
    private String taAsString(int TAunit, byte[] value) {
        // Only affects the log line: the listed units are printed as hex, and any other unit is
        // decoded as UTF-8 text.
        switch (TAunit) {
            case TA_OSV_RESTRICTION:
            case TA_FACTORY_DATA_RESET_COUNTER:
            case TA_FACTORY_DATA_RESET_TIMESTAMP:
            case TA_UNIT_BUILD:
                return "HEX: [ " + ByteUtils.bytesToHexString(value, 0) + "]";
            default:
                return ByteUtils.bytesToString(value, CHARSET, false);
        }
    }

    /**
     * Read a String TA unit
     *
     * @param TA_UNIT unitNumber
     */
    protected String readTaString(int TA_UNIT, Charset charset) {
        byte[] value = readTa(TA_UNIT);

        if (value != null) {
            return ByteUtils.bytesToString(value, charset, true);
        } else {
            return "";
        }
    }

    /**
     * Read a String TA unit
     *
     * @param TA_UNIT unitNumber
     */
    protected String readTaString(int TA_UNIT) {
        // Same as the overload above, but decodes through the offset and length form of
        // bytesToString over the whole array, with no charset given.
        byte[] value = readTa(TA_UNIT);

        if (value != null) {
            return ByteUtils.bytesToString(value, 0, value.length, true);
        } else {
            return "";
        }
    }

    /**
     * Read an Integer TA unit
     *
     * @param TA_UNIT unitNumber
     */
    protected Integer readTaInt(int TA_UNIT) {
        // Returns null rather than a number when the unit could not be read, so callers can tell a
        // missing unit from zero.
        byte[] value = readTa(TA_UNIT);

        if (value != null) {
            return ByteUtils.bytesToInt(value, false);
        }
        return null;
    }

    /**
     * Read a long TA unit
     *
     * @param TA_UNIT unitNumber
     */
    protected Long readTaLong(int TA_UNIT) {
        byte[] value = readTa(TA_UNIT);

        if (value != null) {
            return ByteUtils.bytesToLong(value, false);
        }
        return null;
    }

    /**
     * Read a Boolean TA unit
     *
     * @param TA_UNIT unitNumber
     */
    protected Boolean readTaBool(int TA_UNIT) {
        byte[] value = readTa(TA_UNIT);

        if (value != null) {
            // Only the single byte 1 counts as true; empty data, any other single byte or a longer
            // array is false, and an unread unit gives null.
            return Arrays.equals(value, new byte[]{1});
        }
        return null;
    }

    /**
     * Triple check of SIM-lock reusability: activated, factory fresh and not SIM lock customized.
     */
    private void setSIMLockReusable() {
        // Equals is called on the three fields, so they must already be set; true, true and false
        // gives "true", and any other combination gives "false".
        if (aActivated.equals("true") && aIsFactoryFresh.equals("true") && aSIMLockCustomized.equals("false")) {
            aIsSIMLockReusable = "true";
        } else {
            aIsSIMLockReusable = "false";
        }
        aLogger.info("SIM Lock Reusable: " + aIsSIMLockReusable);
    }

    /**
     * Gets device color by looking at certificate name. Colors are Red, Brown or Black.
     *
     * @throws IOException
     */
    protected void setColor() throws IOException {
        try {
            String certName = aS1Protocol.getLoaderRootCertName(aChannel);
            // A null certificate name goes to the key hash map. A name containing "test" gives
            // Brown, and any other name gives Red.
            if (certName == null) {// it is likely a GP
                aColor = getColorUsingPubHashKey();
            } else if (certName.indexOf("test") != -1) { // Differ brown and red products
                aColor = "Brown";
            } else {
                aColor = "Red";
            }
        } catch (IOException e) {
            aLogger.debug("Failed to set color, trying to parse public hash key to get device color. Error Message: "
                    + e.getMessage());
            aLogger.trace(e);
            // If reading the certificate name fails, the hash lookup is tried instead; an
            // IOException from that lookup is not caught and leaves this method.
            aColor = getColorUsingPubHashKey();

        }

        aLogger.info("Color: " + aColor);
    }

    /**
     * Gets device color from the public key hash. Unknown hashes give no color.
     *
     * @throws IOException
     */
    private String getColorUsingPubHashKey() throws IOException {
        String pubHashKey = aS1Protocol.getPublicKeyHash(aChannel);
        // Unlisted hashes return null, so "Color" may be published as null.
        return aColorMap.get(pubHashKey);
    }

    /**
     * Gets EROM SW version
     *
     * @throws IOException
     */
    private String[] getErom() throws IOException {
        String version = aS1Protocol.getEromVersion(aChannel);
        String result1, result2;

        // Same split rule as parseTaUnit, applied to the EROM version reply instead of a TA unit.
        int delimiterLocation = version.indexOf(DELIM);
        if (delimiterLocation == -1) {
            return new String[] {version, ""};
        }

        result1 = version.substring(0, delimiterLocation);
        result2 = version.substring(delimiterLocation + 1, version.length());

        return new String[] {result1, result2};
    }

    /**
     * Reads TA unit 2021 and parses it into the DRM identifier
     */
    private void setDRM() {
        byte[] bytes = null;
        try {
            int TA_Unit = TA_UNIT_DRM;
            aLogger.info("Reading DRM TA unit: " + TA_Unit);

            // Reads the unit directly rather than through readTa, so a failure can be caught here
            // and stored as "None" instead of null.
            bytes = aS1Protocol.readTaUnit(aChannel, TA_Unit).getUnitData();
            aDRM = parseDRMByteArray(bytes);
        } catch (IOException e) {
            aLogger.info("Exception when reading DRM: " + e.getMessage());
            aLogger.trace(e);
            aDRM = "None";
        }
        aLogger.info("DRM: " + aDRM);
    }

    /**
     * Gets the rooting status using the getRootingStatus method
     */
    private void setRooted() {
        // "None" stays when the status is null or the read fails; "ROOTED" in any case gives
        // "true", and any other status gives "false".
        aRooted = "None";
        try {
            String status = aS1Protocol.getRootingStatus(aChannel);
            if (status != null) {
                aRooted = "ROOTED".equalsIgnoreCase(status) ? "true" : "false";
            }
        } catch (IOException e) {
            aLogger.info("Exception when reading Rooting status");
            aLogger.trace(e);
        }
        aLogger.info("Rooting Status: " + aRooted);
    }

    /**
     * Gets the remote lock status using the getRemoteLockStatus method
     *
     */
    private void setRemoteLock() {
        // Same pattern as setRooted: "None" on null or failure, "true" only for "LOCKED" in any
        // case, otherwise "false".
        aRemoteLock = "None";
        try {
            String status = aS1Protocol.getRemoteLockStatus(aChannel);
            if (status != null) {
                aRemoteLock = "LOCKED".equalsIgnoreCase(status) ? "true" : "false";
            }
        } catch (IOException e) {
            aLogger.info("Exception when reading Remote Lock status");
            aLogger.trace(e);
        }
        aLogger.info("Remote Lock Status: " + aRemoteLock);
    }

    /**
     * Reads the value of TA 2330
     */
    private void setRestrictOSV() {
        // An unread unit gives "", a single byte 1 gives "true", and any other content gives
        // "false".
        final Boolean bool = readTaBool(TA_OSV_RESTRICTION);
        if (bool == null) {
            aRestrictOSV = "";
        } else {
            aRestrictOSV = bool.toString();
        }
        aLogger.info("OSV restricted: " + aRestrictOSV);
    }

    private void setFDRStatus() {
        // Each value is published as decimal text, or as "" when its unit could not be read.
        final Integer fdrCount = readTaInt(TA_FACTORY_DATA_RESET_COUNTER);
        if (fdrCount == null) {
            aFDRCount = "";
        } else {
            aFDRCount = fdrCount.toString();
        }
        aLogger.info("Factory Data Reset count: " + aFDRCount);

        // Read as a long, separately from the count, so one unreadable unit leaves the other value
        // intact.
        final Long fdrTimestamp = readTaLong(TA_FACTORY_DATA_RESET_TIMESTAMP);
        if (fdrTimestamp == null) {
            aFDRTimestamp = "";
        } else {
            aFDRTimestamp = fdrTimestamp.toString();
        }
        aLogger.info("Latest Factory Data Reset: " + aFDRTimestamp);
    }

    /**
     * Reads the value of TA 10021
     */
    private void setFlashTimestamp() {
        // Kept as decoded UTF-8 text without parsing; an unreadable unit gives "".
        aFlashTimestamp = readTaString(TA_CSFLASH_TIMESTAMP, CHARSET);
        aLogger.info("Latest flash: " + aFlashTimestamp);
    }

    /**
     * Gets security state from the protocol
     */
    private void setSecurityState() {
        try {
            // The protocol already returns an Optional; a failure resets it to empty so publishing
            // later yields null.
            aSecState = aS1Protocol.getSECState(aChannel);
        } catch (IOException e) {
            aLogger.info("Exception when reading the security state from version respons");
            aLogger.trace(e);
            aSecState = Optional.empty();
        }
        aLogger.info("Security State: " + aSecState);
    }

    /**
     * Retrieves the HW Platform using the HW Platform Description Service
     */
    protected String getHWPlatform() {
        String platform = null;
        Bundle bundle = FrameworkUtil.getBundle(getClass());

        ServiceReference aHwPlatformDescriptionServiceReference =
                bundle.getBundleContext()
                .getServiceReference(HWPlatformDescriptionService.class);
        // TAC8 is tried first and the EROM id only when that gives null; without a registered
        // service, or if neither matches, the platform is null.
        if (aHwPlatformDescriptionServiceReference != null) {
            HWPlatformDescriptionService hwPlatformDescriptionService =
                    (HWPlatformDescriptionService) bundle.getBundleContext().getService(
                            aHwPlatformDescriptionServiceReference);
            platform = hwPlatformDescriptionService.decodeOnTAC(aTac8);

            if (platform == null) {
                platform = hwPlatformDescriptionService.decodeOnEROM(aEromSW);
            }
        }
        return platform;
    }

    /**
     * Retrieves the bootrom loader part of the AID
     *
     */
    protected void setLoaderAid(GenericChannel aChannel) throws IOException {
        // The parameter hides the field of the same name; readIdentifiers passes in the same
        // channel it stored.
        aLoaderAid = aS1Protocol.getLoaderAid(aChannel);
        aLogger.info("Loader AID: " + aLoaderAid);
    }

    /**
     * Retrieves the bootrom SW part of the AID
     *
     */
    protected void setSoftwareAid(GenericChannel aChannel) throws IOException {
        aSWAid = aS1Protocol.getSoftwareAid(aChannel);
        aLogger.info("SW AID: " + aSWAid);
    }

    @Override
    public String getProtocolName() {
        return S1Protocol.class.getSimpleName();
    }

    private void setBuildVariant() {
        // "USER" is the default kept when the build unit cannot be read; otherwise
        // BuildVariantUtil maps the integer.
        aBuildVariant = "USER";
        final Integer buildVarInt = readTaInt(TA_UNIT_BUILD);
        if (buildVarInt != null) {
            aBuildVariant = BuildVariantUtil.getBuildVariant(buildVarInt);
        }
        aLogger.info("Build Variant: " + buildVarInt + " -> " + aBuildVariant);
    }

    private void setXCSKeyStore() throws IOException {
        // An IOException here is not caught and propagates out of readIdentifiers.
        aXCSKeyStore = aS1Protocol.getXCSKeyStore(aChannel);
        aLogger.info("Keystore: " + aXCSKeyStore);
    }

    private void setMemoryDeviceInfo() throws IOException {
        // Stored only for getTracking, not published by setIdentifiers; an IOException propagates
        // like the key store read.
        aMemoryDeviceInfo = aS1Protocol.getMemoryDeviceInfo(aChannel);
        aLogger.info("Memory Device Info: " + aMemoryDeviceInfo);
    }
}
