/*
 * Reads a device's identity over a channel through a BHQProtocol service and republishes it as
 * named identifiers and a tracking record. readIdentifiers keeps the channel, queries each value
 * in a fixed sequence and caches each as a string in a field. setIdentifiers and getTracking only
 * copy those fields, so they must run after readIdentifiers or they pass nulls. The protocol
 * either comes from the caller or is looked up from the OSGi service registry under PROTOCOL_BHQ,
 * and abortIdentification closes the kept channel.
 */
package com.velnenor.cs.device.io.bhq.identification;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.bhq.BHQProtocol;
import com.velnenor.cs.device.io.generic.identification.GenericIdentification;
import com.velnenor.cs.device.io.generic.identification.GenericIdentificationTracking;
import com.velnenor.cs.device.io.generic.identification.IdentificationDeviceRestarter;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.ma.domain.identifier.IdentifiersAndFlags;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class BHQIdentification extends GenericIdentification {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Set by readIdentifiers and reused by getSignPkg, getDRM and abortIdentification; null before
     * the first read.
     */
    private GenericChannel aChannel;
    private BHQProtocol aProtocol;

    private String aImei;
    private String aModel;
    private String aSWId;
    private String aSWVer;
    private String aCDA;
    private String aCDAVer;
    private String aLang;
    private String aSimlocked;
    private String aTAC8;
    private String aSignPkg;
    private String aDRM;

    /**
     * Uses the given protocol directly, skipping the registry lookup done by the no-argument
     * constructor.
     */
    public BHQIdentification(final BHQProtocol service){
        aProtocol = service;
    }

    public BHQIdentification() {
       // Finds the context of the bundle that loaded this class, so the class must be loaded from
       // an OSGi bundle.
       final BundleContext ctx = FrameworkUtil.getBundle(getClass()).getBundleContext();

       final ProtocolServiceUtility util = new ProtocolServiceUtility(ctx);
       aProtocol = util.getProtocolService("PROTOCOL_BHQ", BHQProtocol.class);
    }

    @Override
    public String getName() {
        return "BHQIdentification";
    }

    @Override
    public String getProtocolName() {
        return BHQProtocol.class.getSimpleName();
    }

    @Override
    public IdentifiersAndFlags readPlatformSpecificIdentifiers(final String pHwPlatform) {
        // Returns an empty IdentifiersAndFlags whatever pHwPlatform is, so no platform-specific
        // identifiers are added.
        return new IdentifiersAndFlags();
    }

    @Override
    protected void readIdentifiers(final IdentificationDeviceRestarter restarter,
        final GenericChannel channel) throws Exception
    {
        aLogger.info("BHQ identification started");

        //Keep the channel.
        aChannel = channel;

        //Read the imei.
        aImei = aProtocol.getImei(aChannel);
        aLogger.info("Imei: " + aImei);

        //Extract TAC8 from IMEI.
        aTAC8 = getTac8FromImei(aImei);
        aLogger.info("TAC8: " + aTAC8);

        //Read the model.
        aModel = aProtocol.getPhoneName(aChannel);
        aLogger.info("Model: " + aModel);

        //Read the software id.
        aSWId = aProtocol.getSoftwareId(aChannel);
        aLogger.info("Software Id: " + aSWId);

        //Read the software version.
        aSWVer = aProtocol.getSoftwareVersion(aChannel);
        aLogger.info("Software Version: " + aSWVer);

        //Read the cda id.
        aCDA = aProtocol.getCustomizationId(aChannel);
        aLogger.info("CDA Id: " + aCDA);

        //Read the cda version.
        aCDAVer = aProtocol.getCustomizationVersion(aChannel);
        aLogger.info("CDA Version: " + aCDAVer);

        //Read the language variant.
        aLang = aProtocol.getCustomizationVariant(aChannel);
        aLogger.info("Language: " + aLang);

        //Read sim locked status.
        aSimlocked = new Boolean(aProtocol.isSimlocked(aChannel)).toString();
        aLogger.info("Simlocked: " + aSimlocked);

        //Read signed/unsigned status.
        aSignPkg = getSignPkg();
        aLogger.info("SignPkg: " + aSignPkg);

        //Read the drm status
        aDRM = getDRM();
        aLogger.info("DRM: " + aDRM);

        aLogger.info("BHQ identification finished");
    }

    @Override
    protected void setIdentifiers() {
        //Create the AppSWVer string.
        final String appSWVer = aSWVer + "-" + aCDAVer;

        //Set the identifiers.
        setIdentifier("SIMLocked", aSimlocked);
        setIdentifier("SignPkg", aSignPkg);
        setIdentifier("Model", aModel);
        setIdentifier("TAC8", aTAC8);
        setIdentifier("DRMKEY", aDRM);
        setIdentifier("IMEI", aImei);
        setIdentifier("CDA", aCDA);
        setIdentifier("CDAVer", aCDAVer);
        setIdentifier("SoftwareRev", aSWVer);
        setIdentifier("Language", aLang);
        setIdentifier("AppSWVer",appSWVer);
        setIdentifier("AppSWId", aSWId);
        setIdentifier("SigSWCXC", aSWId);
        setIdentifier("HWPlatform", "HW_PLATFORM_BHQ");
    }

    @Override
    protected GenericIdentificationTracking getTracking() {
        final GenericIdentificationTracking stat =
            new GenericIdentificationTracking(aImei, aModel, null,
                                              aSWId, aSWVer, aCDA, aCDAVer, null, null);
        return stat;
    }

    private String getSignPkg() throws ChannelException
    {
        final String secMode = aProtocol.getSecMode(aChannel);
        // Only a mode equal to on, in any letter case, counts as signed; every other value gives
        // UNSIGNED.
        String signPkg = "UNSIGNED";
        if (secMode.equalsIgnoreCase("on")) {
            signPkg = "SIGNED";
        }
        return signPkg;
    }

    private String getDRM()
    {
        byte [] readBytes = null;
        try {
            // A ChannelException is swallowed, leaving readBytes null, so a failed DRM query never
            // aborts identification and the null array goes to parseDRMByteArray.
            readBytes = aProtocol.getDRMStatus(aChannel);
        } catch (ChannelException e) {
            //Ignore exception
        }

        return parseDRMByteArray(readBytes);
    }

    @Override
    protected void abortIdentification() throws IOException {
        // The channel is null if abort comes before readIdentifiers stored it, so nothing is
        // closed then.
        if (aChannel != null) {
            aChannel.close();
        }
    }

    private String getTac8FromImei(final String imei) {
        String tac8 = "None";

        // Needs at least eight characters; for example 356938035643809 gives 35693803, while null
        // or a seven-character value gives None.
        if ((imei != null) && (imei.length() > 7)) {
            //Get TAC8.
            tac8 = imei.substring(0, 8);
        }

        return tac8;
    }
}
