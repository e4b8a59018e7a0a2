/*
 * Reads a device's identifiers over the S1 protocol and exposes them as named identifiers and a
 * tracking record. readIdentifiers stores the channel, derives IMEI and TAC from the device id,
 * opens TA, and fills each field from TA units or protocol queries before closing TA.
 * setIdentifiers and getTracking only publish those fields, so they must run after
 * readIdentifiers. Several setters are protected hooks that subclasses replace with fixed values.
 * Optional values fall back to "None", "" or null when a read fails, while other failures
 * propagate out of readIdentifiers before closeTa is reached.
 */
package com.velnenor.cs.device.io.s1.identification;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.identification.BuildVariantUtil;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Optional;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class S1Identification extends GenericIdentification {
  
  
  //SETUP ***********************************************************************
  private static LoggerInterface aLogger = LoggingHandler.createLogger();
  private static final Charset CHARSET = StandardCharset.UTF_8_CHARSET;
  /**
   * These TA unit numbers are passed to readTaUnit. The BUILD, OSV restriction and two factory
   * data reset units hold binary values decoded by readTaInt, readTaBool and readTaLong, which is
   * why taAsString logs them as hex.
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

  //place S1 protocol instance
  protected S1Protocol aS1Protocol;
  
  //VARIABLES *******************************************************************
  protected GenericChannel aChannel;
  
  /**
   * Splits "id_version" strings at the first underscore in parseTaUnit and getErom.
   */
  private static final String DELIM = "_";
  
  //Basic identifiers
  private String aImei;
  private String aTac8;
  protected String aModel;
  protected String aMSN;
  
  private String aCDF;
  private String aCDFVer;
  
  //SIM lock flags.
  protected String aIsFactoryFresh;
  /**
   * These flags are held as "true"/"false" strings, and setSIMLockReusable compares them as
   * strings.
   */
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
   * Starts empty so that, if the security state is never read, setIdentifiers publishes null for
   * it.
   */
  private Optional<String> aSecState = Optional.empty();
  private String aXCSKeyStore;
  
  protected String aLoaderAid;
  protected String aSWAid;
  
  //Miscellaneous optional identifiers
  private String aDRM;
  
  private String aPlatform;
  
  private String aFDRCount;
  private String aFDRTimestamp;
  private String aFlashTimestamp;
  private String aBuildVariant;
  private String aMemoryDeviceInfo;
  
  /**
   * Maps the string returned by getPublicKeyHash to a color name. A hash not in the map gives
   * null. The map is static and shared by all instances.
   */
  private static HashMap<String, String> aColorMap = new HashMap<>();
  static {
    aColorMap.put("GP", "Black");
    aColorMap.put("HS SEMC", "Red");
    aColorMap.put("HS TI", "Brown");
    aColorMap.put("EMU", "Brown");
  }
  
    
  //CONSTRUCTORS ****************************************************************
  
  public S1Identification() {
    // The protocol service is looked up once per instance from the OSGi bundle context, and every
    // device query below goes through it.
    BundleContext vBundleContext = FrameworkUtil.getBundle(getClass())
        .getBundleContext();

    ProtocolServiceUtility vUtility = new ProtocolServiceUtility(
        vBundleContext);
    aS1Protocol = vUtility.getProtocolService(
        "PROTOCOL_S1",
        S1Protocol.class);
  }
  
  @Override
  public String getName() {
    return "S1Identification";
  }
  
  //METHODS *********************************************************************
  
  @Override
  protected void readIdentifiers(final IdentificationDeviceRestarter pIdDevRestarter, final GenericChannel pChannel)
      throws Exception 
  {
    aLogger.info("S1 identification started");
    // Kept in a field because the helpers read aChannel rather than a parameter, and
    // abortIdentification closes it.
    aChannel = pChannel;
    String vDeviceId = aS1Protocol.getDeviceId(aChannel);
    aImei = getImei(vDeviceId);
    aLogger.info("IMEI: " + aImei);
    
    aTac8 = getTac8(vDeviceId);
    aLogger.info("TAC8: " + aTac8);
    
    // TA must be open before any readTa call below; it is closed at the end only when every step
    // succeeds.
    aS1Protocol.openTa(aChannel, 2);
    aLogger.info("TA is open");
    
    aModel = readTaString(TA_UNIT_MODEL, CHARSET);
    aModel = getValidIdentifierValue(aModel);
    aLogger.info("Model: " + aModel);
    
    setMSN();
    
    // Split like parseTaUnit: "ABC_12" gives ["ABC", "12"] and "ABC" gives ["ABC", ""].
    String[]vEROMTotal = getErom();
    aEromSW = vEROMTotal[0];
    aEromVer = vEROMTotal[1];
    aLogger.info("Boot SW Id: " + aEromSW);
    aLogger.info("Boot SW Version: " + aEromVer);
    
    String[] vCDFTotal = getCDF();
    aCDF = vCDFTotal[0];
    aCDFVer = vCDFTotal[1];
    aLogger.info("CDF Id: " + aCDF);
    aLogger.info("CDF Version: " + aCDFVer);
    
    // Fills aSW, aSWVer and aPlatform.
    setSoftwareIdentifiers();
    
    //Read rooting and remote lock status.
    setRooted();
    setRemoteLock();
    
    setRestrictOSV();
    
    setSecurityState();
    setXCSKeyStore();
    
    // The color and AID steps are hooks that a subclass may replace with constants.
    setColor();
    setLoaderAid(aChannel);
    setSoftwareAid(aChannel);
      
    setDRM();
    
    setFactoryFresh();
    setSIMLocked();
    setActivated();
    // Must follow setFactoryFresh, setSIMLocked and setActivated, because it reads the strings
    // they set.
    setSIMLockReusable();
    setFDRStatus();
    setFlashTimestamp();
    
    setBuildVariant();
    
    setMemoryDeviceInfo();
    
    aLogger.info("Closing TA...");
    aS1Protocol.closeTa(aChannel);
    aLogger.info("S1 identification finished");   
  }
  
  @Override
  protected void setIdentifiers() {
    // Only publishes the fields filled by readIdentifiers; calling it earlier would publish nulls.
    setIdentifier("IMEI", aImei);
    setIdentifier("TAC", aTac8);
    setIdentifier("Model", aModel);
    setIdentifier("MSN", aMSN);
    setIdentifier("BootSWId", aEromSW);
    setIdentifier("BootSWVer", aEromVer);
    setIdentifier("DRMKEY", aDRM);
    setIdentifier("FactoryFresh", aIsFactoryFresh);
    //SIM lock reusable is a calculated value based on activated, factory fresh and customized status.
    setIdentifier("SIMLockReusable", aIsSIMLockReusable);
    setIdentifier("SIMLockCustomized", aSIMLockCustomized);
    setIdentifier("Activated", aActivated);
    // An absent security state is published as null.
    setIdentifier("SecurityState", (aSecState.isPresent() ? aSecState.get() : null));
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
    setIdentifier("BuildVariant", aBuildVariant);
    setIdentifier("KeyStore", aXCSKeyStore);
    setIdentifier("Protocol", "S1");
  }
  
  @Override
  protected GenericIdentificationTracking getTracking() {
    return new GenericIdentificationTracking(aImei, aModel, aMSN, aSW, aSWVer, aCDF, aCDFVer,  aMemoryDeviceInfo, null);
  }
  
  @Override
  protected void abortIdentification() throws IOException {
    // aChannel is still null if readIdentifiers has not run, so there is nothing to close.
    if (aChannel != null) {
      aChannel.close();
    }
  }
  
  // ==========================================================================
  // Methods used for reading MSN and software identifiers
  
  protected void setMSN() {
    // An unreadable unit yields "", because readTaString returns "" when readTa fails.
    aMSN = readTaString(TA_UNIT_MSN, CHARSET);
    aLogger.info("MSN: " + aMSN);
  }
  
  private void setSoftwareIdentifiers() {
    String[] vSWTotal = parseTaUnit(TA_UNIT_SW);
    aSW = vSWTotal[0];
    aSWVer = vSWTotal[1];
    aLogger.info("Software Id: " + aSW);
    aLogger.info("Software Version: " + aSWVer);
    
    aLogger.info("S1AndroidIdentification");
    //platform is the part of the software version before the first dot "."
    if (aSWVer != null && aSWVer.contains(".")) {
      // A version such as "12.3.A" gives the platform "12". A null version or one without a dot
      // gives "None".
      aPlatform = aSWVer.substring(0, aSWVer.indexOf("."));
      aLogger.info("Software Platform: " + aPlatform);
    }
    else {
      aLogger.info("Software Version not valid for parsing: " + aSWVer); 
      aPlatform = "None";
    }
  }
  
  private String[] getCDF() {
    
    return parseTaUnit(TA_UNIT_CDF);
  }
  
  // ==========================================================================
  // Methods used for reading TA
  
  protected void setFactoryFresh() throws IOException {
    boolean vIsFactoryFresh = aS1Protocol.isFactoryFresh(aChannel);
    aIsFactoryFresh = Boolean.toString(vIsFactoryFresh);
    aLogger.info("SIM Lock Factory Fresh: " + aIsFactoryFresh);
  }
  
  protected void setActivated() throws IOException {
    boolean vIsActivated = aS1Protocol.isActivated(aChannel);
    aActivated = Boolean.toString(vIsActivated);
    aLogger.info("SIM Lock Activated: " + aActivated);
  }
  
  protected void setSIMLocked() throws IOException {
    boolean vIsSIMLocked = aS1Protocol.isSIMLocked(aChannel);
    aSIMLockCustomized = Boolean.toString(vIsSIMLocked);
    aLogger.info("SIM Lock Customized: " + aSIMLockCustomized);
  }
  
  /**
   * Splits at the first underscore only: "AB_1_2" gives ["AB", "1_2"] and "AB" gives ["AB", ""]. A
   * failed read gives ["", ""], since readTaString returns "".
   */
  private String[] parseTaUnit(final int pTAUnit) {
    // Setting total read from unit
    String vTotal = readTaString(pTAUnit, CHARSET);
    
    int vIndex = vTotal.indexOf(DELIM);
    // No schema found
    if (vIndex == -1) {
      return new String[] { vTotal, "" };
    }
    String vIdentifierId = vTotal.substring(0, vIndex);
    String vIdentifierVer = vTotal.substring(vIndex + 1, vTotal.length());

    return new String[] { vIdentifierId, vIdentifierVer };
  }
  
  /**
   * Returns null on IOException instead of throwing, so each typed reader below can map a missing
   * unit to its own default.
   */
  protected byte[] readTa(final int pUnit) {
    try {
      aLogger.info("Reading TA unit: " + pUnit);
      byte[] vUnitData = aS1Protocol.readTaUnit(aChannel, pUnit).getUnitData();
      aLogger.info("TA unit " + pUnit + ": " + taAsString(pUnit, vUnitData));
      return vUnitData;
    }
    catch (java.io.IOException pEx) {
      aLogger.debug("Exception when reading TA: " + pEx.getMessage());
      aLogger.trace(pEx);
      return null;
    }
  }
  
  /**
   * Units holding binary numbers or flags are logged as hex; the rest are decoded as text with
   * CHARSET.
   */
  private String taAsString(final int pUnit, final byte[] pData) {
    
    switch (pUnit) {
      case TA_UNIT_BUILD:
      case TA_OSV_RESTRICTION:
      case TA_FACTORY_DATA_RESET_COUNTER:
      case TA_FACTORY_DATA_RESET_TIMESTAMP:
        return "HEX: [ " + ByteUtils.bytesToHexString(pData, 0) + "]";
      default:
        return ByteUtils.bytesToString(pData, CHARSET, false);
    }
    
  }
  
  /**
   * Both overloads return "" rather than null when the unit cannot be read. One decodes with the
   * given charset; the other passes the whole array by offset and length.
   */
  protected String readTaString(final int pUnit, final Charset pCharset) {
    byte[] vUnitData = readTa(pUnit);
    if (vUnitData != null) {
      return ByteUtils.bytesToString(vUnitData, pCharset, true);
    }
    return "";
  }
  
  protected String readTaString(final int pUnit) {
    byte[] vUnitData = readTa(pUnit);
    if (vUnitData != null) {
      return ByteUtils.bytesToString(vUnitData, 0, vUnitData.length, true);
    }
    return "";
  }
  
  /**
   * readTaInt and readTaLong return null for an unreadable unit, letting callers tell it apart
   * from a stored zero.
   */
  protected Integer readTaInt(final int pUnit) {
    byte[] vUnitData = readTa(pUnit);
    if (vUnitData != null) {
      return ByteUtils.bytesToInt(vUnitData, false);
    }
    return null;
  }
  
  protected Long readTaLong(final int pUnit) {
    byte[] vUnitData = readTa(pUnit);
    if (vUnitData != null) {
      return ByteUtils.bytesToLong(vUnitData, false);
    }
    return null;
  }
  
  /**
   * True only when the unit is exactly the single byte 0x01. A 0x00 byte, an empty array or longer
   * data give false, and a failed read gives null.
   */
  protected Boolean readTaBool(final int pUnit) {
    byte[] vUnitData = readTa(pUnit);
    if (vUnitData != null) {
      return Arrays.equals(vUnitData, new byte[] { (byte) 0x01 });
    }
    return null;
  }
  
  // ==========================================================================
  // Methods for reading the SIM Lock Reusable Flag
  
  private void setSIMLockReusable() {
    // Reusable only for activated true, factory fresh true and customized false. For example,
    // activated true, fresh true and customized true gives "false".
    if (aActivated.equals("true") && aIsFactoryFresh.equals("true") && aSIMLockCustomized.equals("false")) {
      aIsSIMLockReusable = "true";
    }
    else {
      aIsSIMLockReusable = "false";
    }
    aLogger.info("SIM Lock Reusable: " + aIsSIMLockReusable);
  }
  
  // ==========================================================================
  // Methods for reading the color
  
  protected void setColor() throws IOException {
    // A null cert name falls back to the public key hash map. A name containing "test" gives
    // "Brown", and any other name gives "Red".
    String vLoaderRoot;
    try {
      vLoaderRoot = aS1Protocol.getLoaderRootCertName(aChannel);
      
      if (vLoaderRoot == null) {
        aColor = getColorUsingPubHashKey();
      }
      else if (vLoaderRoot != null && vLoaderRoot.indexOf("test") != -1) {
        aColor = "Brown";
      }
      else {
        aColor = "Red";
      }
    }
    catch (IOException pE) {
      aLogger.debug("Failed to set color, trying to parse public hash key to get device color. Error Message: "
          + pE.getMessage());
      aLogger.trace(pE);
      // The fallback can itself throw IOException, which then leaves setColor and readIdentifiers.
      aColor = getColorUsingPubHashKey();
    }
    
    aLogger.info("Color: " + aColor);
  }
  
  private String getColorUsingPubHashKey() throws IOException {
    String vPubHashKey = aS1Protocol.getPublicKeyHash(aChannel);
    // An unmapped hash yields a null color.
    return aColorMap.get(vPubHashKey);
  }
  
  // ==========================================================================
  // Method for getting the Erom version
  
  private String[] getErom() throws IOException {    
    // Unlike parseTaUnit, this reads the protocol's version string, and an IOException propagates
    // instead of becoming "".
    String vTotal = aS1Protocol.getEromVersion(aChannel);
    int vIndex = vTotal.indexOf(DELIM);
    // No schema found
    if (vIndex == -1) {
      return new String[] { vTotal, "" };
    }
    else {
      String vIdentifierId = vTotal.substring(0, vIndex);
      String vIdentifierVer = vTotal.substring(vIndex + 1, vTotal.length());
      return new String[] { vIdentifierId, vIdentifierVer };
    }
  }
  
  // ==========================================================================
  // Method for reading DRM key file
  
  private void setDRM() {
    try {
      int vUnit = TA_UNIT_DRM;
      aLogger.info("Reading DRM TA unit: " + vUnit);
      // Reads the unit directly rather than through readTa, so a failure becomes "None" instead of
      // null.
      byte[] vUnitData = aS1Protocol.readTaUnit(aChannel, vUnit).getUnitData();
      aDRM = parseDRMByteArray(vUnitData);
    }
    catch (java.io.IOException pEx) {
      aLogger.info("Exception when reading DRM: " + pEx.getMessage());
      aLogger.trace(pEx);
      aDRM = "None";
    }
    aLogger.info("DRM: " + aDRM);
  }
  
  private void setRooted() {
    // Stays "None" when the status is null or the read fails. Otherwise it is "true" only for
    // "ROOTED", ignoring case.
    aRooted = "None";
    try {
      String vRootingStatus = aS1Protocol.getRootingStatus(aChannel);
      if (vRootingStatus != null) {
        aRooted =
            "ROOTED".equalsIgnoreCase(vRootingStatus) ? Boolean.toString(true) :
                Boolean.toString(false);
      }
    }
    catch (IOException pEx) {
      aLogger.info("Exception when reading Rooting status");
      aLogger.trace(pEx);
    }
    aLogger.info("Rooting Status: " + aRooted);
  }
  
  private void setRemoteLock() {
    // Stays "None" when the status is null or the read fails. Otherwise it is "true" only for
    // "LOCKED", ignoring case.
    aRemoteLock = "None";
    try {
      String vRemoteLockStatus = aS1Protocol.getRemoteLockStatus(aChannel);
      if (vRemoteLockStatus != null) {
        aRemoteLock =
            "LOCKED".equalsIgnoreCase(vRemoteLockStatus) ? Boolean.toString(true) :
                Boolean.toString(false);
      }
    }
    catch (IOException pEx) {
      aLogger.info("Exception when reading Remote Lock status");
      aLogger.trace(pEx);
    }
    aLogger.info("Remote Lock Status: " + aRemoteLock);
  }
  
  private void setRestrictOSV() {
    Boolean vRestrictOSV = readTaBool(TA_OSV_RESTRICTION);
    // An unreadable unit is published as "", not "None".
    if (vRestrictOSV == null) {
      aRestrictOSV = "";
    }
    else {
      aRestrictOSV = vRestrictOSV.toString();
    }
    aLogger.info("OSV restricted: " + aRestrictOSV);
  }
  
  private void setFDRStatus() {
    // The count and the timestamp are read independently, and each becomes "" on its own failure.
    // The timestamp is published as the decimal string of the long.
    Integer vFDRCount = readTaInt(TA_FACTORY_DATA_RESET_COUNTER);
    if (vFDRCount == null) {
      aFDRCount = "";
    }
    else {
      aFDRCount = vFDRCount.toString();
    }
    aLogger.info("Factory Data Reset count: " + aFDRCount);
    
    Long vFDRTimestamp = readTaLong(TA_FACTORY_DATA_RESET_TIMESTAMP);
    if (vFDRTimestamp == null) {
      aFDRTimestamp = "";
    }
    else {
      aFDRTimestamp = vFDRTimestamp.toString();
    }
    aLogger.info("Latest Factory Data Reset: " + aFDRTimestamp);
  }
  
  private void setFlashTimestamp() {
    // Becomes "" when the unit cannot be read.
    aFlashTimestamp = readTaString(TA_CSFLASH_TIMESTAMP, CHARSET);
    aLogger.info("Latest flash: " + aFlashTimestamp);
  }
  
  
  private void setSecurityState() {
    try {
      aSecState = aS1Protocol.getSECState(aChannel);
    }
    catch (IOException pEx) {
      aLogger.info("Exception when reading the security state from version respons");
      aLogger.trace(pEx);
      // The failure is stored as an empty Optional, which setIdentifiers publishes as null.
      aSecState = Optional.empty();
    }
    aLogger.info("Security State: " + aSecState);
  }
  
  protected void setLoaderAid(final GenericChannel pChannel) throws IOException {
    aLoaderAid = aS1Protocol.getLoaderAid(pChannel);
    aLogger.info("Loader AID: " + aLoaderAid);
  }
  
  protected void setSoftwareAid(final GenericChannel pChannel) throws IOException {
    aSWAid = aS1Protocol.getSoftwareAid(pChannel);
    aLogger.info("SW AID: " + aSWAid);
  }
  
  @Override
  public String getProtocolName() {
    // Yields "S1Protocol", the simple class name.
    return S1Protocol.class.getSimpleName();
  }
  
  private void setBuildVariant() {
    // "USER" is kept when the unit cannot be read; otherwise BuildVariantUtil maps the integer.
    aBuildVariant = "USER";
    Integer vBuildVariant = readTaInt(TA_UNIT_BUILD);
    if (vBuildVariant != null) {
      aBuildVariant = BuildVariantUtil.getBuildVariant(vBuildVariant);
    }
    aLogger.info("Build Variant: " + vBuildVariant + " -> " + aBuildVariant);

  }
  
  private void setXCSKeyStore() throws IOException {
    aXCSKeyStore = aS1Protocol.getXCSKeyStore(aChannel);
    aLogger.info("Keystore: " + aXCSKeyStore);

  }
  
  private void setMemoryDeviceInfo() throws IOException {
    aMemoryDeviceInfo = aS1Protocol.getMemoryDeviceInfo(aChannel);
    aLogger.info("Memory Device Info: " + aMemoryDeviceInfo);
  }
  
  
  @Override
  public IdentifiersAndFlags readPlatformSpecificIdentifiers(final String pHwPlatform) {
    // Returns an empty IdentifiersAndFlags whatever platform is passed.
    return new IdentifiersAndFlags();
  }

}
