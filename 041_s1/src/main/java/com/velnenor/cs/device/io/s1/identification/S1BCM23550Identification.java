/*
 * Narrows the S1 identification by replacing several device reads with fixed values. Color, loader
 * AID, software AID and the three SIM lock flags are set without touching the channel. The
 * tracking record carries the MSN where the parent puts the IMEI. Once the parent has set its
 * identifiers, CDFId, Serial and SecurityStateType are set again from constants or the MSN.
 */
package com.velnenor.cs.device.io.s1.identification;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.identification.GenericIdentificationTracking;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.util.Optional;

public class S1BCM23550Identification extends S1Identification {

  //SETUP ***********************************************************************
  private static LoggerInterface aLogger = LoggingHandler.createLogger();
  private static final String BROOKS_CDF_ID = "1291-6001";
  private static final String BROOKS_SECURITY_STATE_TYPE = "COMMERCIAL";
   
  //CONSTRUCTOR *****************************************************************  
  public S1BCM23550Identification() {

  }
  
  @Override
  public String getName() {
    return "S1BCM23550Identification";
  }
  
  @Override
  protected void setIdentifiers() {
    super.setIdentifiers();
    
    aLogger.info("Setting hardcoded CDFId");
    setIdentifier("CDFId", BROOKS_CDF_ID);
    aLogger.info("Setting Serial identifier to same as MSN.");
    // aMSN is filled by the inherited setMSN during readIdentifiers, so this relies on
    // readIdentifiers having run first.
    setIdentifier("Serial", aMSN);
    aLogger.info("Setting hardcoded SecurityStateType");
    setIdentifier("SecurityStateType", BROOKS_SECURITY_STATE_TYPE);
  }
  
  /**
   * pPlatform is ignored; the result is always this fixed, non-empty value.
   */
  public Optional<String> getHWPlatform(final String pPlatform) {
    String vHWPlatForm = "HW_PLATFORM_S1_BCM23550";
    return Optional.of(vHWPlatForm);
  }
  
  @Override
  protected GenericIdentificationTracking getTracking() {
    return new GenericIdentificationTracking(aMSN, aModel, aMSN, aSW, aSWVer, "NA", "NA", null, null);
  }
  
  @Override
  protected void setColor() {
    aColor = "None";
  }
  
  @Override
  protected void setLoaderAid(final GenericChannel pChannel) {
    aLoaderAid = "None";
  }
  
  @Override
  protected void setSoftwareAid(final GenericChannel pChannel) {
    aSWAid = "None";
  }
  
  @Override
  protected void setFactoryFresh() {
    // Because factory fresh is fixed to "false", the parent's setSIMLockReusable yields "false"
    // for this class.
    aIsFactoryFresh = "false";
  }
  
  @Override
  protected void setSIMLocked() {
    aSIMLockCustomized = "false";
  }
  
  @Override
  protected void setActivated() {
    aActivated = "true";
  }
}
