/*
 * Identifies a device over the FxTool protocol: readIdentifiers gathers values from the device
 * into string fields, setIdentifiers publishes them under fixed identifier names, and getTracking
 * passes a subset on. The protocol service is resolved from the OSGi registry in the constructor.
 * The FxToolChannel taken at the start of readIdentifiers is shared by every reader and by
 * readPlatformSpecificIdentifiers. Reads that go straight to the protocol come first, TA unit
 * reads sit between openTa and closeTa, and the memory configuration and the SIM lock reusability
 * calculation follow. Most readers catch IOException and leave their field null or empty, so one
 * missing value doesn't stop identification.
 */
package com.velnenor.cs.device.io.fxtool.identification;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.memory.api.MemoryConfiguration;
import com.velnenor.cs.device.io.fxtool.memory.api.MemoryConfigurationFactory;
import com.velnenor.cs.device.io.generic.identification.BuildVariantUtil;
import com.velnenor.cs.device.io.generic.identification.GenericIdentification;
import com.velnenor.cs.device.io.generic.identification.GenericIdentificationTracking;
import com.velnenor.cs.device.io.generic.identification.IdentificationDeviceRestarter;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.PlatformIdentificationException;
import com.velnenor.cs.device.io.generic.servicelogic.PlatformIdentificator;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.charset.StandardCharset;
import com.velnenor.cs.ma.client.api.fxtool.FxToolSession;
import com.velnenor.cs.ma.domain.identifier.IdentifiersAndFlags;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * FxTool based device identification. Will read information related to the FxTool protocol.
 **/
public class FxToolIdentification extends GenericIdentification {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final Charset CHARSET = StandardCharset.UTF_8_CHARSET;

    /**
     * Numbers of the TA units read below, passed unchanged to readTaUnit; each reader uses one of
     * them, except readFDRStatus, which uses two.
     */
    private static final int TA_UNIT_SW = 2202;
    private static final int TA_UNIT_BUILD = 2209;
    private static final int TA_UNIT_MODEL = 2210;
    private static final int TA_UNIT_MSN = 4900;
    private static final int TA_UNIT_CDF = 2205;
    private static final int TA_UNIT_DRM = 2021;
    private static final int TA_OSV_RESTRICTION = 2330;
    private static final int TA_FACTORY_DATA_RESET_COUNTER = 10011;
    private static final int TA_FACTORY_DATA_RESET_TIMESTAMP = 10012;
    private static final int TA_CSFLASH_TIMESTAMP = 10021;
    private static final int TA_NFC_FIRMWARE = 4969;
    private static final int TA_ANDROID_VERSION = 10026;
    private static final int TA_SW_VARIANT = 2801;
    private static final int TA_UNIT_HOME_CALIBRATION = 2494;


    /**
     * Resolved once in the constructor and used by every reader to query the device over aChannel.
     */
    protected FxToolProtocol aFxToolProtocol;

    /**
     * Set at the start of readIdentifiers, so it stays null until then; abortIdentification and
     * readPlatformSpecificIdentifiers use it afterwards.
     */
    protected FxToolChannel aChannel;

    /**
     * Separates id from version in TA string units; parseTaUnit splits only at its first
     * occurrence.
     */
    private static final String DELIM = "_";

    /**
     * Identifier values are held as strings and stay null when their read fails or finds nothing;
     * setIdentifiers publishes them as they are.
     */
    private String aImei;

    private String aTac8;

    private String aSecondImei;

    private String aSecondTac8;

    private String aSecondMeid;

    private String aSecondManCode;

    protected String aModel;

    protected String aMSN;

    private String aCDF;

    private String aCDFVer;

    /**
     * These states hold the strings "true" or "false" from Boolean.toString, which
     * calculateSIMLockReusable compares by string equality.
     */
    protected String aIsFactoryFresh;

    protected String aSIMLockCustomized;

    protected String aActivated;

    private String aIsSIMLockReusable;

    protected String aSW;

    protected String aSWVer;

    private String aBootLoaderId;

    private String aBootLoaderVer;

    private String aXflVer;

    private String aRestrictOSV;

    private String aRooted;

    private String aRootable;

    private String aSecState;

    private String aDRM;

    private String aPlatform;
    
    private String aFDRCount;
    
    private String aFDRTimestamp;
    
    private String aFlashTimestamp;
    
    private String aBuildVariant;

    private String aMemoryDeviceInfo;
    
    private String aBatteryLevel;

    private String aNFCFirmware;
    
    private String aAndroidVersion;

    private String aHumanReadableFlashMemorySize;

    private String aSwVariant;
    
    private String aHomeCalibration;

    /**
     * Constructor.
     */
    public FxToolIdentification() {
        // Resolves the protocol service at construction time, so an instance can only be created
        // by code loaded in a running OSGi bundle.
        final BundleContext vBundleContext = FrameworkUtil.getBundle( getClass() ).getBundleContext();
        final ProtocolServiceUtility vUtility = new ProtocolServiceUtility(vBundleContext);
        aFxToolProtocol = vUtility.getProtocolService("PROTOCOL_FXTOOL",
                FxToolProtocol.class);
    }

    @Override
    public String getName() {
        return "FxToolIdentification";
    }

    @Override
    protected void readIdentifiers(final IdentificationDeviceRestarter pIdDevRestarter,
            final GenericChannel pChannel) throws Exception {

        aLogger.info("FxTool identification started");

        // Narrows the generic channel to the FxTool sub-channel and keeps it in a field, because
        // every private reader uses aChannel instead of a parameter.
        aChannel = pChannel.getSubChannel(FxToolChannel.class);

        // These queries go straight to the protocol and run before the TA session is opened.
        readPhoneId();
        readBootLoader();
        readXflVersion();
        readRootingStatus();
        readSecurityState();
        readBatteryLevel();
        // Opens the TA session, passing the argument 2 as it stands; every readTa call below
        // depends on this session being open.
        aFxToolProtocol.openTa(aChannel, 2);

        aLogger.info("TA is open");

        readModel();
        readMSN();
        readCDF();
        readSoftwareIdentifiers();
        readRestrictOSV();
        readDRM();
        readFactoryFresh();
        readSIMLocked();
        readActivated();
        readFDRStatus();
        readFlashTimestamp();
        readBuildVariant();
        readNFCFirmware();
        readAndroidVersion();
        readSwVariant();
        readHomeCalibration();
        aLogger.info("Closing TA...");
        // Reached only when every reader above returns normally; an exception from
        // readFactoryFresh, readSIMLocked, readActivated or readNFCFirmware leaves readIdentifiers
        // before this call.
        aFxToolProtocol.closeTa(aChannel);

        // The memory configuration is read through the channel after the TA session has been
        // closed.
        readMemoryConfiguration();

        // Has to run last, because it combines aActivated, aIsFactoryFresh, aSIMLockCustomized and
        // aRootable, which the readers above set.
        calculateSIMLockReusable();
        aLogger.info("FXT identification finished");
    }

    @Override
    protected void setIdentifiers() {
        // Meant to run after readIdentifiers; any value whose read failed is still null here and
        // is passed on as null.
        setIdentifier("IMEI", aImei);
        setIdentifier("TAC", aTac8);
        setIdentifier("SecondIMEI", aSecondImei);
        setIdentifier("SecondTAC", aSecondTac8);
        setIdentifier("Model", aModel);
        setIdentifier("MSN", aMSN);
        setIdentifier("BootSWId", aBootLoaderId);
        setIdentifier("BootSWVer", aBootLoaderVer);
        setIdentifier("XflVer", aXflVer);
        setIdentifier("DRMKEY", aDRM);
        setIdentifier("FactoryFresh", aIsFactoryFresh);
        setIdentifier("SIMLockReusable", aIsSIMLockReusable);
        setIdentifier("SIMLockCustomized", aSIMLockCustomized);
        setIdentifier("Activated", aActivated);
        setIdentifier("SecurityState", aSecState);
        setIdentifier("Rooted", aRooted);
        setIdentifier("Rootable", aRootable);
        setIdentifier("RestrictOSV", aRestrictOSV);
        setIdentifier("FDRCount", aFDRCount);
        setIdentifier("FDRLatest", aFDRTimestamp);
        setIdentifier("FlashTimestamp", aFlashTimestamp);
        setIdentifier("CDFId", aCDF);
        setIdentifier("CDFVer", aCDFVer);
        setIdentifier("AppSWId", aSW);
        setIdentifier("AppSWVer", aSWVer);
        setIdentifier("Platform", aPlatform);
        setIdentifier("BuildVariant", aBuildVariant);
        setIdentifier("NFCFirmware", aNFCFirmware);
        setIdentifier("AndroidVersion", aAndroidVersion);
        setIdentifier("SWVariant", aSwVariant);
        setIdentifier("HomeCalibration", aHomeCalibration);
        setIdentifier("FlashMemorySize", aHumanReadableFlashMemorySize);
    }

    @Override
    public IdentifiersAndFlags readPlatformSpecificIdentifiers( final String pHwPlatform )
            throws PlatformIdentificationException, IOException {
        aLogger.debug("Getting platform specific identifiers");

        IdentifiersAndFlags vIdentifiersAndFlags = new IdentifiersAndFlags();

        // A null platform returns an empty result and skips the service lookup.
        if (pHwPlatform == null) {
            aLogger.warn("HWPlatform not set. Not possible to get platform specific identifiers.");
            return vIdentifiersAndFlags;
        }

        final BundleContext vBundleContext = FrameworkUtil.getBundle( getClass() ).getBundleContext();
        final ServiceLogicUtility vServiceLogicUtility = new ServiceLogicUtility(vBundleContext);
        final Optional<PlatformIdentificator> vIdentificator =
            vServiceLogicUtility.getPlatformIdentificator( pHwPlatform );

        if ( vIdentificator.isPresent() )
        {
            // Hands over the channel saved by readIdentifiers, so this method is meant to run
            // after identification has started.
            vIdentifiersAndFlags = vIdentificator.get().getIdentifiersAndFlags(aChannel);
        }
        else {
            aLogger.debug("No platform specific identifier present, no platform specific identifiers will be read");
        }

        return vIdentifiersAndFlags;
    }

    @Override
    protected GenericIdentificationTracking getTracking() {
        // Passes on only a subset of the identifiers, together with the memory device info and
        // battery level, which setIdentifiers does not publish.
        return new GenericIdentificationTracking(aImei, aModel, aMSN, aSW, aSWVer, aCDF, aCDFVer, aMemoryDeviceInfo, aBatteryLevel);
    }

    @Override
    protected void abortIdentification() throws IOException {
        // The channel exists only once readIdentifiers has started, so an abort before that point
        // does nothing.
        if (aChannel != null) {
            aChannel.close();
        }
    }

    @Override
    public String getProtocolName() {
        return FxToolProtocol.class.getSimpleName();
    }

    /**
     * Read SW identifiers
     */
    private void readSoftwareIdentifiers() {

        // Splits the unit at its first "_": for example, "1234-5678_52.1.A.0.20" gives the id
        // "1234-5678" and the version "52.1.A.0.20".
        String[] vSWTotal = parseTaUnit(TA_UNIT_SW);
        aSW = vSWTotal[0];
        aSWVer = vSWTotal[1];

        aLogger.info("Software Id: " + aSW);
        aLogger.info("Software Version: " + aSWVer);

        // Determine platform major software version
        aLogger.info("FxToolAndroidIdentification");
        // The platform is the part of the version before its first dot: "52.1.A.0.20" gives "52".
        // A null version, or one without a dot, gives "None".
        if (aSWVer != null && aSWVer.contains(".")) {
            aPlatform = aSWVer.substring(0,aSWVer.indexOf("."));

        }
        else
        {
            aLogger.info("Software Version not valid for parsing: " + aSWVer);
            aPlatform = "None";
        }

        aLogger.info("Software Platform: " + aPlatform);
    }

    /**
     * Read factory state from phone
     */
    private void readFactoryFresh() throws IOException {
        // This reader and the two after it throw IOException instead of catching it, so a failed
        // query ends identification while the TA session is still open.
        boolean vIsFactoryFresh = aFxToolProtocol.isFactoryFresh(aChannel);
        aIsFactoryFresh = Boolean.toString(vIsFactoryFresh);
        aLogger.info("SIM Lock Factory Fresh: " + aIsFactoryFresh);
    }

    /**
     * Read activation state from phone
     */
    private void readActivated() throws IOException {
        boolean vIsActivated = aFxToolProtocol.isActivated(aChannel);
        aActivated = Boolean.toString(vIsActivated);
        aLogger.info("SIM Lock Activated: " + aActivated);
    }

    /**
     * Read SIM locked state from phone
     */
    private void readSIMLocked() throws IOException {
        boolean vIsSIMLocked = aFxToolProtocol.isSIMLocked(aChannel);
        aSIMLockCustomized = Boolean.toString(vIsSIMLocked);
        aLogger.info("SIM Lock Customized: " + aSIMLockCustomized);
    }

    /**
     * Calculates SIMLock reusability
     */
    private void calculateSIMLockReusable() {
        // Reusable only for exactly activated "true", factory fresh "true", customized "false" and
        // rootable "true"; any other combination, or any null value, gives "false".
        if ("true".equals(aActivated) && "true".equals(aIsFactoryFresh)
                && "false".equals(aSIMLockCustomized) && "true".equals(aRootable)) {
            aIsSIMLockReusable = "true";
        } else {
            aIsSIMLockReusable = "false";
        }
        
        aLogger.info("SIM Lock Reusable: " + aIsSIMLockReusable);        
    }

    /**
     * Reads phone-id and stores the IMEI/MEID if successful
     */
    private void readPhoneId() {

        try {
            // Set IMEIs based on the phone-id, if present.
            aFxToolProtocol.getPhoneId( aChannel ).ifPresent( pPhoneId -> {
                aLogger.debug("Setting IMEI/MEID based on Phone-id: " + pPhoneId);

                // Accepts one or two comma-separated entries, each made of four arbitrary
                // characters, a colon and exactly 14 hex digits. For "ABCD:01234567890123", group
                // 1 is "01234567890123" and group 2 is null. A string that doesn't match leaves
                // all IMEI fields unset.
                Pattern vPhoneIdRegEx = Pattern.compile("^.{4}:([0-9A-Fa-f]{14})(?:,.{4}:([0-9A-Fa-f]{14}))?$");
                Matcher vMatcher = vPhoneIdRegEx.matcher(pPhoneId);

                if (vMatcher.matches()) {
                    setPhoneIds(vMatcher.group(1),vMatcher.group(2));
                }
            });
        } catch (IOException pEx) {
            aLogger.debug("Exception when reading Phone-id: "+pEx.getMessage());
            aLogger.trace(pEx);
        }

        aLogger.info("IMEI: " + aImei);
        aLogger.info("TAC8: " + aTac8);
        aLogger.info("Second IMEI: " + aSecondImei);
        aLogger.info("Second TAC8: " + aSecondTac8);
        aLogger.info("Second MEID: " + aSecondMeid);
        aLogger.info("Second Manufacturer Code: " + aSecondManCode);
    }

    /**
     * Sets the Phone IDs based on output from phone
     *
     * @param vFirstId First ID returned from phone
     * @param vSecondId Second ID returned from phone (if present)
     */
    private void setPhoneIds(String vFirstId, String vSecondId) {
        aImei=getImei(vFirstId);
        if (aImei == null) {
            aImei = getImei(vSecondId);
        } else {
            aSecondImei=getImei(vSecondId);
            aSecondTac8=getTac8(aSecondImei);
        }
        aTac8=getTac8(aImei);
    }

    /**
     * Reads bootloader information and stores the ID and Ver if successful
     */
    private void readBootLoader() {

        try {
            // Set BootLoaderId/Ver based on version-bootloader, if present.
            aFxToolProtocol.getBootLoaderVersion( aChannel ).ifPresent( pBootLoaderVersion -> {
                aLogger.debug("Setting BootLoaderId/Ver based on version-bootloader: "+pBootLoaderVersion);
                
                // Takes four digits, a dash and four digits as the id, then a space or underscore,
                // then everything left as the version. "1234-5678_S1_Boot" gives the id
                // "1234-5678" and the version "S1_Boot". Strings that don't match leave both
                // values null.
                Pattern vSpaceIdRegEx = Pattern.compile("^([0-9]{4}-[0-9]{4})( |_)(.*)$");
                Matcher vMatcher = vSpaceIdRegEx.matcher(pBootLoaderVersion);
        
                if (vMatcher.matches()) {
                    aBootLoaderId=vMatcher.group(1);
                    aBootLoaderVer=vMatcher.group(3);
                }    
            });
        } catch (IOException pEx) {
            aLogger.debug("Exception when reading version-bootloader: "+pEx.getMessage());
            aLogger.trace(pEx);
        }

        aLogger.info("BootLoaderId: " + aBootLoaderId);
        aLogger.info("BootLoaderVer: " + aBootLoaderVer);
    }

    /**
     * Reads XFL version
     */
    private void readXflVersion() {

        try {
            
            // Set Xfl based on LOADER_VERSION, if present.
            aFxToolProtocol.getLoaderVersion( aChannel ).ifPresent( pLoaderVersion -> {
                aLogger.debug("Setting XFL Ver based on LOADER_VERSION: "+pLoaderVersion);
                // The loader version is stored exactly as the device reports it.
                aXflVer=pLoaderVersion;
            });
        } catch (IOException pEx) {
            aLogger.debug("Exception when reading LOADER_VERSION: "+pEx.getMessage());
            aLogger.trace(pEx);
        }

        aLogger.info("XflVer: " + aXflVer);
    }

    /**
     * Read DRM key from TA
     */
    private void readDRM() {
        int vUnit = TA_UNIT_DRM;

        aLogger.info("Reading DRM TA unit: " + vUnit);
        // readTa returns null if the unit can't be read, and that null is passed on to the parser.
        byte[] vUnitData = readTa(vUnit);
        aDRM = parseDRMByteArray(vUnitData);

        aLogger.info("DRM: " + aDRM);
    }

    /**
     * Read rooted status from phone
     */
    private void readRootingStatus () {

        try {
            // Defaults apply when the device reports no rooting status. A reported status other
            // than ROOTABLE or ROOTED sets both values to "false".
            aRootable = "true";
            aRooted = "false";
            aFxToolProtocol.getRootingStatus( aChannel ).ifPresentOrElse(pRootingStatus -> {
                aLogger.debug("Setting rootable and rooted based on Rooting-status: "+pRootingStatus);
                aRootable = FxToolSession.RootingStatus.ROOTABLE.equals(pRootingStatus)?"true":"false";
                aRooted = FxToolSession.RootingStatus.ROOTED.equals(pRootingStatus)?"true":"false";
            },()->{
                aLogger.debug("Rooting-Status not present in the device. Maybe a legacy device, assuming rootable and not rooted.");
            });
        } catch (IOException pEx) {
            
            aLogger.debug("Exception when reading Rooting-status, assuming that the device is not rootable just to be sure.");
            // A failed query makes the device count as not rootable, which also makes
            // calculateSIMLockReusable give "false"; aRooted keeps its default "false".
            aRootable="false";
            aLogger.trace(pEx);
        }

        aLogger.info("Rootable: " +aRootable);
        aLogger.info("Rooted: " + aRooted);
    }

    /**
     * Read OSV Checks TA Unit 2330
     */
    private void readRestrictOSV() {
        // True only for a unit that is exactly one byte equal to 0x01; any other content is false,
        // and an unread unit leaves aRestrictOSV null.
        final Boolean vRestrictOSV = readTaBool(TA_OSV_RESTRICTION);

        if (vRestrictOSV != null) {
            aRestrictOSV = vRestrictOSV.toString();
        }

        aLogger.info("OSV restricted: " + aRestrictOSV);
    }

    /**
     * Read Factory Data Reset info
     *
     */
    private void readFDRStatus() {
        // The counter and the timestamp are read independently, so either can stay null while the
        // other is set.
        final Integer vFDRCount = readTaInt(TA_FACTORY_DATA_RESET_COUNTER);

        if (vFDRCount != null) {
            aFDRCount = vFDRCount.toString();
        }

        aLogger.info("Factory Data Reset count: " + aFDRCount);

        final Long vFDRTimestamp = readTaLong(TA_FACTORY_DATA_RESET_TIMESTAMP);

        if (vFDRTimestamp != null) {
            aFDRTimestamp = vFDRTimestamp.toString();
        }

        aLogger.info("Latest Factory Data Reset: " + aFDRTimestamp);
    }

    /**
     * Read latest flash timestamp
     *
     */
    private void readFlashTimestamp() {
        // readTaString gives an empty string instead of null when the unit can't be read.
        aFlashTimestamp = readTaString(TA_CSFLASH_TIMESTAMP, CHARSET);

        aLogger.info("Latest flash: " + aFlashTimestamp);
    }

    /**
     * Read bootloader security state from phone
     */
    private void readSecurityState() {
        try {
            // Set SecState based on Security-state, if present.
            aFxToolProtocol.getSecurityState( aChannel ).ifPresent( pSecState -> {
                aLogger.debug("Setting SecState based on Security-state: "+pSecState);
                aSecState=pSecState;
            });

        } catch (IOException pEx) {
            aLogger.debug("Exception when reading the security state");
            aLogger.trace(pEx);

        }

        aLogger.info("SecState: " + aSecState);
    }

    /**
     * Read battery level from phone
     */
    private void readBatteryLevel() throws IOException{
      // Unlike most reads, a failure here throws out of readIdentifiers before the TA session is
      // opened; the false argument is passed as it stands.
      aBatteryLevel = aFxToolProtocol.getBatteryLevel( aChannel , false);
      aLogger.info("Battery: " + aBatteryLevel);
    }

    /**
     * Read Build Variant Info
     */
    private void readBuildVariant() {
        // Falls back to "USER" when the unit can't be read; otherwise BuildVariantUtil maps the
        // integer to a name.
        aBuildVariant = "USER";
        final Integer vBuildVariant = readTaInt(TA_UNIT_BUILD);

        if (vBuildVariant != null) {
            aBuildVariant = BuildVariantUtil.getBuildVariant(vBuildVariant);
        }

        aLogger.info("Build Variant: " + vBuildVariant + " -> " + aBuildVariant);
    }

    /**
     * Read model
     */
    private void readModel() {
        aModel = readTaString(TA_UNIT_MODEL, CHARSET);
        // The raw string, which is empty if the read failed, is filtered through the base class's
        // getValidIdentifierValue before it is stored.
        aModel = getValidIdentifierValue(aModel);
        aLogger.info("Model: " + aModel);
    }

    /**
     * Reads MSN from TA unit 4900
     */
    private void readMSN() {
        // Stored as read, so a failed read leaves an empty string rather than null.
        aMSN = readTaString(TA_UNIT_MSN, CHARSET);
        aLogger.info("MSN: " + aMSN);
    }

    /**
     * Read CDF info
     */
    private void readCDF() {
        String[] vCDFTotal = parseTaUnit(TA_UNIT_CDF);
        aCDF = vCDFTotal[0];
        aCDFVer = vCDFTotal[1];

        aLogger.info("CDF Id: " + aCDF);
        aLogger.info("CDF Version: " + aCDFVer);
    }

    /**
     * Reads NFC Firmware version: If NFC Firmware exists on the phone (TA unit
     * 4969), retrieve and concatenate the bytes.
     * Data is expected as a byte array of 4 bytes from TA unit.
     *
     */
    private void readNFCFirmware() throws IllegalStateException{
        final int expectedBytes = 4;
        byte[] vUnitData = readTa(TA_NFC_FIRMWARE);
        // A missing or empty unit leaves aNFCFirmware null. A unit of any length other than four
        // bytes throws an IllegalStateException, which propagates out of readIdentifiers before
        // closeTa is reached.
        if ((vUnitData != null) && (vUnitData.length > 0)) {
            if (vUnitData.length != expectedBytes) {
                String vByteWarningMessage = "Number of bytes in MiscTA " + vUnitData.length
                    + " and expected " + expectedBytes + ". Bytes: "
                    + ByteUtils.bytesToHexString(vUnitData, vUnitData.length);
                aLogger.warn(vByteWarningMessage);
                throw new IllegalStateException("Wrong number of bytes(" + vUnitData.length
                        + ") detected for NFC firmware version!");
            }
  
            aLogger.info("NFC Firmware version Major: " + ByteUtils.byteToHexString(vUnitData[0]) + " ROM: " + ByteUtils.byteToHexString(vUnitData[1])  
                    + " byte 3: " + ByteUtils.byteToHexString(vUnitData[2]) +" byte 4: " + ByteUtils.byteToHexString(vUnitData[3]));
            // All four bytes are combined into one long with ByteUtils, and its decimal string
            // becomes the published value.
            Long vNFCFirmware = ByteUtils.bytesToLong(vUnitData,true);

            if (vNFCFirmware != null) {
                aNFCFirmware = vNFCFirmware.toString();
            }
        }
        aLogger.info("NFC Firmware version: " + aNFCFirmware);
    }

    /**
     * Read Android version
     */
    private void readAndroidVersion () {
        final String vAndroidVersion = readTaString(TA_ANDROID_VERSION, CHARSET);

        // readTaString never returns null, so this branch is always taken, and a failed read
        // stores an empty string.
        if (vAndroidVersion != null) {
            aAndroidVersion = vAndroidVersion;
        }

        aLogger.info("Android version: " + aAndroidVersion);
    }

    /**
     * Read sw variant from TA 2801
     */
    private void readSwVariant () {
        final String vSwVariant = readTaString(TA_SW_VARIANT, CHARSET);

        // As with the Android version, readTaString never returns null, so an unread unit stores
        // an empty string.
        if (vSwVariant != null) {
            aSwVariant = vSwVariant;
        }

        aLogger.info("SW Variant: " + aSwVariant);
    }


    /**
     * Read home calibration from TA 2494
     */
    private void readHomeCalibration() {
        // Null when the unit can't be read; otherwise the decoded integer is stored as its decimal
        // string.
        final Integer vHomeCalibration = readTaInt(TA_UNIT_HOME_CALIBRATION);

        if (vHomeCalibration != null) {
            aHomeCalibration = vHomeCalibration.toString();
        }

        aLogger.info("Home calibrated: " + aHomeCalibration);
    }

    private void readMemoryConfiguration() throws IOException {
        // Any IOException from the factory propagates, so this read can still end identification
        // after the TA session has been closed.
        final MemoryConfiguration vMemoryConfiguration =
            MemoryConfigurationFactory.getMemoryConfiguration(aChannel);

        aHumanReadableFlashMemorySize = vMemoryConfiguration.getHumanReadableFlashMemorySize();
        aMemoryDeviceInfo = vMemoryConfiguration.getMemoryDeviceInfo();

        aLogger.info("Memory Device Info: " + aMemoryDeviceInfo);
        aLogger.info("Flash memory size: " + aHumanReadableFlashMemorySize);
    }

    private String[] parseTaUnit(final int pTAUnit) {

        // A failed read yields "", which has no delimiter and therefore gives {"", ""}.
        String vTotal = readTaString(pTAUnit, CHARSET);

        final int vIndex = vTotal.indexOf(DELIM);
        // Without a delimiter the whole string is treated as the version: "ABC" gives {"", "ABC"}.
        if (vIndex == -1) {
            return new String[] {"", vTotal};
        }

        final String vIdentifierId = vTotal.substring(0, vIndex);
        final String vIdentifierVer = vTotal.substring(vIndex + 1, vTotal.length());

        return new String[] {vIdentifierId, vIdentifierVer};
    }

    /**
     * Returns the raw bytes of a unit, or null after logging any IOException. Every typed TA
     * reader below goes through this method and maps the null to its own fallback.
     */
    private byte[] readTa(final int pUnit) {
        byte[] vUnitData;

        try {
            aLogger.info("Reading TA unit: " + pUnit);
            vUnitData = aFxToolProtocol.readTaUnit(aChannel, pUnit).getUnitData();
            aLogger.info("TA unit " + pUnit + ": " + ByteUtils.bytesToString(vUnitData, CHARSET, false));

            return vUnitData;
        } catch (IOException pEx) {
            aLogger.debug("Exception when reading TA: "+pEx.getMessage());
            aLogger.trace(pEx);
        }

        return null;
    }

    private String readTaString(final int pUnit, final Charset pCharset) {
        final byte[] vUnitData = readTa(pUnit);

        if (vUnitData != null) {
            return ByteUtils.bytesToString(vUnitData, pCharset, true);
        }

        // An empty string, rather than null, is returned for an unread unit, so callers such as
        // parseTaUnit can call string methods without a null check.
        return "";
    }

    private Integer readTaInt(final int pUnit) {
        final byte[] vUnitData = readTa(pUnit);

        if (vUnitData != null) {
            // Decodes the unit bytes into an Integer with ByteUtils; null is returned only when
            // the unit could not be read.
            return ByteUtils.bytesToInt(vUnitData, false);
        }

        return null;
    }

    private Long readTaLong(final int pUnit) {

        final byte[] vUnitData = readTa(pUnit);

        if (vUnitData != null) {
            // Decodes the unit bytes into a Long with ByteUtils; null is returned only when the
            // unit could not be read.
            return ByteUtils.bytesToLong(vUnitData, false);
        }

        return null;
    }

    private Boolean readTaBool(final int pUnit) {
        final byte[] vUnitData = readTa(pUnit);

        if (vUnitData != null) {
            // Compares the whole array, so a unit holding 0x01 followed by any further bytes reads
            // as false.
            return Arrays.equals(vUnitData, new byte[] {0x01});
        }

        return null;
    }

}
