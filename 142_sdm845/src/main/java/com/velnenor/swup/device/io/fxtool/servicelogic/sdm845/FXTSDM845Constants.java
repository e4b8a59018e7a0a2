/*
 * Holds the string keys, a slot-selection command and the file name patterns shared by the SDM845
 * FX-tool service logics.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm845;

import java.util.Arrays;
import java.util.List;

/**
 * Constants used in FXTSDM845 service logic.
 */

public final class FXTSDM845Constants {

  /**
   * Private so the class cannot be instantiated; its members are package-private and can be read
   * only from within this package.
   */
  private FXTSDM845Constants() {
  }

  static final String UPDATE_XML_SIMLOCK = "SIMLOCK";
  static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";
  static final String UPDATE_XML_NOERASE = "NOERASE";
  static final String UPDATE_XML_FACTORYONLY = "FACTORY_ONLY";
  static final String UPDATE_XML_BOOT = "BOOT";
  static final String UPDATE_XML_CARRIER = "CARRIER";
  static final String UPDATE_XML_RESETNONSECUREADB = "RESETNONSECUREADB";
  static final String UPDATE_XML_BUILDPROPS = "BUILDPROPS";
  static final String MULTI_SELECT_MESSAGE = "Please select color of the connected device.";
  /**
   * Command text that sets slot a as the active slot.
   */
  static final String SET_ACTIVE_PARTION_A = "TYPE=\"SET_ACTIVE_SLOT\";SLOT=\"a\";";
  /**
   * Arrays.asList returns a fixed-size list, so set works but add or remove throw
   * UnsupportedOperationException. The entries are wildcard file name patterns.
   */
  static final List<String> FWU_EXCLUDE_FILES_APPSW = Arrays.asList("kernel_*", "system_other_**",
      "system_*", "userdata_*", "vbmeta_*", "dtbo_*", "vendor_*");

}
