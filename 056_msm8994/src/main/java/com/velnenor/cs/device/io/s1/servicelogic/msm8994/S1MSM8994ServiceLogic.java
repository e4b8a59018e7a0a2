package com.velnenor.cs.device.io.s1.servicelogic.msm8994;

import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericESSServiceLogic;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1SendingServiceLogic;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtilsFactory;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.xml.sax.SAXException;

/**
 * Shared MSM8994 flash steps. Channel, context and identification are only valid after
 * initService, or after a constructor that sets them, and every send method relies on them.
 */
abstract class S1MSM8994ServiceLogic extends GenericESSServiceLogic implements S1SendingServiceLogic {
   protected final S1Protocol aProtocol;

   protected final S1ServiceLogicUtils aUtils;

   protected ExecutingContext aContext;

   protected GenericChannel aChannel;

   protected IdentificationResult aIdentificationResult;
   
   private ExecutingServiceConfig aConfig;

   S1MSM8994ServiceLogic(final S1Protocol protocol, final S1ServiceLogicUtils utils) {
      aProtocol = protocol;
      aUtils = utils;
   }
   
   /**
    * Fetches the S1 protocol from the OSGi registry, so this constructor only works when the class
    * runs inside an OSGi bundle.
    */
   S1MSM8994ServiceLogic() {
      aProtocol = initProtocol();
      aUtils = S1ServiceLogicUtilsFactory.getS1SericeLogicUtility();
   }

   public void initService(final ExecutingContext context,
                           final ExecutingServiceConfig serviceConfig,
                           boolean setFlashInProgress, boolean sendDiagnostics)
         throws IOException {
      aContext = context;
      aConfig = serviceConfig;
      
      log("Preparing service...");
      aChannel = context.getChannel();
      aIdentificationResult = context.getIdentficationResult();
      
      // Load the flashing application
      String vLoader = "cLOADER";
      // The loader must run before any other command; configuration, buffer size and all later
      // transfers talk to it. BROWN colour selects a configuration variant.
      aUtils.sendLoader(aChannel,
                        serviceConfig,
                        aProtocol,
                        serviceConfig.getAttribute(ServiceFile.class, vLoader));

      // Configure the loader now that it is loaded
      aUtils.configureLoader(aChannel, serviceConfig, aProtocol, aIdentificationResult.getColor() == Color.BROWN);

      // Setting max buffer size and storing diagnostics
      aUtils.useMaxUSBBufferSize(aChannel);

      // Diagnostics use the larger USB buffer configured just above. A RED colour is passed as a
      // flag.
      if (sendDiagnostics) {
         aUtils.storeRCADiagnostics(context,
                                    aChannel,
                                    aProtocol,
                                    (aIdentificationResult.getColor() == Color.RED),
                                    true);
      }

      if (setFlashInProgress) {
         // Flag that we are flashing
         aUtils.setFlashInProgress(aChannel, aProtocol, true);
      }
      log("...service successfully prepared.");
   }

   public String sendPartitionImage(final ExecutingServiceConfig serviceConfig)
         throws IOException, SAXException, ParserConfigurationException,
         ServiceMisconfiguredException {
      return aUtils.sendPartitionImage(aChannel, serviceConfig, aProtocol,
        serviceConfig.getAttribute(ServiceFile.class, "cAPP_SW"),
            "SYSTEMPARTITIONIMAGE");
   }
   
   public String updateBoot(final ExecutingServiceConfig serviceConfig) throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException {
      final String versionResponse = new String(aProtocol.getCachedVersionResponseBytes(aChannel),
                                  StandardCharsets.US_ASCII);
      // Only the first hex digit after each IDCODE quote is forced to 0, with one replacement per
      // key. For example IDCODE_1="A3 becomes IDCODE_1="03. The changed response is what boot
      // delivery matching sees, while the device's real response stays cached unchanged.
      String versionResponseWith0AsIdCode = versionResponse.replaceFirst("IDCODE_1=\"[0-9A-Fa-f]{1}", "IDCODE_1=\"0");
      versionResponseWith0AsIdCode = versionResponseWith0AsIdCode.replaceFirst("IDCODE_2=\"[0-9A-Fa-f]{1}", "IDCODE_2=\"0");

      // Returns the boot file name that was used, which callers exclude from the later APP_SW
      // transfer.
      return aUtils.updateBootDelivery(aChannel,
            serviceConfig,
            aProtocol,
            serviceConfig.getAttribute(ServiceFile.class, "cAPP_SW"),
            "BOOT",
            versionResponseWith0AsIdCode,
            aIdentificationResult.getBoot(),
            true);
   }
   
   public void separateHeaderAndPayload(final boolean sendSeparated) {
      aProtocol.setSeparateHeaderAndPayload(sendSeparated);
   }
   
   public void sendAppSw(final ExecutingServiceConfig serviceConfig, final List<String> excludeFilesAppSw)
         throws IOException {
      aUtils.sendZipFile(aChannel,
            serviceConfig,
            aProtocol,
            serviceConfig.getAttribute(ServiceFile.class, "cAPP_SW"),
            excludeFilesAppSw.toArray(new String[excludeFilesAppSw.size()]));
   }
   
   public boolean sendFSP(final ExecutingServiceConfig serviceConfig,
                          final List<String> excludeFilesFSP,
                          boolean checkActivation) throws IOException,
                                                          SAXException,
                                                          ParserConfigurationException,
                                                          TamperSimlockException {
      boolean activationRequired = false;
      
      if (checkActivation) {
         // Throws if the SIMLockReusable identifier is missing. When no activation is needed
         // SIMLOCK files are excluded by adding to the caller's list, which this call modifies.
         // Otherwise the SIM lock data is tampered before the FSP is sent.
         activationRequired = aUtils
             .isActivationRequired(aIdentificationResult.getIdentifier("SIMLockReusable")
                                       .equalsIgnoreCase("true"),
                                   serviceConfig);
         if (!activationRequired) {
            excludeFilesFSP.addAll(aUtils.getTagValues(
                  serviceConfig,
                serviceConfig.getAttribute(ServiceFile.class, "cFSP"),
                new String[]{"SIMLOCK"}));
         } else {
            aUtils.tamperSimlockData(aChannel, aProtocol);
         }
      }
      
      aUtils.sendZipFile(aChannel,
                         serviceConfig,
                         aProtocol,
                      serviceConfig.getAttribute(ServiceFile.class,
                                                                     "cFSP"),
                         excludeFilesFSP.toArray(new String[excludeFilesFSP
                               .size()]));
      
      return activationRequired;
   }
   
   public void sendMSCDF(final ExecutingServiceConfig serviceConfig) throws IOException {
      aUtils.sendZipFile(aChannel,
            serviceConfig,
            aProtocol,
            serviceConfig.getAttribute(ServiceFile.class, "cMS_CDF"),
            null);
   }
   
   public void sendELabel(final ExecutingServiceConfig serviceConfig) throws IOException {
       ServiceFile vELabel = serviceConfig.getAttribute(ServiceFile.class, "cE_LABEL");
       // The E-label file is optional; if it is absent, nothing is sent.
       if (vELabel != null) {
           aUtils.sendZipFile(aChannel,
               serviceConfig,
               aProtocol,
               vELabel,
               null);
       }
   }
   
   public void sendTA(final ExecutingServiceConfig serviceConfig) throws IOException {
      aUtils.sendTaFile(aChannel, serviceConfig, aProtocol, serviceConfig.getAttribute(ServiceFile.class, "cTA"));
   }
   
   public void sendQxDM(final ExecutingServiceConfig serviceConfig) throws IOException {
	   aUtils.sendTAFiles(aChannel, aProtocol, serviceConfig, false, 
	             new FileKey[]{FileKey.QxDM_ENABLE, FileKey.QxDM_DISABLE, 
	             FileKey.QXDM_AND_USB_DEBUG_ENABLE_ONCE, FileKey.QXDM_AND_USB_DEBUG_DISABLE});
   }
   
   public void sendDiag(final ExecutingServiceConfig serviceConfig) throws IOException {
	   aUtils.sendTAFiles(aChannel, aProtocol, serviceConfig, false, new String[]{"DIAG_ON", "DIAG_OFF"});
	   // Only records the request; the restart happens when closeS1 reads the flag.
	   aContext.requestDeviceRestart();
   }
   
   public boolean sendMultiSelectFile(ExecutingContext context, final ExecutingServiceConfig serviceConfig)
         throws IOException, SAXException, ParserConfigurationException {
      ServiceFile vFile = serviceConfig.getAttribute(ServiceFile.class, "SET_HW_COLOR_ID");
      Map<String, String> vMultiSelectValues = aUtils.getMultiSelectValues(serviceConfig,
                                                                           vFile);
      String vSelection = context.makeSelection("Please select color of the connected device.",
                new ArrayList<String>(vMultiSelectValues.keySet()),
                null);
      // A null selection means the user cancelled; false is returned and no file is sent.
      if (vSelection != null) {
         String vFileName = vMultiSelectValues.get(vSelection);
         aUtils.sendFileInZipFile(aChannel, serviceConfig, aProtocol, vFile,  vFileName);
         return true;
      }
      return false;
   }

   public void finalizeService(final ExecutingServiceConfig serviceConfig, final boolean clearStartupReason, final boolean closeS1)
         throws IOException {
      log("Finalizing service...");
      // All TA writes in this step happen between openTa and closeTa. Clearing flash-in-progress
      // comes last, so an interrupted finalize leaves the device still marked as flashing.
      aUtils.openTa(aChannel, aProtocol, 2);
      if (clearStartupReason) {
         aUtils.resetStartupReason(aChannel, aProtocol);
      }
      aUtils.setFlashTimestamp(aChannel, aProtocol);
      aUtils.setFlashInProgress(aChannel, aProtocol, false);
      aUtils.closeTa(aChannel, aProtocol);
      if (closeS1) {
         closeS1();
      }
      log("...successfully finalized.");
   }
   
   public void closeS1() throws IOException {
      aUtils.closeS1(aChannel, aProtocol, isRestartRequested());
   }
   
   boolean isRestartRequested() {
      return aContext.isDeviceRestartRequested();
   }
   
   S1ServiceLogicUtils getUtils() {
      return aUtils;
   }

   GenericChannel getChannel() {
      return aChannel;
   }
   
   IdentificationResult getIdentifiers() {
      return aIdentificationResult;
   }
   
   S1Protocol getProtocol() {
      return aProtocol;
   }

   void log(String logMsg) {
      aContext.log(logMsg);
   }
   
   private S1Protocol initProtocol() {
      BundleContext vBundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
      ProtocolServiceUtility vProtocolUtility = new ProtocolServiceUtility(vBundleContext);
      return vProtocolUtility.getProtocolService(
            "PROTOCOL_S1", S1Protocol.class);
   }
   
   /**
    * Relies on aConfig, which only initService sets; calling this first, or on an instance built
    * with the context constructor, fails.
    */
   public void storeTracking() {
      aUtils.storeTrackingAfter(aContext,
            aConfig.getAttribute(ServiceFile.class, "cAPP_SW"),
            aConfig.getAttribute(ServiceFile.class, "cFSP"));
   }
   
	public void sendAgedBatteryReset(final ExecutingServiceConfig serviceConfig) throws IOException {
      aUtils.sendTaFile(aChannel, serviceConfig, aProtocol,
            serviceConfig.getAttribute(ServiceFile.class, FileKey.AGED_BATTERY_RESET));
   }
	
	public void sendTypeApprovalMode(final ExecutingServiceConfig serviceConfig) throws IOException {
		aUtils.sendTAFiles(aChannel, aProtocol, serviceConfig, false, new FileKey[]{FileKey.TYPE_APPROVAL_MODE_ENABLE, 
			FileKey.TYPE_APPROVAL_MODE_DISABLE});
	}
}
