/*
 * Reads identification data from a device through an S1Protocol service looked up in the OSGi
 * framework, then publishes it as named identifiers. readIdentifiers must run first: it stores the
 * channel, reads the device id, opens TA, fills the fields from TA units and protocol queries, and
 * closes TA again. setIdentifiers and getTracking later read only those fields. Most TA values are
 * "id_version" strings split at the first underscore, and several read failures become "" or
 * "None" instead of exceptions. Protected fields and methods let subclasses reuse or replace the
 * CDA, software and TA steps.
 */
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

public class S1EntryIdentification extends GenericIdentification {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final Charset CHARSET = StandardCharset.UTF_8_CHARSET;

    private static final int TA_UNIT_MODEL = 0x08A2;

    private static final int TA_UNIT_LANG = 0x089C;

    private static final int TA_UNIT_FS = 0x089E;

    private static final int TA_UNIT_DRM = 0x07E5;

    private static final int TA_UNIT_CDA_R306 = 0x03E8;

    private static final int TA_UNIT_ICON = 0x089B;
    
    private static final int TA_UNIT_SW = 0x089A;
    
    private static final int TA_UNIT_CDA = 0x089D;

    /**
     * Separator between id and version in TA and EROM strings; only its first occurrence splits,
     * so parseTaUnit turns "A_B_C" into id "A" and version "B_C".
     */
    protected static final String DELIM = "_";

    /**
     * Resolved once in the constructor; every device query in this class goes through it.
     */
    protected S1Protocol aProtocol;

    private String aImei;

    private String aTac8;

    private String aMeid;

    private String aManCode;

    protected String aModel;

    protected String aCDF;

    protected String aCDFVer;

    protected String aIsFactoryFresh;

    protected String aSIMLockCustomized;

    protected String aActivated;

    protected String aSW;

    protected String aSWVer;

    /**
     * Set at the start of readIdentifiers and passed to every protocol call; it stays null until
     * then, which abortIdentification checks.
     */
    private GenericChannel aChannel;

    private String aIsSIMLockReusable;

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

    private String aIconSW;

    private String aIconVer;

    /**
     * Looked up by getColorUsingPubHashKey with the device's public key hash; a hash that is not a
     * key here yields null as the color.
     */
    private static HashMap<String, String> aColorMap = new HashMap<String, String>();

    static {
        aColorMap.put("GP", "Black");
        aColorMap.put("HS SEMC", "Red");
        aColorMap.put("HS TI", "Brown");
        aColorMap.put("EMU", "Brown");
    }

    public S1EntryIdentification() {
        // The protocol service is registered under the name "PROTOCOL_S1" and fetched through this
        // class's own bundle context.
        BundleContext bundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
        aProtocol = new ProtocolServiceUtility(bundleContext)
                .getProtocolService("PROTOCOL_S1", S1Protocol.class);
    }

    @Override
    public String getName() {
        return "S1EntryIdentification";
    }

    @Override
    protected void readIdentifiers(IdentificationDeviceRestarter restarter, GenericChannel channel)
            throws Exception {
        aLogger.info("S1 identification started");
        aChannel = channel;

        // The IMEI, TAC8, MEID and manufacturer code below are all derived from this single device
        // id.
        String deviceId = aProtocol.getDeviceId(aChannel);
        aImei = getImei(deviceId);
        aLogger.info("Imei: " + aImei);

        aTac8 = getTac8(deviceId);
        aLogger.info("Tac8: " + aTac8);

        aMeid = getMeid(deviceId);
        aLogger.info("Meid" + aMeid);

        aManCode = getManCode(deviceId);
        aLogger.info("ManCode: " + aManCode);

        // TA has to be open before the readTaString and parseTaUnit calls that follow; closeTa at
        // the end of the method pairs with it.
        openTA();
        aLogger.info("TA is open");

        aModel = readTaString(TA_UNIT_MODEL);
        aModel = getValidIdentifierValue(aModel);
        aLogger.info("Model: " + aModel);

        String[] cda = getCDA();
        aCDF = cda[0];
        aCDFVer = cda[1];
        aLogger.info("CDA Id: " + aCDF);
        aLogger.info("CDA Version: " + aCDFVer);

        // Fills aSW, aSWVer, aIconSW and aIconVer, which setIdentifiers, setSoftwareIdentifiers
        // and getS1Tracking read later.
        readSoftwareIdentifiers();

        String[] lang = parseTaUnit(TA_UNIT_LANG);
        aLangId = lang[0];
        aLangVer = lang[1];
        aLogger.info("Language Id: " + aLangId);
        aLogger.info("Language Version: " + aLangVer);

        String[] fs = parseTaUnit(TA_UNIT_FS);
        aFSId = fs[0];
        aFSVer = fs[1];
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

        aLoaderAid = aProtocol.getLoaderAid(aChannel);
        aLogger.info("LoaderAID: " + aLoaderAid);

        aSWAid = aProtocol.getSoftwareAid(aChannel);
        aLogger.info("SWAid: " + aSWAid);

        aCustAid = aProtocol.getCustomizationAid(aChannel);
        aLogger.info("CustAID: " + aCustAid);

        aSinVer = aProtocol.getSinVersion(aChannel);

        aLogger.info("SIN Version: " + aSinVer);

        aDRM = getDRM();
        aLogger.info("DRM: " + aDRM);

        setFactoryFresh();
        aLogger.info("FactoryFresh: " + aIsFactoryFresh);

        setSIMLocked();
        aLogger.info("SIMLocked: " + aSIMLockCustomized);

        setActivated();
        aLogger.info("Activated: " + aActivated);

        // Has to come after the three setters above, because it compares the "true"/"false"
        // strings they stored.
        setSIMLockReusable();
        aLogger.info("SIMLockReusable: " + aIsSIMLockReusable);

        aLogger.info("Closing TA...");
        aProtocol.closeTa(aChannel);
        aLogger.info("S1 identification finished");
    }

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
        // CDA/CDAVer and CDFId/CDFVer are published with the same two values from getCDA.
        setIdentifier("CDA", aCDF);
        setIdentifier("CDAVer", aCDFVer);
        setIdentifier("CDFId", aCDF);
        setIdentifier("CDFVer", aCDFVer);

        setSoftwareIdentifiers();
        
        setIdentifier("SIN_VER", aSinVer);
        setIdentifier("LangSW", aLangId);
        setIdentifier("LangVer", aLangVer);

        setIdentifier("IconSW", aIconSW);
        setIdentifier("IconVer", aIconVer);

        // The platform is picked by a substring of the EROM software id from getErom; every other
        // id, including "" after a failed TA-free parse, maps to the LOCOSTO platform.
        if (aEromSW.contains("1207-7713")) {
          setIdentifier("HWPlatform", "HW_PLATFORM_S1_ENTRY_NEPTUNE"); 
	} else {
	  setIdentifier("HWPlatform", "HW_PLATFORM_S1_ENTRY_LOCOSTO"); 
	}
        
    }

    @Override
    protected GenericIdentificationTracking getTracking() {
        return getS1Tracking();
    }

    protected GenericIdentificationTracking getS1Tracking() {
        // Only IMEI, model, software id and version, and CDF id and version are tracked; the other
        // slots are passed as null.
        return new GenericIdentificationTracking(aImei, aModel, null, aSW, aSWVer, aCDF, aCDFVer, null, null);
    }

    protected String[] getCDA() {
        String cdaValue = readTaString(TA_UNIT_CDA);
        // A value without DELIM, including "" from a failed read, becomes the id with an empty
        // version.
        int index = cdaValue.indexOf(DELIM);
        if (index == -1) {
            return new String[] {cdaValue, ""};
        } else {
            String cdfId = cdaValue.substring(0, index);
            String cdfVersion = cdaValue.substring(index + 1, cdaValue.length());

            if (cdfVersion.length() == 2) { // On R306 the cda is stored in unit 3E8
                String extendedValue = readTaString(TA_UNIT_CDA_R306);
                if (extendedValue != null && extendedValue.length() >= 41) {
                    // Takes characters 32 to 40 (9 chars) of the R306 unit as the version; a
                    // shorter value leaves the short version unchanged.
                    cdfVersion = extendedValue.substring(32, 41);
                }
            }

            return new String[] {cdfId, cdfVersion};
        }
    }

    protected void readSoftwareIdentifiers() throws IOException {
        String[] swTotal = getSWTotal();
        aSW = swTotal[0];
        aSWVer = swTotal[1];
        aLogger.info("Software Id: " + aSW);
        aLogger.info("Software Version: " + aSWVer);

        aLogger.info("S1 Entry additional identifiers:");
        String[] icon = parseTaUnit(TA_UNIT_ICON);
        aIconSW = icon[0];
        aIconVer = icon[1];
        aLogger.info("IconSW: " + aIconSW);
        aLogger.info("IconVer: " + aIconVer);
    }

    protected String[] getSWTotal() {
        String swValue = readTaString(TA_UNIT_SW);
        // The value is split at the first DELIM into the part before it and secondPart.
        int firstIndex = swValue.indexOf(DELIM);

        if (firstIndex == -1) {
            return new String[] {swValue, ""};
        } else {
            String swId = swValue.substring(0, firstIndex);
            String secondPart = swValue.substring(firstIndex + 1, swValue.length());

            // prgABCDEFGH
            String swVersion;
            int secondIndex = secondPart.indexOf(DELIM);
            int prgIndex = secondPart.indexOf("prg");

            // Example: "1234_prgABCDEFGH" gives secondPart "prgABCDEFGH", so the version becomes
            // "1234" and the id the eight characters after "prg", "ABCDEFGH".
            if (prgIndex != -1) {
                swVersion = swId;
                swId = secondPart.substring(prgIndex + 3, prgIndex + 3 + 8);
            } else {
                // Example: "A_B_C" gives id "A" and version "C"; with no second DELIM, secondIndex
                // is -1, so "A_B" gives version "B", the whole secondPart.
                swVersion = secondPart.substring(secondIndex + 1, secondPart.length());
            }

            return new String[] {swId, swVersion};
        }
    }

    protected void setSoftwareIdentifiers() {
        // The same software id and version are each published under two identifier names.
        setIdentifier("SoftwareRev", aSWVer);
        setIdentifier("SigSWCXC", aSW);
        setIdentifier("AppSWId", aSW);
        setIdentifier("AppSWVer", aSWVer);
    }

    protected void openTA() throws IOException {
        aLogger.info("S1 Entry - will open TA instead of MiscTA");
        aProtocol.openTa(aChannel, 1);
    }

    protected void setFactoryFresh() throws IOException {
        aLogger.info("SIMLockFactoryFresh for Entry, calling legacy method");
        // The protocol's boolean is stored as the string "true" or "false", which
        // setSIMLockReusable later compares.
        aIsFactoryFresh = Boolean.valueOf(aProtocol.legacyIsFactoryFresh(aChannel)).toString();
    }

    protected void setActivated() throws IOException {
        aLogger.info("Activated for Entry, calling legacy method");
        aActivated = Boolean.valueOf(aProtocol.legacyIsActivated(aChannel)).toString();
    }

    protected void setSIMLocked() throws IOException {
        aLogger.info("SIMLocked for Entry, calling legacy method");
        aSIMLockCustomized = Boolean.valueOf(aProtocol.legacyIsSIMLocked(aChannel)).toString();
    }

    protected String[] parseTaUnit(int unitId) throws IOException {
        String value = readTaString(unitId);
        // Example: "ABC_12" gives {"ABC", "12"}; a value without DELIM gives {value, ""}.
        int firstIndex = value.indexOf(DELIM);

        if (firstIndex == -1) {
            return new String[] {value, ""};
        } else {
            String versionId = value.substring(0, firstIndex);
            String versionVer = value.substring(firstIndex + 1, value.length());

            return new String[] {versionId, versionVer};
        }

    }

    protected String readTaString(int unitId) {
        try {
            aLogger.info("Reading TA Unit: " + unitId);
            // The raw bytes of the TA unit are turned into a string with the UTF-8 charset.
            return ByteUtils.bytesToString(aProtocol.readTaUnit(aChannel, unitId).getUnitData(), CHARSET, true);
        } catch (IOException e) {
            aLogger.info("Exception when reading TA: " + e.getMessage());
        }

        return "";
    }

    private void setSIMLockReusable() {
        // Reusable is "true" only when the device is activated, factory fresh and not SIM-lock
        // customized; any other combination gives "false".
        if (aActivated.equals("true") && aIsFactoryFresh.equals("true") && aSIMLockCustomized.equals("false")) {
            aIsSIMLockReusable = "true";
        } else {
            aIsSIMLockReusable = "false";
        }
    }

    private String getColor() throws IOException {
        try {
            // The loader root certificate name decides the color first; a null name or an
            // IOException falls back to the public key hash lookup.
            String loaderRootCertName = aProtocol.getLoaderRootCertName(aChannel);

            if (loaderRootCertName == null) {
				return getColorUsingPubHashKey();
            } else if (loaderRootCertName.indexOf("test") == -1) {
                return "Red";
            } else {
                return "Brown";
            }
        } catch (IOException e) {
			return getColorUsingPubHashKey();
        }

    }

	private String getColorUsingPubHashKey() throws IOException {
		String publicKeyHash = aProtocol.getPublicKeyHash(aChannel);
		return aColorMap.get(publicKeyHash);
	}

    private String[] getErom() throws IOException {
        // Split like the TA units: "X_Y" gives software "X" and version "Y", a value without DELIM
        // gives version "".
        String eromVersion = aProtocol.getEromVersion(aChannel);
        int index = eromVersion.indexOf(DELIM);

        if (index == -1) {
            return new String[] {eromVersion, ""};
        } else {
            String eromSw = eromVersion.substring(0, index);
            String eromVer = eromVersion.substring(index + 1, eromVersion.length());
            return new String[] {eromSw, eromVer};
        }
    }

    private String getDRM() {
        try {
            // If reading the DRM unit throws an IOException, the method returns "None" instead.
            return parseDRMByteArray(aProtocol.readTaUnit(aChannel, TA_UNIT_DRM).getUnitData());
        } catch (IOException e) {
            aLogger.info("Exception when reading DRM: " + e.getMessage());
        }

        return "None";
    }

    private void setRooted() {
        try {
            String rootingStatus = aProtocol.getRootingStatus(aChannel);

            if (rootingStatus == null) {
                aRooted = "None";
            } else {
                // The comparison ignores case, so "rooted" also gives "true"; any other non-null
                // status gives "false", while null or an IOException gives "None".
                aRooted = "ROOTED".equalsIgnoreCase(rootingStatus) ? "true" : "false";
            }
        } catch (IOException e) {
            aLogger.info("Exception when reading RootingStatus");
            aRooted = "None";
        }
    }

    @Override
    protected void abortIdentification() throws IOException {
        // The channel is only known once readIdentifiers has stored it, so an abort before that
        // closes nothing.
        if(aChannel != null){
            aChannel.close();
        }
    }

    @Override
    public String getProtocolName() {
        // Returns the simple class name of the protocol interface, "S1Protocol".
        return S1Protocol.class.getSimpleName();
    }

    @Override
    public IdentifiersAndFlags readPlatformSpecificIdentifiers(String pHwPlatform) {
        // S1 reads no platform specific identifiers.
        return new IdentifiersAndFlags();
    }
}
