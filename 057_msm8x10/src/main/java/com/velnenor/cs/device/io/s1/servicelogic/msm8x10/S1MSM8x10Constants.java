/*
 * String keys shared by the MSM8x10 service logics. The flow-type keys name ServiceFile attributes
 * in the service config (FSP and APPSW are read that way), and the XML entry names are tags whose
 * values getTagValues collects as file names to exclude.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8x10;

public class S1MSM8x10Constants
{
  // flow types
  static final String LOADER = "cLOADER";
  static final String S1BOOT = "cS1_BOOT";
  static final String S1BOOTCONFIG = "cS1_BOOT_CONFIG";
  static final String APPSW = "cAPP_SW";
  static final String FSP = "cFSP";
  static final String MSCDF = "cMS_CDF";
  static final String ELABEL = "cE_LABEL";
  static final String TA = "cTA";

  // xml entries
  static final String UPDATE_XML_SIMLOCK = "SIMLOCK";
  static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";
  static final String UPDATE_XML_NOERASE = "NOERASE";
  static final String UPDATE_XML_BOOT = "BOOT";
}
