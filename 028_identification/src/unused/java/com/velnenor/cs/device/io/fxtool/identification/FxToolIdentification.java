/*
 * Collects identity, software, lock and security values from a device over an FxTool channel and
 * publishes them as named identifiers. readIdentifiers drives the run. It first makes the queries
 * that need no TA (phone id, bootloader, loader version, rooting, security state, memory,
 * battery). It then derives the hardware platform and asks a matching platform identificator for
 * extra identifiers. Next it opens the TA, reads a series of TA units, closes the TA and computes
 * SIM-lock reusability. Results are kept in instance fields that setIdentifiers and getTracking
 * read afterwards. Most optional queries catch IOException and leave their field null, while the
 * memory, battery and SIM-lock queries and the TA open and close let it propagate.
 */
package com.velnenor.cs.device.io.fxtool.identification;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.generic.identification.BuildVariantUtil;
import com.velnenor.cs.device.io.generic.identification.GenericIdentification;
import com.velnenor.cs.device.io.generic.identification.GenericIdentificationTracking;
import com.velnenor.cs.device.io.generic.identification.IdentificationDeviceRestarter;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.PlatformIdentificationException;
import com.velnenor.cs.device.io.generic.servicelogic.PlatformIdentificator;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;
import com.velnenor.cs.device.io.hw.platform.HWPlatformDescriptionService;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.charset.StandardCharset;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

class FxToolIdentification extends GenericIdentification {

    /**
     * Shared by all instances; most read steps log the value they obtained, including null when a
     * read failed.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private static final Charset CHARSET = StandardCharset.UTF_8_CHARSET;
    /**
     * Unit ids passed to readTaUnit through the readTa helpers; they are only read while the TA
     * opened in readIdentifiers is open.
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

    /**
     * Looked up once in the constructor and used for every device query.
     */
    protected FxToolProtocol aFxToolProtocol;
    /**
     * Set at the start of readIdentifiers from the generic channel; it stays null until then,
     * which abortIdentification checks.
     */
    protected FxToolChannel aChannel;

    /**
     * Separator between id and version in units handled by parseTaUnit; only its first occurrence
     * splits.
     */
    private static final String DELIM = "_";
    /**
     * These values stay null when their query fails or returns nothing, except where a read sets a
     * default (USER build variant, None platform, empty TA strings).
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
    protected String aIsFactoryFresh;
    protected String aSIMLockCustomized; // Lock
    protected String aActivated; // Active
    private String aIsSIMLockReusable;
    protected String aSW;
    protected String aSWVer;
    private String aBootLoaderId;
    private String aBootLoaderVer;
    private String aXflVer;
    private String aRestrictOSV;
    private String aRooted;
    private String aSecState;
    private String aDRM;
    private String aPlatform;
    private String aFDRCount;
    private String aFDRTimestamp;
    private String aFlashTimestamp;
    private String aBuildVariant;
    private String aMemoryDeviceInfo;
    private String aBatteryLevel;
    private String aHWPlatform;
    private List<Identifier> aPlatformIdentifiers;

    /**
     * Creates a new instance.
     */
    public FxToolIdentification() {
        // The protocol service is looked up through this class's own bundle context under the name
        // PROTOCOL_FXTOOL.
        BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
        aFxToolProtocol = new ProtocolServiceUtility(context).getProtocolService("PROTOCOL_FXTOOL",
                FxToolProtocol.class);
    }

    @Override
    public String getName() {
        return "FxToolIdentification";
    }

    @Override
    protected void readIdentifiers(IdentificationDeviceRestarter restarter, GenericChannel channel) throws Exception {
        aLogger.info("FxTool identification started");
        // Every later query goes through this FxTool sub-channel, so it must be set before the
        // read steps.
        aChannel = (FxToolChannel) channel.getSubChannel(FxToolChannel.class);

        // Phone id and bootloader are read first because readHWPlatform decodes from aTac8 and
        // then aBootLoaderId, and that platform selects the platform identificator.
        readPhoneId();
        readBootLoader();
        readXflVersion();
        readRootingStatus();
        readSecurityState();
        readMemoryDeviceInfo();
        readBatteryLevel();
        readHWPlatform();
        readPlatformSpecificIdentifiers(aHWPlatform);

        // The reads from readModel to readBuildVariant all go through the TA opened here, which is
        // closed again before the SIM-lock result is derived.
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

        aLogger.info("Closing TA...");
        aFxToolProtocol.closeTa(aChannel);
        // Needs the three SIM-lock flags set by readFactoryFresh, readSIMLocked and readActivated
        // above.
        calculateSIMLockReusable();

        aLogger.info("FXT identification finished");
    }

    @Override
    protected void setIdentifiers() {
        // Publishes the fields filled by readIdentifiers under fixed keys; a field left null by a
        // failed read is passed on as null.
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
        setIdentifier("RestrictOSV", aRestrictOSV);
        setIdentifier("FDRCount", aFDRCount);
        setIdentifier("FDRLatest", aFDRTimestamp);
        setIdentifier("FlashTimestamp", aFlashTimestamp);
        setIdentifier("CDFId", aCDF);
        setIdentifier("CDFVer", aCDFVer);
        setIdentifier("AppSWId", aSW);
        setIdentifier("AppSWVer", aSWVer);
        setIdentifier("Platform", aPlatform);
        setIdentifier("HWPlatform", aHWPlatform);
        setIdentifier("BuildVariant", aBuildVariant);

        // This list is empty when no identificator was found for the hardware platform.
        addPlatformSpecificIdentifiers(aPlatformIdentifiers);
    }

    private void readPlatformSpecificIdentifiers(String hwPlatform) throws PlatformIdentificationException {
        // The empty list is kept when no identificator is found, so aPlatformIdentifiers is then
        // empty rather than null.
        List<Identifier> identifiers = Collections.emptyList();
        BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
        Optional<PlatformIdentificator> platformIdentificator = new ServiceLogicUtility(context)
                .getPlatformIdentificator(hwPlatform);
        if (platformIdentificator.isPresent()) {
            identifiers = platformIdentificator.get().getIdentifiers(aChannel);
        }
        aPlatformIdentifiers = identifiers;
    }

    @Override
    protected GenericIdentificationTracking getTracking() {
        // Tracking uses a subset of the values, including memory and battery info, which are not
        // published as identifiers.
        return new GenericIdentificationTracking(aImei, aModel, aMSN, aSW, aSWVer, aCDF, aCDFVer, aMemoryDeviceInfo,
                aBatteryLevel);
    }

    @Override
    protected void abortIdentification() throws IOException {
        // aChannel is only set once readIdentifiers has started, so an abort before that has
        // nothing to close.
        if (aChannel != null) {
            aChannel.close();
        }
    }

    @Override
    public String getProtocolName() {
        return FxToolProtocol.class.getSimpleName();
    }

    private void readSoftwareIdentifiers() {
        // parseTaUnit always returns two elements; a unit without an underscore gives an empty
        // version.
        String s[] = parseTaUnit(TA_UNIT_SW);
        aSW = s[0];
        aSWVer = s[1];
        aLogger.info("Software Id: " + aSW);
        aLogger.info("Software Version: " + aSWVer);

        aLogger.info("FxToolAndroidIdentification");
        // Platform is the part of the version before its first dot, e.g. version 45.0.A.1 gives
        // platform 45; an empty or dotless version yields None.
        if (aSWVer != null && aSWVer.contains(".")) {
            aPlatform = aSWVer.substring(0, aSWVer.indexOf("."));
        } else {
            aLogger.info("Software Version not valid for parsing: " + aSWVer);
            aPlatform = "None";
        }
        aLogger.info("Software Platform: " + aPlatform);
    }

    private void readFactoryFresh() throws IOException {
        // Stored as the literal true or false, which calculateSIMLockReusable compares against.
        aIsFactoryFresh = Boolean.toString(aFxToolProtocol.isFactoryFresh(aChannel));
        aLogger.info("SIM Lock Factory Fresh: " + aIsFactoryFresh);
    }

    private void readActivated() throws IOException {
        aActivated = Boolean.toString(aFxToolProtocol.isActivated(aChannel));
        aLogger.info("SIM Lock Activated: " + aActivated);
    }

    private void readSIMLocked() throws IOException {
        aSIMLockCustomized = Boolean.toString(aFxToolProtocol.isSIMLocked(aChannel));
        aLogger.info("SIM Lock Customized: " + aSIMLockCustomized);
    }

    private void calculateSIMLockReusable() {
        // Reusable only when the device is activated and factory fresh but not customized; e.g.
        // true, true, false gives true, and any customization gives false.
        if (aActivated.equals("true") && aIsFactoryFresh.equals("true") && aSIMLockCustomized.equals("false")) {
            aIsSIMLockReusable = "true";
        } else {
            aIsSIMLockReusable = "false";
        }
        aLogger.info("SIM Lock Reusable: " + aIsSIMLockReusable);
    }

    private void readPhoneId() {

        try {
            // The phone id is optional; an empty result, a non-matching string or an IOException
            // leaves the IMEI fields null.
            aFxToolProtocol.getPhoneId(aChannel).ifPresent(p -> {
                aLogger.debug("Setting IMEI/MEID based on Phone-id: " + p);
                // Expects one or two comma-separated entries, each four arbitrary characters, a
                // colon and 14 hex digits; e.g. ABCD:0123456789ABCD fills group 1 and leaves group
                // 2 null.
                Pattern pattern = Pattern.compile("^.{4}:([0-9A-Fa-f]{14})(?:,.{4}:([0-9A-Fa-f]{14}))?$");
                Matcher m = pattern.matcher(p);
                if (m.matches()) {
                    setPhoneIds(m.group(1), m.group(2));
                }
            });
        } catch (IOException e) {
            aLogger.debug("Exception when reading Phone-id: " + e.getMessage());
            aLogger.trace(e);
        }
        aLogger.info("IMEI: " + aImei);
        aLogger.info("TAC8: " + aTac8);
        aLogger.info("Second IMEI: " + aSecondImei);
        aLogger.info("Second TAC8: " + aSecondTac8);
        aLogger.info("Second MEID: " + aSecondMeid);
        aLogger.info("Second Manufacturer Code: " + aSecondManCode);
    }

    /**
     * When getImei gives null for the first entry, the second entry is tried as the main IMEI and
     * no second IMEI is recorded; otherwise the second entry, possibly null, becomes the second
     * IMEI and its TAC.
     */
    private void setPhoneIds(String pID1, String pID2) {
        aImei = getImei(pID1);
        if (aImei == null) {
            aImei = getImei(pID2);
        } else {
            aSecondImei = getImei(pID2);
            aSecondTac8 = getTac8(aSecondImei);
        }
        // Computed last so it follows whichever entry ended up in aImei.
        aTac8 = getTac8(aImei);
    }

    private void readBootLoader() {
        try {
            aFxToolProtocol.getBootLoaderVersion(aChannel).ifPresent(p -> {
                aLogger.debug("Setting BootLoaderId/Ver based on version-bootloader: " + p);
                // The id is two four-digit groups joined by a hyphen, followed by a space or
                // underscore and then the version; e.g. 1234-5678_abc gives id 1234-5678 and
                // version abc.
                Pattern pattern = Pattern.compile("^([0-9]{4}-[0-9]{4})( |_)(.*)$");
                Matcher m = pattern.matcher(p);
                if (m.matches()) {
                    aBootLoaderId = m.group(1);
                    aBootLoaderVer = m.group(3);
                }
            });
        } catch (IOException e) {
            aLogger.debug("Exception when reading version-bootloader: " + e.getMessage());
            aLogger.trace(e);
        }
        aLogger.info("BootLoaderId: " + aBootLoaderId);
        aLogger.info("BootLoaderVer: " + aBootLoaderVer);
    }

    private void readXflVersion() {
        try {
            aFxToolProtocol.getLoaderVersion(aChannel).ifPresent(p -> {
                aLogger.debug("Setting XFL Ver based on LOADER_VERSION: " + p);
                aXflVer = p;
            });
        } catch (IOException e) {
            aLogger.debug("Exception when reading LOADER_VERSION: " + e.getMessage());
            aLogger.trace(e);
        }
        aLogger.info("XflVer: " + aXflVer);
    }

    private void readDRM() {
        int unit = TA_UNIT_DRM;
        aLogger.info("Reading DRM TA unit: " + unit);
        // readTa returns null on a failed read, and that null is handed to parseDRMByteArray
        // unchanged.
        aDRM = parseDRMByteArray(readTa(unit));
        aLogger.info("DRM: " + aDRM);
    }

    private void readRootingStatus() {
        try {
            aFxToolProtocol.getRootingStatus(aChannel).ifPresent(p -> {
                aLogger.debug("Setting rooted based on Rooting-status: " + p);
                // Only ROOTED, in any letter case, counts as rooted; any other reported value
                // gives false, and no value leaves the field null.
                aRooted = "ROOTED".equalsIgnoreCase(p) ? "true" : "false";
            });
        } catch (IOException e) {
            aLogger.debug("Exception when reading Rooting-status");
            aLogger.trace(e);
        }
        aLogger.info("Rooted: " + aRooted);
    }

    private void readRestrictOSV() {
        // A null from readTaBool means the unit could not be read, so aRestrictOSV stays null
        // rather than false.
        Boolean restrict = readTaBool(TA_OSV_RESTRICTION);
        if (restrict != null) {
            aRestrictOSV = restrict.toString();
        }
        aLogger.info("OSV restricted: " + aRestrictOSV);
    }

    private void readFDRStatus() {
        // Counter and timestamp are decoded separately, so one can be set while the other stays
        // null.
        Integer fdrCount = readTaInt(TA_FACTORY_DATA_RESET_COUNTER);
        if (fdrCount != null) {
            aFDRCount = fdrCount.toString();
        }
        aLogger.info("Factory Data Reset count: " + aFDRCount);

        Long fdrTs = readTaLong(TA_FACTORY_DATA_RESET_TIMESTAMP);
        if (fdrTs != null) {
            aFDRTimestamp = fdrTs.toString();
        }
        aLogger.info("Latest Factory Data Reset: " + aFDRTimestamp);
    }

    private void readFlashTimestamp() {
        // Unlike the numeric reads, a failed read here yields an empty string rather than null.
        aFlashTimestamp = readTaString(TA_CSFLASH_TIMESTAMP, CHARSET);
        aLogger.info("Latest flash: " + aFlashTimestamp);
    }

    private void readSecurityState() {
        try {
            aFxToolProtocol.getSecurityState(aChannel).ifPresent(p -> {
                aLogger.debug("Setting SecState based on Security-state: " + p);
                aSecState = p;
            });
        } catch (IOException e) {
            aLogger.debug("Exception when reading the security state");
            aLogger.trace(e);
        }
        aLogger.info("SecState: " + aSecState);
    }

    private void readMemoryDeviceInfo() throws IOException {
        aMemoryDeviceInfo = aFxToolProtocol.getMemoryDeviceInfo(aChannel);
        aLogger.info("Memory Device Info: " + aMemoryDeviceInfo);
    }

    private void readBatteryLevel() throws IOException {
        aBatteryLevel = aFxToolProtocol.getBatteryLevel(aChannel, false);
        aLogger.info("Battery: " + aBatteryLevel);
    }

    private void readHWPlatform() {

        String hwPlatform = null;
        Bundle bundle = FrameworkUtil.getBundle(getClass());
        // Without a registered description service the platform stays null.
        ServiceReference reference = bundle.getBundleContext().getServiceReference(HWPlatformDescriptionService.class);
        if (reference != null) {
            HWPlatformDescriptionService hwPlatformDescription = (HWPlatformDescriptionService) bundle
                    .getBundleContext().getService(reference);

            // The TAC is tried first, and the bootloader id only when TAC decoding yields null;
            // either input may itself be null if its earlier read failed.
            hwPlatform = hwPlatformDescription.decodeOnTAC(aTac8);
            if (hwPlatform == null) {
                hwPlatform = hwPlatformDescription.decodeOnEROM(aBootLoaderId);
            }
        }

        aHWPlatform = hwPlatform;
    }

    private void readBuildVariant() {

        // USER is kept when the build unit can't be read; otherwise BuildVariantUtil maps the
        // integer read.
        aBuildVariant = "USER";
        Integer taBuildVariant = readTaInt(TA_UNIT_BUILD);
        if (taBuildVariant != null) {
            aBuildVariant = BuildVariantUtil.getBuildVariant(taBuildVariant);
        }
        aLogger.info("Build Variant: " + taBuildVariant + " -> " + aBuildVariant);
    }

    private void readModel() {
        aModel = readTaString(TA_UNIT_MODEL, CHARSET);
        // Unlike the MSN read below, the raw TA text is passed through getValidIdentifierValue
        // before use.
        aModel = getValidIdentifierValue(aModel);
        aLogger.info("Model: " + aModel);
    }

    private void readMSN() {
        aMSN = readTaString(TA_UNIT_MSN, CHARSET);
        aLogger.info("MSN: " + aMSN);
    }

    private void readCDF() {
        String[] pair = parseTaUnit(TA_UNIT_CDF);
        aCDF = pair[0];
        aCDFVer = pair[1];
        aLogger.info("CDF Id: " + aCDF);
        aLogger.info("CDF Version: " + aCDFVer);
    }

    /**
     * Parses a TA unit formatted as id_version. Note that version information
     * is optional and might not exist in the TA unit. In this case the empty
     * string is returned.
     *
     * @param unitId
     *            the id of the TA unit to read.
     * @return the value represented as a string pair. The first element is the
     *         id and the second is the version. Version might be empty.
     */
    private String[] parseTaUnit(int unitId) {
        // A missing unit reads as an empty string, which gives two empty strings.
        String s = readTaString(unitId, CHARSET);
        // Splits at the first underscore only; e.g. ABC_1.2_3 gives ABC and 1.2_3, and _1 gives an
        // empty id and 1.
        int index = s.indexOf(DELIM);
        if (index == -1) {
            return new String[] { s, "" };
        } else {
            String str1 = s.substring(0, index);
            String str2 = s.substring(index + 1, s.length());
            return new String[] { str1, str2 };
        }
    }

    private byte[] readTa(int taId) {
        // This stays null when the read throws IOException, and the typed readers below treat null
        // as not available.
        byte[] byteStream = null;
        try {
            aLogger.info("Reading TA unit: " + taId);
            byteStream = aFxToolProtocol.readTaUnit(aChannel, taId).getUnitData();

            // This decoding only feeds the log; callers decode the returned bytes themselves.
            String ta = ByteUtils.bytesToString(byteStream, CHARSET, false);
            aLogger.info("TA unit " + taId + ": " + ta);
        } catch (IOException e) {
            aLogger.debug("Exception when reading TA: " + e.getMessage());
            aLogger.trace(e);
        }

        return byteStream;
    }

    private String readTaString(int taId, Charset cs) {
        // An empty string, not null, marks a failed read, so callers such as parseTaUnit can call
        // string methods on the result directly.
        String res = "";
        byte[] byteStream = readTa(taId);
        if (byteStream != null) {
            res = ByteUtils.bytesToString(byteStream, cs, true);
        }
        return res;
    }

    private Integer readTaInt(int taId) {
        // Null marks an unreadable unit so callers can keep their field unset; readTaLong follows
        // the same rule.
        Integer res = null;
        byte[] byteStream = readTa(taId);
        if (byteStream != null) {
            res = ByteUtils.bytesToInt(byteStream, false);
        }
        return res;
    }

    private Long readTaLong(int taId) {
        Long res = null;
        byte[] byteStream = readTa(taId);
        if (byteStream != null) {
            res = ByteUtils.bytesToLong(byteStream, false);
        }
        return res;
    }

    private Boolean readTaBool(int taId) {
        Boolean res = null;
        byte[] byteStream = readTa(taId);
        if (byteStream != null) {
            // True only for exactly one byte of value 1; e.g. {1} is true, while {1,0}, {2} or an
            // empty array are false.
            res = Arrays.equals(byteStream,
                    new byte[] { 1 });
        }
        return res;
    }
}
