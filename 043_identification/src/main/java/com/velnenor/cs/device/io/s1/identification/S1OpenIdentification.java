package com.velnenor.cs.device.io.s1.identification;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.identification.GenericIdentification;
import com.velnenor.cs.device.io.generic.identification.GenericIdentificationTracking;
import com.velnenor.cs.device.io.generic.identification.IdentificationDeviceRestarter;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.charset.StandardCharset;
import com.velnenor.cs.ma.domain.identifier.IdentifiersAndFlags;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Device identification for Sony Mobile boot loader protocol S1.
 *
 */
public class S1OpenIdentification extends GenericIdentification {

    private static LoggerInterface aLogger = LoggingHandler
            .createLogger();

    private static final Charset CHARSET = StandardCharset.UTF_8_CHARSET;

    //TA Units
    private static final int TA_UNIT_SW = 2202;

    private static final int TA_UNIT_MODEL = 2210;

    private static final int TA_UNIT_LANG = 2204;

    private static final int TA_UNIT_CDF = 2205;

    private static final int TA_UNIT_FS = 2206;

    private static final int TA_UNIT_DRM = 2021;

    private static final int TA_UNIT_ACPU = 2221;

    /**
     * Same unit number as TA_UNIT_SW, so the CCPU id and version always equal the SW total values
     * read from that unit.
     */
    private static final int TA_UNIT_CCPU = 2202; //Same as SW

    /** Separator between id and version in TA unit values. */
    protected static final String DELIM = "_";

    // Commands
    protected S1Protocol aProtocol;

    // Properties
    private String aImei; //not in TA
    private String aTac8; //not in TA
    private String aMeid; //not in TA
    private String aManCode; //not in TA
    protected String aModel;
    protected String aCDF;
    protected String aCDFVer;
    protected String aIsFactoryFresh;
    protected String aSIMLockCustomized;
    protected String aActivated;
    protected String aSW;

    protected String aSWVer;
    private GenericChannel aChannel;
    private String aIsSIMLockReusable; // keeps track of the simlock status(whether it is reusable)
    private String aLangId;
    private String aLangVer;
    private String aFSId;
    private String aFSVer;
    private String aEromSW;
    private String aEromVer;
    private String aRooted;
    private String aColor;
    private String aLoaderAid;
    private String aSWAid;
    private String aCustAid;
    private String aSinVer;
    private String aDRM;
    private String aACPUSWId;
    private String aACPUSWVer;
    private String aCCPUSWId;
    private String aCCPUSWVer;

    /** Maps public key hash to phone color. */
    private static HashMap<String, String> aColorMap = new HashMap<String, String>();

    static {
        aColorMap.put("GP",  "Black");
        aColorMap.put("HS SEMC",  "Red");
        aColorMap.put("HS TI",  "Brown");
        aColorMap.put("EMU",  "Brown");
    }

    /**
     * Instantiates a new s1 open identification.
     */
    public S1OpenIdentification() {
        // Resolves the S1 protocol service through the bundle that loaded this class, so this
        // constructor only works inside an OSGi framework.
        BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
        aProtocol = new ProtocolServiceUtility(context).getProtocolService(
                "PROTOCOL_S1", S1Protocol.class);
    }

    @Override
    public String getName() {
        return "S1OpenIdentification";
    }

    /**
     * This method includes the commands needed to read the identifiers from the phone.
     *
     * @param aChannel the a channel
     * @throws Exception the exception
     */

    @Override
    protected void readIdentifiers(IdentificationDeviceRestarter restarter,
            GenericChannel aChannel) throws Exception {

        aLogger.info("S1 identification started");

        this.aChannel = aChannel;

        // getDeviceId
        String deviceId = aProtocol.getDeviceId(this.aChannel);
        aImei = getImei(deviceId);
        aLogger.info("Imei: " + aImei);
        aTac8 = getTac8(deviceId);
        aLogger.info("Tac8: " + aTac8);
        aMeid = getMeid(deviceId);
        aLogger.info("Meid" + aMeid);
        aManCode = getManCode(deviceId);
        aLogger.info("ManCode: " + aManCode);

        // get TA
        openTA();
        aLogger.info("TA is open");
        aModel = readTaString(TA_UNIT_MODEL);

        // Unlike the other TA units, the model string is passed through getValidIdentifierValue
        // before it is stored and logged.
        aModel = getValidIdentifierValue(aModel);

        aLogger.info("Model: " + aModel);
        String[] cda = getCDA();
        aCDF = cda[0];
        aCDFVer = cda[1];
        aLogger.info("CDA Id: " + aCDF);
        aLogger.info("CDA Version: " + aCDFVer);
        // Runs before the language and file system reads; subclasses may override this together
        // with getCDA and getS1Statistics.
        readSoftwareIdentifiers();

        String[] lang = parseTaUnit(TA_UNIT_LANG);
        aLangId = lang[0];
        aLangVer = lang[1];
        aLogger.info("Language Id: " + aLangId);
        aLogger.info("Language Version: " + aLangVer);

        String[] fileSystem = parseTaUnit(TA_UNIT_FS);
        aFSId = fileSystem[0];
        aFSVer = fileSystem[1];
        aLogger.info("FileSystem Id: " + aFSId);
        aLogger.info("FileSystem Version: " + aFSVer);

        String[] erom = getErom();
        aEromSW = erom[0];
        aEromVer = erom[1];
        aLogger.info("EROM SW: " + aEromSW);
        aLogger.info("EROM Version: " + aEromVer);

        setRooted();
        aLogger.info("aRooted: " + aRooted);
        aColor = getColor();
        aLogger.info("Color: " + aColor);
        aLoaderAid = aProtocol.getLoaderAid(this.aChannel);
        aLogger.info("LoaderAID: " + aLoaderAid);
        aSWAid =  aProtocol.getSoftwareAid(this.aChannel);
        aLogger.info("SWAid: " + aSWAid);
        aCustAid = aProtocol.getCustomizationAid(this.aChannel);
        aLogger.info("CustAID: " + aCustAid);
        aSinVer = aProtocol.getSinVersion(this.aChannel);
        aLogger.info("SIN Version: " + aSinVer);
        aDRM = getDRM();
        aLogger.info("DRM: " + aDRM);

        setFactoryFresh();
        aLogger.info("FactoryFresh: " + aIsFactoryFresh);
        setSIMLocked();
        aLogger.info("SIMLocked: " + aSIMLockCustomized);
        setActivated();
        aLogger.info("Activated: " + aActivated);
        // Depends on the three values read above
        setSIMLockReusable();
        aLogger.info("SIMLockReusable: " + aIsSIMLockReusable);

        aLogger.info("Closing TA...");
        // Not reached if an earlier step throws, for example getErom or getColorUsingPubHashKey;
        // abortIdentification then closes the whole channel instead.
        aProtocol.closeTa(this.aChannel);

        aLogger.info("S1 identification finished");
    }

    /**
     * Method to set all the identifiers when the identification is finished.
     */
    @Override
    protected void setIdentifiers() {
        setIdentifier("IMEI", aImei);
        setIdentifier("TAC8", aTac8);
        setIdentifier("MEID", aMeid);
        setIdentifier("ManufacturerCode", aManCode);
        setIdentifier("Model", aModel);
        setIdentifier("BootSWId", aEromSW);
        setIdentifier("BootSWVer", aEromVer);
        setIdentifier("DRMKEY", aDRM);
        setIdentifier("FactoryFresh", aIsFactoryFresh);
        setIdentifier("SIMLockReusable", aIsSIMLockReusable);
        setIdentifier("SIMLockCustomized", aSIMLockCustomized);
        setIdentifier("Activated", aActivated);
        setIdentifier("FSId", aFSId);
        setIdentifier("FSVer", aFSVer);
        setIdentifier("Rooted", aRooted);
        setIdentifier("Color", aColor);
        setIdentifier("Loader_AID", aLoaderAid);
        setIdentifier("Cust_AID", aCustAid);
        setIdentifier("SW_AID", aSWAid);
        // The same CDA values are published under both the CDA and CDF keys.
        setIdentifier("CDA", aCDF);
        setIdentifier("CDAVer", aCDFVer);
        setIdentifier("CDFId", aCDF);
        setIdentifier("CDFVer", aCDFVer);
        setSoftwareIdentifiers();
        setIdentifier("SIN_VER", aSinVer);
        setIdentifier("LangSW", aLangId);
        setIdentifier("LangVer", aLangVer);
        setIdentifier("HWPlatform", "HW_PLATFORM_S1_OPEN");
    }


    /**
     * Method that is used for getting all tracking information about the phone.
     */
    @Override
    protected GenericIdentificationTracking getTracking() {
        return getS1Tracking();
    }


    /**
     * Gets the s1 tracking.
     *
     * @return the s1 tracking
     */
    protected GenericIdentificationTracking getS1Tracking() {
        // To be overriden in subclasses
        // S1 Open
        return new GenericIdentificationTracking(aImei, aModel, null, aACPUSWId,
                aACPUSWVer, aCDF, aCDFVer, null, null);
    }


    /**
     * Gets the CDA.
     *
     * @return the CDA
     * @throws IOException Signals that an I/O exception has occurred.
     */
    protected String[] getCDA() throws IOException {

        return parseTaUnit(TA_UNIT_CDF);
    }


    /**
     * Read software identifiers.
     *
     * @throws IOException Signals that an I/O exception has occurred.
     */
    protected void readSoftwareIdentifiers() throws IOException {

        aLogger.info("S1 Open override SW identifiers:");
        String[] acpu = parseTaUnit(TA_UNIT_ACPU);
        aACPUSWId = acpu[0];
        aACPUSWVer = acpu[1];
        aLogger.info("ACPUSW: " + aACPUSWId);
        aLogger.info("ACPUSWVer: " + aACPUSWVer);

        String[] ccpu = parseTaUnit(TA_UNIT_CCPU);
        aCCPUSWId = ccpu[0];
        aCCPUSWVer = ccpu[1];
        aLogger.info("CCPUSW: " + aCCPUSWId);
        aLogger.info("CCPUSWVer: " + aCCPUSWVer);
    }


    /**
     * Gets the sW total.
     *
     * @return the sW total
     * @throws IOException Signals that an I/O exception has occurred.
     */
    protected String[] getSWTotal() throws IOException {

        return parseTaUnit(TA_UNIT_SW);
    }


    /**
     * Sets the software identifiers.
     */
    protected void setSoftwareIdentifiers() {
        setIdentifier("ACPUSWId", aACPUSWId);
        setIdentifier("ACPUSWVer", aACPUSWVer);
        setIdentifier("CCPUSWId", aCCPUSWId);
        setIdentifier("CCPUSWVer", aCCPUSWVer);
        // SoftwareRev reuses the ACPU software version.
        setIdentifier("SoftwareRev", aACPUSWVer);
    }


    /**
     * Protocol S1 Open command
     * Open TA.
     *
     * @throws IOException Signals that an I/O exception has occurred.
     */
    protected void openTA() throws IOException {

        aProtocol.openTa(aChannel, 2);
    }


    /**
     * Check Factory Fresh.
     *
     * @throws IOException Signals that an I/O exception has occurred.
     */
    protected void setFactoryFresh() throws IOException {
        boolean b = false;

        try {
            aLogger.info("SIMLockIntact for Open, calling legacy method");
            b =  aProtocol.legacyIsFactoryFresh(aChannel);
        } catch (IOException e) {
            aLogger.info("Exception when reading FactoryFresh: " + e);
        }
        aIsFactoryFresh = Boolean.valueOf(b).toString();
    }


    /**
     * Check Activated.
     *
     * @throws IOException Signals that an I/O exception has occurred.
     */
    protected void setActivated() throws IOException {
        boolean b = false;

        try {
            aLogger.info("Activated for Open, calling legacy method");
            b =  aProtocol.legacyIsActivated(aChannel);
        } catch (IOException e) {
            aLogger.info("Exception when reading Activated: " + e);
        }
        aActivated = Boolean.valueOf(b).toString();
    }


    /**
     * Check SIM Lock.
     *
     * @throws IOException Signals that an I/O exception has occurred.
     */
    protected void setSIMLocked() throws IOException {

        // Starts as true so that a failed read reports the device as SIM-locked.
        boolean b = true;

        try {
            aLogger.info("SIMLocked for Open, calling legacy method");
            b =  aProtocol.legacyIsSIMLocked(aChannel);
        } catch (IOException e) {
            aLogger.info("Exception when reading Simlock: " + e);
        }
        aSIMLockCustomized = Boolean.valueOf(b).toString();
    }


    /**
     * Read TA unit.
     *
     * @param unitid the unitid
     * @return the string[]
     * @throws IOException Signals that an I/O exception has occurred.
     */
    protected String[] parseTaUnit(int unitid) throws IOException {

        String id;
        String s = readTaString(unitid);

        int index;
        // Splits at the first "_" only, so "ABC_1_2" gives id "ABC" and version "1_2". An empty or
        // unreadable unit gives {"", ""}, since readTaString returns "" on failure.
        index = s.indexOf(DELIM);
        if (index == -1) {
            // Delimiter not found, return all as id.
            return new String[]{s, ""};
        }

        id = s.substring(0, index);
        String value = s.substring(index + 1, s.length());

        return new String[]{id, value};
    }


    /**
     * Open Ta Read.
     *
     * @param unitId the unit id
     * @return the string
     */
    protected String readTaString(int unitId) {

        // Any IOException from the unit read is logged and swallowed, so callers always get a
        // non-null string, "" when the read failed.
        String returnV = "";
        byte[] bytes;

        try {
            aLogger.info("Reading TA Unit: " + unitId);
            bytes = (aProtocol.readTaUnit(aChannel, unitId)).getUnitData();
            returnV = ByteUtils.bytesToString(bytes, CHARSET, true);
        } catch (IOException e) {
            aLogger.info("Exception when reading TA: " + e.getMessage());
        }
        return returnV;
    }


    /**
     * Sets the sim lock reusable.
     */
    private void setSIMLockReusable() {

        // Compares the strings written by setFactoryFresh, setSIMLocked and setActivated, so all
        // three must run first or this throws a NullPointerException on aActivated or
        // aIsFactoryFresh. Reusable only when activated, factory fresh and not SIM-locked, e.g.
        // "true", "true", "false" gives "true"; any failed read yields "false".
        if (aActivated.equals("true") && aIsFactoryFresh.equals("true")
                && aSIMLockCustomized.equals("false")) {
            aIsSIMLockReusable = "true";
        } else {
            aIsSIMLockReusable = "false";
        }
    }


    /**
     * Retrieve color of phone.
     *
     * @return the color
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private String getColor() throws IOException {
        // Black: GP
        // RED: HS SEMC
        // Brown: HS TI

        String color;
        String loaderName;

        try {
            loaderName = aProtocol.getLoaderRootCertName(aChannel);
            if (loaderName == null) { // No response
                return getColorUsingPubHashKey();
            }
        } catch (IOException e) {
            return getColorUsingPubHashKey();
        }

        // Any returned root certificate name maps to Red or Brown, so the public key hash lookup
        // runs only when the name is null or the read throws.
        if (loaderName.indexOf("test") == -1) { // Response but without 'test' keyword
            color = "Red";  // HS SEMC
        } else {
            color = "Brown";  // HS TI
        }
        return color;
    }


    /**
     * Retrieve public key has from the phone and read color from LUT.
     *
     * @return the color using pub hash key
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private String getColorUsingPubHashKey()
            throws IOException {

        String hash = aProtocol.getPublicKeyHash(aChannel);
        // Returns null when the hash is not one of the four keys in aColorMap; an IOException from
        // getPublicKeyHash propagates and ends identification.
        return aColorMap.get(hash);
    }


    /**
     * Retrieve EROM.
     *
     * @return the erom
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private String[] getErom() throws IOException {

        // Unlike parseTaUnit, an IOException here propagates out of readIdentifiers, and the
        // result is split at the first "_" in the same way.
        String s = aProtocol.getEromVersion(aChannel);

        String sw;
        String ver;

        int index;
        index = s.indexOf(DELIM);
        if (index == -1) {
            // Delimiter not found, return all as sw.
            return new String[]{s, ""};
        }

        sw = s.substring(0, index);
        ver = s.substring(index + 1, s.length());

        return new String[]{sw, ver};
    }


    /**
     * Fetch DRM.
     *
     * @return the dRM
     */
    private String getDRM() {
        String returnV;
        byte[] bytes;

        try {
            bytes = (aProtocol.readTaUnit(aChannel, TA_UNIT_DRM)).getUnitData();
            returnV = parseDRMByteArray(bytes);
        } catch (IOException e) {
            aLogger.info("Exception when reading DRM: " + e.getMessage());
            // The DRM identifier falls back to "None" on a read failure rather than to "".
            returnV = "None";
        }
        return returnV;
    }


    /**
     * Method to read rooting status.
     */
    private void setRooted() {

        String rootingStatus;
        try {
            rootingStatus = aProtocol.getRootingStatus(aChannel);
            if (rootingStatus == null) {
                aRooted = "None";
            } else {
                // Only a case-insensitive "ROOTED" counts as rooted; null or an IOException gives
                // "None", so Rooted takes one of three values.
                aRooted = "ROOTED".equalsIgnoreCase(rootingStatus) ? "true" : "false";
            }
        } catch (IOException e) {
            aLogger.info("Exception when reading RootingStatus");
            aRooted = "None";
        }
    }


    @Override
    protected void abortIdentification() throws IOException {
        // readIdentifiers sets aChannel, so it is null if identification is aborted before that
        // point and there is nothing to close.
        if (aChannel != null) {
            aChannel.close();
        }
    }


    @Override
    public String getProtocolName() {
        return S1Protocol.class.getSimpleName();
    }

    @Override
    public IdentifiersAndFlags readPlatformSpecificIdentifiers(String pHwPlatform) {
        // S1 reads no platform specific identifiers.
        return new IdentifiersAndFlags();
    }
}
