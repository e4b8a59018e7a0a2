/*
 * Reads identifiers from an A2 handset over a channel and keeps them in fields for later
 * publishing. readIdentifiers asks the IC protocol for the platform and IMEI. If that IMEI read
 * throws IOException, it switches the handset to Protrom and reads only the IMEI, CID and a
 * domain-based color. Otherwise it reads many GDFS units and IC flags, then switches to Protrom
 * anyway. setIdentifiers and getTracking read the fields afterwards, so readIdentifiers has to run
 * first or most values are still null. abortIdentification closes the channel that readIdentifiers
 * stored.
 */
package com.velnenor.cs.device.io.a2.identification;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.A2Protocol;
import com.velnenor.cs.device.io.a2.ICProtocol;
import com.velnenor.cs.device.io.a2.ICProtocol.IC_PLATFORM;
import com.velnenor.cs.device.io.generic.identification.GenericIdentification;
import com.velnenor.cs.device.io.generic.identification.GenericIdentificationTracking;
import com.velnenor.cs.device.io.generic.identification.IdentificationDeviceRestarter;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.charset.StandardCharset;
import com.velnenor.cs.ma.domain.identifier.IdentifiersAndFlags;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class A2Identification extends GenericIdentification
{
	private static LoggerInterface aLogger = LoggingHandler.createLogger();

	// GDFS lookup data
    private final static String GDFS_UNIT_CDF        = "0x1874";
    /**
     * Each unit id here is a hex string passed as the unit argument of readGDFS, always with
     * "0x00" before it. The model unit is decoded as UTF-16LE and the others as UTF-8.
     */
    private final static String GDFS_UNIT_CDF_VER    = "0x1875";
    private final static String GDFS_UNIT_SW         = "0x18A1";
    private final static String GDFS_UNIT_SW_VER     = "0x18A2";
    private final static String GDFS_UNIT_LANG       = "0x1873";
    private final static String GDFS_UNIT_MODEL      = "0x1847";
    private final static String GDFS_UNIT_FS         = "0x1876";
    private final static String GDFS_UNIT_FS_VER     = "0x1877";

    // Global objects
    private GenericChannel   aChannel;
    private ICProtocol       aICProtocol;
    private A2Protocol       aA2Protocol;
    /**
     * Set true only when the IC IMEI read throws IOException; it selects the Protrom branch of
     * readIdentifiers.
     */
    private boolean          aProtromIdentification;
    /**
     * Stays DB_3350 until readIdentifiers replaces it from the IC protocol;
     * setServiceLogicIdentifier maps it to the HWPlatform value.
     */
    private IC_PLATFORM      aPlatform = IC_PLATFORM.DB_3350;

    // Stored values
    private String aImei;
    /**
     * After a Protrom read only IMEI, TAC8, CID, color, model and mode are set here, and the rest
     * stay null when setIdentifiers publishes them. The flag fields hold "true" or "false"
     * strings.
     */
    private String aModel;
    private String aMode;
    private String aSWId;
    private String aSWVer;
    private String aCDF;
    private String aCDFVer;
    private String aLang;
    private String aFS;
    private String aFSVer;
    private String aSemcBoot;
    private String aTAC8;
    private String aColor;
    private String aCID;
    private String aDRM;
    private String aSIMLockCustomized;
    private String aActivated;
    private String aIsFactoryFresh;
    private String aIsSIMLockReusable;

    // ==============================================================================
	// PUBLIC A2Identification
	// ==============================================================================
	public A2Identification(ICProtocol icProtocol, A2Protocol a2Protocol)
	{
		// Takes the protocols directly instead of looking them up in OSGi as the no-argument
		// constructor does.
		aICProtocol = icProtocol;
		aA2Protocol = a2Protocol;
	}

    // ==============================================================================
    // PUBLIC A2Identification
    // ==============================================================================
    public A2Identification()
    {
        // Needs this class to be loaded by an OSGi bundle, since FrameworkUtil.getBundle returns
        // null for classes outside one.
        BundleContext bc = FrameworkUtil.getBundle(this.getClass()).getBundleContext();

        ProtocolServiceUtility utility = new ProtocolServiceUtility(bc);
        aICProtocol = utility.getProtocolService("PROTOCOL_IC",
                ICProtocol.class);
        aA2Protocol = utility.getProtocolService("PROTOCOL_A2",
                A2Protocol.class);

    }
	
	// ==============================================================================
	// getName
	// ==============================================================================
	/**
	 * Get the name of the identification
	 *
	 * @return the name
	 */
	public String getName()
	{
		return "A2Identification";
	}

	@Override
	public String getProtocolName()
	{
		// Yields the simple class name of A2Protocol, "A2Protocol".
		return A2Protocol.class.getSimpleName();
	}

	@Override
	public IdentifiersAndFlags readPlatformSpecificIdentifiers(String pHwPlatform)
	{
		// Always an empty IdentifiersAndFlags, whatever pHwPlatform is.
		return new IdentifiersAndFlags();
	}

    // ==============================================================================
	// PROTECTED readIdentifiers
	// ==============================================================================
    @Override
    protected void readIdentifiers(IdentificationDeviceRestarter deviceRestarter, GenericChannel channel) throws Exception
    {
        aLogger.info("A2 identification started");

		aChannel = channel;

		// The platform is read outside the try below, so an IOException here propagates instead of
		// leading to the Protrom fallback.
		aPlatform = aICProtocol.getPlatform(aChannel);

		// Try first with the normal IC protocol, and if it fails, then try Protrom identification
        try
        {
            aLogger.info("Trying with IC identification");

            // Only an IOException thrown inside this try diverts to Protrom; other exception types
            // propagate out of readIdentifiers.
            aImei = aICProtocol.getImei(aChannel);
            aLogger.info("Imei: " + aImei);

            aTAC8 = getTac8FromImei(aImei);
            aLogger.info("TAC8: " + aTAC8);

            aProtromIdentification = false;

            aMode = "Service";
            aLogger.info("Mode: " + aMode);
        }
        catch (IOException error)
        {
            // The IC failure is logged, not rethrown, and the mode "2+5" records that the Protrom
            // path was taken.
            aLogger.info("Ignoring exception: " + error.getMessage());
            aProtromIdentification = true;

            aMode = "2+5";
            aLogger.info("Mode: " + aMode);
        }

		// If we are still alive, we have successfully used IC protocol
		// Otherwise we will start Protrom identification
		if (aProtromIdentification)
        {
			// The handset is switched to Protrom before any A2 protocol read. The model is the
			// fixed "A2", not read from the device.
			aLogger.info("Trying Protrom identification");

			// Change from IC to Protrom protocol
			aA2Protocol.changeProtocolToProtrom(aChannel);
			aLogger.info("Protrom initialized");

            aImei = aA2Protocol.getImei(aChannel);
            aLogger.info("Imei: " + aImei);

            aTAC8 = getTac8FromImei(aImei);
            aLogger.info("TAC8: " + aTAC8);

            aCID = aA2Protocol.getCid(aChannel);
            aLogger.info("CID: " + aCID);

			aColor = getColor(aA2Protocol.getMeDomain(aChannel));
			aLogger.info("Color: " + aColor);

			aModel = "A2";
            aLogger.info("Model: " + aModel);
		}  // if Protrom Identification
		else
        {
            // Each GDFS or IC call here can throw IOException out of readIdentifiers, since this
            // branch has no try. The handset is switched to Protrom at the end, so both branches
            // leave it in Protrom mode.
            aLogger.info("Continue with IC identification");

            aModel = getModel();
			aModel = getValidIdentifierValue(aModel);
            aLogger.info("Model: " + aModel);

			aSWId = getGDFSString(GDFS_UNIT_SW);
            aLogger.info("Software Id: " + aSWId);

            aSWVer = getGDFSString(GDFS_UNIT_SW_VER);
            aLogger.info("Software Version: " + aSWVer);

			aCDF = getCDF();
            aLogger.info("CDF Id: " + aCDF);

            aCDFVer = getGDFSString(GDFS_UNIT_CDF_VER);
            aLogger.info("CDF Version: " + aCDFVer);

            aLang = getGDFSString(GDFS_UNIT_LANG);
            aLogger.info("Language: " + aLang);

			aFS = getGDFSString(GDFS_UNIT_FS);
            aLogger.info("FileSystem Id: " + aFS);

			aFSVer = getGDFSString(GDFS_UNIT_FS_VER);
            aLogger.info("FileSystem Version: " + aFSVer);

			aSemcBoot = aICProtocol.getSEMCBootInfo(aChannel);
            aLogger.info("SEMCBoot: " + aSemcBoot);

            aDRM = getDRM();
            aLogger.info("DRM: " + aDRM);

            aCID = aICProtocol.getOTPCID(aChannel);
            aLogger.info("CID: " + aCID);

            aColor = getColor(aICProtocol.getDomain(aChannel));
            aLogger.info("Color: " + aColor);

            // Flags are stored as Boolean.toString results, "true" or "false", which
            // setSIMLockReusable compares against.
            aSIMLockCustomized = new Boolean(aICProtocol.isSIMLocked(aChannel)).toString();
            aLogger.info("SIMLocked: " + aSIMLockCustomized);

            aActivated = new Boolean(aICProtocol.isActivated(aChannel)).toString();
            aLogger.info("Activated: " + aActivated);

            boolean isFactoryFresh = aICProtocol.isFactoryFresh(aChannel);
            aIsFactoryFresh = new Boolean(isFactoryFresh).toString();
            aLogger.info("FactoryFresh: " + aIsFactoryFresh);

            // Must follow the three flag reads above, because it calls equals on aActivated,
            // aIsFactoryFresh and aSIMLockCustomized.
            setSIMLockReusable();
            aLogger.info("SIMLockReusable: " + aIsSIMLockReusable);

            // Leave the handset in Protrom mode
            aA2Protocol.changeProtocolToProtrom(aChannel);
        } // else IC identification

        aLogger.info("A2 identification finished");
	}

    // ==============================================================================
	// PROTECTED setIdentifiers
	// ==============================================================================
    @Override
    protected void setIdentifiers()
    {
        // Some values go out under two keys: CDF as CDA and CDFId, its version as CDAVer and
        // CDFVer, software id as SigSWCXC and AppSWId, software version as SoftwareRev and
        // AppSWVer.
        setIdentifier("Color", aColor);
        setIdentifier("CID", aCID);
        setIdentifier("SIMLockCustomized", aSIMLockCustomized);
        setIdentifier("FactoryFresh", aIsFactoryFresh);
        setIdentifier("SIMLockReusable", aIsSIMLockReusable);
        setIdentifier("Activated", aActivated);
        setIdentifier("CDA", aCDF);
        setIdentifier("CDAVer", aCDFVer);
        setIdentifier("CDFId", aCDF);
        setIdentifier("CDFVer", aCDFVer);
        setIdentifier("Model", aModel);
        setIdentifier("BootSWId", aSemcBoot);
        setIdentifier("SoftwareRev", aSWVer);
        setIdentifier("SigSWCXC", aSWId);
        setIdentifier("AppSWVer", aSWVer);
        setIdentifier("AppSWId", aSWId);
        setIdentifier("IMEI", aImei);
        setIdentifier("DRMKEY", aDRM);
        setIdentifier("TAC8", aTAC8);
        setIdentifier("FSId", aFS);
        setIdentifier("FSVer", aFSVer);
        setIdentifier("LangSW", aLang);
        setIdentifier("Mode", aMode);

        setServiceLogicIdentifier();
    }

    // ==============================================================================
	// PROTECTED getTracking
	// ==============================================================================
    @Override
	protected GenericIdentificationTracking getTracking()
	{
		// Passes the IMEI, model, software id and version, and CDF id and version, with null in
		// the third, eighth and ninth positions.
		return new GenericIdentificationTracking(
				aImei,
				aModel,
				null,
                aSWId,
				aSWVer,
				aCDF,
				aCDFVer,
				null,
				null);
	}

	// ==============================================================================
	// PRIVATE setServiceLogicIdentifier
	// ==============================================================================
	private void setServiceLogicIdentifier()
	{
		String hwPlatform = null;

		// Platforms without a case leave hwPlatform null, and HWPlatform is set to null.
		switch (aPlatform)
		{
		case DB_3350 : hwPlatform = "HW_PLATFORM_DB3350"; break;
		case DB_3210 : hwPlatform = "HW_PLATFORM_DB3210"; break;
		case DB_3200 : hwPlatform = "HW_PLATFORM_DB3200"; break;
		case DB_3150 : hwPlatform = "HW_PLATFORM_DB3150"; break;
		}

		// When readIdentifiers has not run, aPlatform is still the default, so this publishes
		// "HW_PLATFORM_DB3350".
		setIdentifier("HWPlatform", hwPlatform);
	}

    // ==============================================================================
	// PRIVATE getModel
	// ==============================================================================
	private String getModel() throws IOException
	{
        // Same block "0x00" and true flag as getGDFSString, but decoded as UTF-16LE instead of
        // UTF-8.
        byte[] gdfsByteArray = aICProtocol.readGDFS(aChannel, "0x00", GDFS_UNIT_MODEL);
        return ByteUtils.bytesToString(gdfsByteArray, StandardCharset.UTF_16LE_CHARSET, true);
	}

    private void setSIMLockReusable() {

        // Example: activated "true", factory fresh "true" and SIM-locked "false" give "true". Any
        // other combination gives "false".
        if(aActivated.equals("true") && aIsFactoryFresh.equals("true") && aSIMLockCustomized.equals("false")) {
            aIsSIMLockReusable = "true";
        } else {
            aIsSIMLockReusable = "false";
        }
    }
	private String getDRM()
	{
		byte[] gdfsByteArray = (byte[]) null;
		try
		{
            // The DRM unit is read by its literal id rather than through a constant.
            gdfsByteArray = aICProtocol.readGDFS(aChannel, "0x00", "0x18E5");
		}
		catch(IOException e)
		{
			// An IOException here does not stop identification: gdfsByteArray stays null and that
			// null is passed to parseDRMByteArray.
			aLogger.info("Could not read DRM GDFS unit");
		}
		return parseDRMByteArray(gdfsByteArray);
	}

	// ==============================================================================
	// PRIVATE getCDF
	// ==============================================================================
	private String getCDF() throws IOException
	{
		String cdf = getGDFSString(GDFS_UNIT_CDF);

		// Example: "CDF1234" becomes "1234". A value with neither prefix is returned unchanged.
		if (cdf.startsWith("CDA") || cdf.startsWith("CDF"))
			cdf = cdf.substring(3);

		return cdf;
	}

	// ==============================================================================
	// PRIVATE getColor
	// ==============================================================================
	private String getColor(String aDomain) throws Exception
	{
		// Matches are exact and case-sensitive; any other domain gives "None", and a null domain
		// throws NullPointerException here.
		if (aDomain.equals("Product"))
			return "Red";

		if (aDomain.equals("R&D"))
			return "Brown";

		if (aDomain.equals("Factory"))
			return "Blue";

		if (aDomain.equals("Service"))
			return "Black";

		return "None";
	}

	// ==============================================================================
	// PRIVATE getGDFSString
	// ==============================================================================
	private String getGDFSString(String unit) throws IOException
	{
		// An IOException from readGDFS propagates to readIdentifiers, where it ends the IC branch.
		return ByteUtils.bytesToString(aICProtocol.readGDFS(aChannel, "0x00", unit), StandardCharset.UTF_8_CHARSET, true);
	}

	// ==============================================================================
	// PROTECTED abortIdentification
	// ==============================================================================
    @Override
    protected void abortIdentification() throws IOException {
        // aChannel is set only in readIdentifiers, so an abort before that closes nothing.
        if (aChannel != null)
		    aChannel.close();
	}

    // ==============================================================================
	// PRIVATE getTac8FromIMEI
	// ==============================================================================
	private String getTac8FromImei(String imei)
	{
		// Example: "123456789012345" gives "12345678". Null or anything shorter than eight
		// characters gives "None".
		if ((imei != null) && imei.length() > 7)
			return imei.substring(0,8);
		else
			return "None";
	}
}
