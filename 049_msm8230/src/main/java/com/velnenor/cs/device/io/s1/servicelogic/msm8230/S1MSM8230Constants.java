/*
 * String keys shared by the service logic classes. APPSW and FSP are used to look up content files
 * in the service config. The UPDATE_XML names are tag names passed to getTagValues.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8230;

public class S1MSM8230Constants {

	// Content types.
	static final String LOADER = "cLOADER";
	static final String S1BOOT = "cS1_BOOT";
	static final String S1BOOTCONFIG="cS1_BOOT_CONFIG";
	static final String APPSW = "cAPP_SW";
	static final String FSP = "cFSP";
	static final String MSCDF = "cMS_CDF";
	static final String ELABEL = "cE_LABEL";
	static final String TA = "cTA";
	 
	//Partition images 
	static final String UPDATE_XML_SIMLOCK = "SIMLOCK";
	static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";
	static final String UPDATE_XML_NOERASE = "NOERASE";
	static final String UPDATE_XML_BOOT="BOOT";
	static final String RESET_STARTUP_FLAG = "cRESET_STARTUP_FLAG";
}
