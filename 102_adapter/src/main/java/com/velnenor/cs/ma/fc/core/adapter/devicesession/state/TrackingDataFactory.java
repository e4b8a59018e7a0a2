/*
 * Builds one tracking report for a finished device session by copying data from a collected
 * session record, process-wide session properties, the runtime environment and the active server
 * configuration into a fresh TrackingRepresentation. createTrackingRepresentation is the single
 * entry point: it fills client, environment, device, connection, update and execution sections in
 * turn and delegates the service-specific parts to private helpers that branch on the concrete
 * service type. The helpers share no state beyond the static logger; they only write into the
 * representation they are passed, so their order matters only where a later setter can overwrite
 * an earlier one.
 */
package com.velnenor.cs.ma.fc.core.adapter.devicesession.state;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.logging.TrackingLogHandler;
import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.service.MetaService;
import com.velnenor.cs.ess.shared.service.MetaServices;
import com.velnenor.cs.ess.shared.software.SoftwareComponentType;
import com.velnenor.cs.generic.os.OsTools;
import com.velnenor.cs.generic.os.UnsupportedOsException;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.generic.string.StringUtility;
import com.velnenor.cs.ma.client.api.client.ClientInfo;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.api.client.WebServiceClientInfo;
import com.velnenor.cs.ma.client.api.client.WebServiceClientInfoHelper;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.AbstractTrackingEvent;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.domain.service.ServiceIdImpl;
import com.velnenor.cs.ma.domain.sw.Customization;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.cs.ma.fc.core.adapter.devicesession.tracking.DeviceSessionResultCodeTranslator;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterErrorCodes;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.RemoteEssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceFileInfo;
import com.velnenor.cs.ma.localstorage.service.LocalEssService;
import com.velnenor.cs.ma.localstorage.service.LocalSoftwareEssService;
import com.velnenor.cs.ma3.serviceclient.core.device.session.CollectedDeviceUnitSessionTracking;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.ecs.communication.api.ESSConfiguration;
import com.velnenor.swup.ecs.tracking.api.xml.ClientInfoRepresentation;
import com.velnenor.swup.ecs.tracking.api.xml.EnviromentInfoRepresentation;
import com.velnenor.swup.ecs.tracking.api.xml.ServerConfigurationRepresentation;
import com.velnenor.swup.ecs.tracking.api.xml.TrackingRepresentation;
import com.velnenor.swup.ecs.tracking.api.xml.UpdateInfoRepresentation;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TrackingDataFactory
{

	/** The Logger instance. */
	private static final LoggerInterface aLogger = LoggingHandler.createLogger();

	/**
	 * Returns a new representation on every call; the input record is also changed, because
	 * session logs may be appended to it before its log list is copied into the report.
	 */
	public TrackingRepresentation createTrackingRepresentation(CollectedDeviceUnitSessionTracking pCollectedData)
	{
		TrackingRepresentation vTrackingRepresentation = new TrackingRepresentation();
		
		// ####################
        // # CLIENT RUN INFOS #
		// ####################

		SessionProperties vSessionProperties = SessionProperties.getInstance();
		vTrackingRepresentation.getConnectedDeviceTracking().setSessionId(vSessionProperties.getNGSessionId());
		vTrackingRepresentation.getConnectedDeviceTracking().setUpdateId(pCollectedData.getDeviceSessionUID());
		vTrackingRepresentation.getConnectedDeviceTracking().setClientStartTime(pCollectedData.getClientStartTime());
		// The end time is taken when the report is built, not when the session ended, so any delay
		// before this call lengthens the reported run.
		vTrackingRepresentation.getConnectedDeviceTracking().setClientEndTime(System.currentTimeMillis());

		// ==================
		// = ENV INFOS
		// ==================

		EnviromentInfoRepresentation vEnvInfo = vTrackingRepresentation.getConnectedDeviceTracking().getEnviromentInfo();
		vEnvInfo.setJavaVersion(System.getProperty("java.version"));

		// Empty strings are the fallback kept when the OS is unsupported, so the report never
		// carries null for these two fields.
		String vOSName = "";
		String vOSVersion = "";
		try
		{
			OsTools vOsTools = OsTools.getInstance();
			String[] vOSInfo = vOsTools.getOSInfo();
			// Index 0 is read as the OS name and index 1 as the OS version.
			vOSName = vOSInfo[0];
			vOSVersion = vOSInfo[1];
		}
		catch (UnsupportedOsException e)
		{
			// OS name and version stay empty
		}

		vEnvInfo.setOs(vOSName);
		vEnvInfo.setOsVersion(vOSVersion);
		vEnvInfo.setCpuCores(Runtime.getRuntime().availableProcessors());
		// This is the JVM's maximum heap size as reported by the runtime, not the machine's
		// physical RAM.
		vEnvInfo.setRam(Runtime.getRuntime().maxMemory());
		setCpuArchitecture(vEnvInfo);
		vEnvInfo.setHardwareId(vSessionProperties.getHardwareId());

		// ============================
		// = ClientInfoRepresentation
		// ============================

		ClientInfoRepresentation vClientInfo = vTrackingRepresentation.getConnectedDeviceTracking().getClientInfo();
		vClientInfo.setInstallationId(vSessionProperties.getInstallationId());

		// Server host, port, path and login name are filled only when both the communication
		// manager and its current configuration exist; otherwise they stay unset except for the
		// login fallback below.
		CommunicationManager vManager = LookupServices.getServiceFromContext(pCollectedData.getContext(), CommunicationManager.class);
		if (vManager != null) {
			ESSConfiguration vCurrentConfig = vManager.getCurrentConfiguration();
			if (vCurrentConfig != null) {
				ServerConfigurationRepresentation vServerConfig = vClientInfo.getServerConfiguration();
				vServerConfig.setHost(vCurrentConfig.getHost());
				vServerConfig.setPort(vCurrentConfig.getPort());
				vServerConfig.setServicePath(vCurrentConfig.getWebservicePath());
				vClientInfo.setLoginName(vCurrentConfig.getUsername());
			}
		}
		// Must run after the configuration block so that it only fills the login name when the
		// configuration gave none or an empty one.
		checkLoginName(vClientInfo, vSessionProperties);
		vClientInfo.setLocale(Locale.getDefault().toLanguageTag());
		
		TimeZone vTimeZone = Calendar.getInstance().getTimeZone();
		// Passing false asks for the standard-time short name even during daylight saving, whereas
		// the offset on the next line does include daylight saving for the client start instant.
		vClientInfo.setTimezone(vTimeZone.getDisplayName(false, TimeZone.SHORT));
		// The offset is computed in milliseconds at the session start and converted to whole
		// minutes; for example an offset of 7200000 ms becomes 120.
		vClientInfo.setTimezoneOffset(TimeUnit.MILLISECONDS.toMinutes(getOffsetTime(pCollectedData.getClientStartTime())));
		
		ClientInfo vInfo = ClientInfoHelper.getClientInfo();
		vClientInfo.setClientId(vInfo.getClientId());
		vClientInfo.setCoreVersion(vInfo.getVersion().getVersion());
		
		// When the helper returns null the two web-service client fields are simply left unset.
		Optional<WebServiceClientInfo> vWSClientInfo = Optional.ofNullable(WebServiceClientInfoHelper.getWebServiceClientInfo());
		vWSClientInfo.ifPresent(info -> {
			vClientInfo.setUEClientId(info.getClientId());
			vClientInfo.setUEClientVersion(info.getVersion());
		});

		// ==========================
		// = Device
		// ==========================

		vTrackingRepresentation.getConnectedDeviceTracking().setDeviceInfo(pCollectedData.getDeviceInfoRepresentation());
		vTrackingRepresentation.getConnectedDeviceTracking().getDeviceInfo()
				.setMemoryDeviceInfo(pCollectedData.getMemoryDeviceInfo());
		vTrackingRepresentation.getConnectedDeviceTracking().getDeviceInfo()
				.setBatteryLevelIdentification(pCollectedData.getBatteryLevelIdentification());
		vTrackingRepresentation.getConnectedDeviceTracking().getDeviceInfo()
				.setBatteryLevelPreFlash(pCollectedData.getBatteryLevelPreFlash());

		vTrackingRepresentation.getConnectedDeviceTracking().getDeviceInfo().setDeviceId(pCollectedData.getIMEI());

		vTrackingRepresentation.getConnectedDeviceTracking().getDeviceInfo().getDeviceIdentifiers()
				.setDeviceIdentifiers(pCollectedData.getDeviceIdentifiers());

		vTrackingRepresentation.getConnectedDeviceTracking().getDeviceInfo().getUsedIdentifiers()
				.setUsedIdentifiers(pCollectedData.getUsedIdentifiers());

		vTrackingRepresentation.getConnectedDeviceTracking().getDeviceInfo().getCalculatedIdentifiers()
				.setCalculatedIdentifiers(pCollectedData.getCalculatedIdentifiers());

		vTrackingRepresentation.getConnectedDeviceTracking().getConnectionInfo()
				.setUsbLocation(pCollectedData.getUSBPort());
		vTrackingRepresentation.getConnectedDeviceTracking().getConnectionInfo()
				.setProtocol(pCollectedData.getProtocol());
		
		UpdateInfoRepresentation vUpdateInfo = vTrackingRepresentation.getConnectedDeviceTracking().getUpdateInfo();
		vUpdateInfo.setDomain(pCollectedData.getDomain());
		// instanceof is false for a null id, so a missing service id skips the whole block and
		// leaves id, URL, type and version fields unset.
		if(pCollectedData.getServiceId() instanceof ServiceIdImpl) // Can be null
		{
			ServiceId vId = pCollectedData.getServiceId();
			vUpdateInfo.setId(vId.getIdWithoutPrefix());
			vUpdateInfo.setUpdateUrl( ((RemoteEssService) pCollectedData.getService() ).getServiceLink().getHref());
			vUpdateInfo.setServiceType(pCollectedData.getService().getType().getName());
			vUpdateInfo.setAndroidVersion(pCollectedData.getService().getAndroidVersion());
			vUpdateInfo.setAndroidVersionUpdateType(pCollectedData.getService().getAndroidVersionUpdateType().name());
		}

		// The three helpers each inspect the record's service type themselves and write only into
		// the update info section.
		setServiceDetailsInfo(vTrackingRepresentation, pCollectedData);
        setSalesItem(vTrackingRepresentation, pCollectedData);
        setCustomer(vTrackingRepresentation, pCollectedData);
		vUpdateInfo.setIpsSN(pCollectedData.getUpdatedIpsSN());
		vUpdateInfo.setUpdateKDDIProductId(pCollectedData.getUpdatedKDDIProductID());
		vTrackingRepresentation.getConnectedDeviceTracking().getDeviceInfo()
				.setOriginalKDDIProductID(pCollectedData.getOriginalKDDIProductID());
        // Session logs are attached for all results except 0, 2 and 5
        if (pCollectedData.getResult() != 0 &&
                pCollectedData.getResult() != 2 &&
                pCollectedData.getResult() != 5) {
            // Logs are looked up by the same device session UID used as the update id, and must be
            // added to the record before its log list is copied into the report on the next lines.
            final String vSessionLog = TrackingLogHandler.getInstance().getLogsForSession(pCollectedData.getDeviceSessionUID());
            pCollectedData.addLogData("Emma Log Viewer session log", vSessionLog, true);

            vTrackingRepresentation.getConnectedDeviceTracking().getExecutionInfo().getLogs().setLogs(pCollectedData.getLogs());
        }
		
		vTrackingRepresentation.getConnectedDeviceTracking().getExecutionInfo()
				.setResultCode(pCollectedData.getResult());
		// The text description is derived from the same numeric result code by the translator, so
		// both fields always describe one result.
		vTrackingRepresentation.getConnectedDeviceTracking().getExecutionInfo()
				.setResultDescription(DeviceSessionResultCodeTranslator
						.translateToServerDecription(pCollectedData.getResult()));
		vTrackingRepresentation.getConnectedDeviceTracking().getExecutionInfo().getServiceLogic()
				.setVersion(pCollectedData.getLogicVersion());
		vTrackingRepresentation.getConnectedDeviceTracking().getExecutionInfo().getServiceLogic()
				.setSymbolicName(pCollectedData.getLogicName());
		vTrackingRepresentation.getConnectedDeviceTracking().getExecutionInfo()
				.setDongleId(pCollectedData.getDongleId());
		vTrackingRepresentation.getConnectedDeviceTracking().getExecutionInfo()
				.setExitState(pCollectedData.getCurrentExitStateString());
		vTrackingRepresentation.getConnectedDeviceTracking().getExecutionInfo()
				.setDuration(pCollectedData.getDuration());
		vTrackingRepresentation.getConnectedDeviceTracking().getExecutionInfo()
				.setMaxSpeed(pCollectedData.getMaxSpeed());
		vTrackingRepresentation.getConnectedDeviceTracking().getExecutionInfo().getFiles()
				.setExecutionFilesList(pCollectedData.getExecutionInfoFileList());
		vTrackingRepresentation.getConnectedDeviceTracking().getExecutionInfo().setDeviceActivated(pCollectedData.getDeviceActivated());
		vTrackingRepresentation.getConnectedDeviceTracking().getExecutionInfo().setDeviceActivationPerformed(pCollectedData.getDeviceActivationPerformed());

		// Events are applied last, after all direct setters have run.
		addTrackingEvents(pCollectedData, vTrackingRepresentation);

		return vTrackingRepresentation;
	}

	/**
	 * Falls back to the session user name when no login name was taken from the server
	 * configuration, or when an empty one was; a non-empty configured name is kept.
	 */
	private void checkLoginName(ClientInfoRepresentation pClientInfo, SessionProperties pProperties)
	{
		if (pClientInfo.getLoginName() == null || pClientInfo.getLoginName().isEmpty())
		{
			pClientInfo.setLoginName(pProperties.getUserName());
		}
	}

	/**
	 * Chooses the first available source: the WOW64 variable, which Windows sets for a 32-bit
	 * process on a 64-bit system, then the processor architecture variable, and finally the JVM's
	 * os.arch property, which is used when neither variable exists.
	 */
	private void setCpuArchitecture(EnviromentInfoRepresentation vEnvInfo)
	{
		// Default is from system property.
		String vWow64Arch = System.getenv("PROCESSOR_ARCHITEW6432");

		if (vWow64Arch != null)
		{
			// It's running on 64 OS from 32-bit application
			vEnvInfo.setCpuArchitecture(vWow64Arch);

			return;
		}

		String vArch = System.getenv("PROCESSOR_ARCHITECTURE");

		if (vArch != null)
		{
			vEnvInfo.setCpuArchitecture(vArch);

			return;
		}

		vEnvInfo.setCpuArchitecture(System.getProperty("os.arch"));
	}
	
	/**
	 * Returns the default zone's total offset from UTC, including daylight saving, at the given
	 * epoch milliseconds; using the session start time keeps the value tied to when the session
	 * began.
	 */
	private int getOffsetTime(long pClientTime){
		TimeZone vTimeZone = Calendar.getInstance().getTimeZone();
		return vTimeZone.getOffset(pClientTime);
	}

    /**
     * Writes the customer only for local software services that have a customization with a
     * non-empty customer; in every other case the field is left untouched.
     */
    private static void setCustomer(TrackingRepresentation pTrackingRepresentation,
                                  CollectedDeviceUnitSessionTracking pCollectedData) {
        EssService vLocalService = pCollectedData.getService();
        if (vLocalService instanceof LocalSoftwareEssService) {
            Customization vCustomization = ((LocalSoftwareEssService) vLocalService).getCustomization();
            if (vCustomization != null && StringUtility.isNonEmpty(vCustomization.getCustomer())) {
                pTrackingRepresentation.getConnectedDeviceTracking().getUpdateInfo().setCustomer(vCustomization.getCustomer());
            }
        }
    }

	/**
	 * Sales item and SPC are exclusive: the sales item is reported only when the service's meta
	 * service asks for it, and otherwise the updated SPC is reported if present.
	 */
	private static void setSalesItem(TrackingRepresentation pTrackingRepresentation,
			CollectedDeviceUnitSessionTracking pCollectedData) {
		boolean vSalesItemInTracking = false;
		String vUpdatedSpc = pCollectedData.getUpdatedSpc();
		UpdateInfoRepresentation vUpdateInfo = pTrackingRepresentation.getConnectedDeviceTracking().getUpdateInfo();

		EssService pLocalService = pCollectedData.getService();
		if(pLocalService instanceof LocalSoftwareEssService)
        {
			LocalSoftwareEssService vLocalSoftwareEssService = (LocalSoftwareEssService) pLocalService;
			KeyString vMetaServiceKey = new KeyString(vLocalSoftwareEssService.getMetaServiceKey());
			// A key that matches no meta service is logged as a warning and leaves the flag false,
			// so the SPC branch is used instead.
			MetaService vMetaService = MetaServices.getInstance().findByKey(vMetaServiceKey);
			if (vMetaService != null) {
				vSalesItemInTracking = vMetaService.isSalesItemInTracking();
			} else {
				aLogger.warn(CoreAdapterErrorCodes.EC_B5_04A,
						"Failed to find Meta Service using key (will not track Sales Item): " + vMetaServiceKey.getValue());
			}
		}
		
		if (vSalesItemInTracking) {
            vUpdateInfo.setSalesItem(pCollectedData.getSalesItem());
        } else if (vUpdatedSpc != null) {
			vUpdateInfo.setSpc(vUpdatedSpc);
		}
	}

	/**
	 * Fills software part ids and versions for local software services and the file list for local
	 * services; a service can satisfy both checks, in which case both sections are filled.
	 */
	private void setServiceDetailsInfo(TrackingRepresentation pTrackingRepresentation,
			CollectedDeviceUnitSessionTracking pCollectedData)
	{
		UpdateInfoRepresentation vUpdateInfo = pTrackingRepresentation.getConnectedDeviceTracking().getUpdateInfo();

		EssService pLocalService = pCollectedData.getService();
		if (pLocalService instanceof LocalSoftwareEssService)
		{
			LocalSoftwareEssService vLocalSoftwareEssService = (LocalSoftwareEssService) pLocalService;
			vUpdateInfo.setMetaServiceKey(vLocalSoftwareEssService.getMetaServiceKey());

			List<SoftwareComponent> vSoftwareComponents = vLocalSoftwareEssService.getSoftwareComponents();
			for (SoftwareComponent vSWComp : vSoftwareComponents)
			{
				String vTypeStr = vSWComp.getType();
				// Type strings that match no enum constant name exactly are skipped, which keeps
				// valueOf below from throwing IllegalArgumentException.
				if (Arrays.stream(SoftwareComponentType.values())
					.noneMatch(pSoftwareComponentType -> pSoftwareComponentType.name().equals(vTypeStr))) {
					continue;
				}

				SoftwareComponentType vType = SoftwareComponentType.valueOf(vTypeStr);

				// Each type has its own pair of fields, so if several components share a type the
				// last one in the list wins; types other than these three are ignored.
				if (SoftwareComponentType.CDF.equals(vType))
				{
					vUpdateInfo.setCdfId(vSWComp.getPartIdOrEmptyString());
					vUpdateInfo.setCdfRev(vSWComp.getVersion());
				}
				else if (SoftwareComponentType.APP_SW.equals(vType))
				{
					vUpdateInfo.setSwId(vSWComp.getPartIdOrEmptyString());
					vUpdateInfo.setSwVer(vSWComp.getVersion());
				}
				else if (SoftwareComponentType.MS_CDF.equals(vType))
				{
					vUpdateInfo.setMscdfId(vSWComp.getPartIdOrEmptyString());
					vUpdateInfo.setMscdfRev(vSWComp.getVersion());
				}
			}
		}

		if (pLocalService instanceof LocalEssService)
		{
			LocalEssService vLocalService = (LocalEssService) pLocalService;
			List<ServiceFileInfo> vFileInfos = vLocalService.getFileInfos();

			// A null or empty list ends this helper early; it does not affect the rest of the
			// report building.
			if (vFileInfos == null || vFileInfos.isEmpty())
			{
				return;
			}

			for (ServiceFileInfo vInfo : vFileInfos)
			{
				UpdateInfoRepresentation.FileRepresentation vUpdateFile = new UpdateInfoRepresentation.FileRepresentation();

				// The content id is converted to a long for the report, and the file key string is
				// reported as the file type.
				vUpdateFile.setId(vInfo.getFileContentId().toLong());
				vUpdateFile.setName(vInfo.getName());
				vUpdateFile.setSize(vInfo.getFileSize());
				vUpdateFile.setType(vInfo.getFileKeyString());

				pTrackingRepresentation.getConnectedDeviceTracking().getUpdateInfo().getFiles().getUpdateInfoFiles()
						.add(vUpdateFile);
			}
		}
	}

	/**
	 * Offers every collected event to the representation; an event it does not accept is only
	 * logged at debug level and does not stop the loop or fail the report.
	 */
	private void addTrackingEvents(CollectedDeviceUnitSessionTracking pCollectedData,
			TrackingRepresentation pTrackingRepresentation) {
		for (AbstractTrackingEvent vEvent : pCollectedData.getTrackingEventList()) {
			if (!pTrackingRepresentation.populate(vEvent)) {
				aLogger.debug(String.format("Tracking event with key '%s' and value '%s' was not populated.",
						vEvent.getKey().name(), vEvent.getValueAsString()
				));
			}
		}
	}
}
