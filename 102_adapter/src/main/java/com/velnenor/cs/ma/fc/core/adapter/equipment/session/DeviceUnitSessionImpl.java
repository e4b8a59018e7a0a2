/*
 * Wraps one device unit in a session that hands identification, re-identification, service
 * preparation and termination to an IdAndServiceExecutor, and answers service queries through a
 * MatchingServiceFinder. Both collaborators are injected after construction by package-private
 * setters. Identification results are read back from the wrapped device unit's descriptor rather
 * than returned by the executor. Extra identifiers from the caller are merged by name and passed
 * along when matching updates are fetched. The session state is set from outside and kept volatile
 * so it is visible across threads.
 */
package com.velnenor.cs.ma.fc.core.adapter.equipment.session;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.connection.device.USBDevice;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.generic.progress.NullProgressMonitor;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.fc.core.adapter.equipment.deviceunit.DeviceUnitImpl;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSession;
import com.velnenor.cs.ma.fc.core.equipment.session.SessionState;
import com.velnenor.cs.ma.fc.core.network.BackendCommunicationException;
import com.velnenor.cs.ma.fc.core.service.MatchingUpdateServices;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.RemoteEssService;
import com.velnenor.cs.ma.fc.domain.service.RemoteSoftwareEssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceExecutor;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.cs.ma.localstorage.service.LocalSoftwareEssService;
import com.velnenor.cs.ma3.serviceclient.core.device.session.MatchingServiceFinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This is the Facet implementation of a device session.
 * <p>
 * It provides the necessary public interface for the Facet to use the following features:
 * <ul>
 * <li>Identify Device Unit - Use to ask the session to handshake the target device.</li>
 * <li>Prepare Service Executor - Use to set up the Service Executor on the Client to perform a Service.</li>
 * <li>Validates Services from client</li>
 * </ul>
 */
public class DeviceUnitSessionImpl implements DeviceUnitSession {

    /** Logger of the class. */
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /** The wrapped Device Unit. */
    private final DeviceUnitImpl aDeviceUnit;

    /** The state of the Session. */
    private volatile SessionState aState;

    /** The Identification Service Executor of the session. */
    private IdAndServiceExecutor aIdAndServiceExec;

    /** The list of extra identifiers provided by the Facet. */
    private List<Identifier> aExtraIdentifiers;

    /** The ID of the session. */
    private final String aDeviceSessionID;

    /**
     * Null until prepareServiceExecution is first called; afterwards it holds the service that
     * preparation settled on.
     */
    private EssService aService;

    /** The name of the state machine thread of the session. */
    private String aStateMachineThreadName;

    /**
     * The provider for matching updates.
     */
    private volatile MatchingServiceFinder aMatchingScriptProvider;

    /**
     * Constructor.
     *
     * @param pDeviceUnit the Device Unit this session encapsulates
     * @param pId the ID of the session
     */
    public DeviceUnitSessionImpl(final DeviceUnitImpl pDeviceUnit, final String pId) {
        aDeviceUnit = pDeviceUnit;
        // Starts empty so setExtraIdentifiers and getMatchingUpdateServices can use the list
        // before any identifiers are supplied.
        aExtraIdentifiers = new ArrayList<Identifier>();
        aDeviceSessionID = pId;
    }

    /**
     * Must be set before identify, reIdentify, prepareServiceExecution or terminate, since they
     * dereference the executor without a null check.
     */
    void setIdAndServiceExecutor(final IdAndServiceExecutor pIdAndServiceExecutor) {
        aIdAndServiceExec = pIdAndServiceExecutor;
    }

    public String getDeviceSessionID() {
        return aDeviceSessionID;
    }

    @Override
    public DeviceUnitImpl getDeviceUnit() {
        return aDeviceUnit;
    }

    @Override
    public SessionState getState() {
        return aState;
    }

    /**
     * Passes a NullProgressMonitor, so this pass reports no progress; the result is whatever
     * descriptor the device unit holds once re-identification returns.
     */
    public DeviceUnitDescriptor reIdentify() throws EmmaException {
        aIdAndServiceExec.reIdentify(new NullProgressMonitor());
        return aDeviceUnit.getDescriptor();
    }

    public DeviceUnitDescriptor identify(final ProgressMonitor pProgressMonitor) throws EmmaException {
        return identify(pProgressMonitor, false);
    }

    public DeviceUnitDescriptor identify(final ProgressMonitor pProgressMonitor, boolean pIsDWModeActive) throws EmmaException {
        if (pProgressMonitor == null) {
            throw new IllegalArgumentException("The progress monitor cannot be null.");
        }

        // The descriptor is read only after this call, so it reflects whatever the identification
        // stored on the device unit; if identification throws, nothing is returned.
        aIdAndServiceExec.runIdentification(pProgressMonitor, pIsDWModeActive);

        return aDeviceUnit.getDescriptor();
    }

    public ServiceExecutor prepareServiceExecution(final EssService pService,
            final SalesItem pSalesItem, final ProgressMonitor pDownloadPM)
            throws UserCanceledException, ServiceSynchronizationException {

        if (pDownloadPM == null) {
            throw new IllegalArgumentException("The progress monitor cannot be null.");
        }

        // Set before preparation so getService already returns the requested service while
        // preparation runs; if preparation throws, the requested service stays recorded.
        aService = pService;
        ServiceExecutor vServiceExecutor = aIdAndServiceExec.prepareServiceExecution(pService, pSalesItem, pDownloadPM);
        // Replaced by the executor's own service, which is what getService reports from now on.
        aService = vServiceExecutor.getService();
        return vServiceExecutor;
    }

    public USBDevice getServiceableUnit() {
        return aDeviceUnit.getServiceableUnit();
    }

    public void setDescriptor(final DeviceUnitDescriptor pDescriptor) {
        aDeviceUnit.setDescriptor(pDescriptor);
    }

    public void setState(final SessionState pNewState) {
        aState = pNewState;
    }

    public boolean isAlive() {
        boolean vIsAlive = true;
        // Only FAILED and SERVICE_COMPLETED count as ended; any other state, including the null
        // state before the first setState, is alive.
        if (aState == SessionState.FAILED || aState == SessionState.SERVICE_COMPLETED) {
            vIsAlive = false;
        }

        return vIsAlive;
    }

    public MatchingUpdateServices getMatchingUpdateServices(final boolean pServiceFilteringDisabled, final String pCategoryFilter) throws BackendCommunicationException {
        // The finder is only available after setMatchingScriptFinder; without it this and the
        // other query methods fail with IllegalStateException.
        if (aMatchingScriptProvider != null) {
            return aMatchingScriptProvider.getAvailableUpdates(aExtraIdentifiers, pServiceFilteringDisabled, pCategoryFilter);
        }

        throw new IllegalStateException("The Device Unit has to be identified before attempting to retrieve matching scripts.");
    }

    public void setExtraIdentifiers(final List<Identifier> pIdentifiers) {
        // Merges by name: each incoming identifier first removes a stored one with the same name,
        // then is added only if its value is non-empty. Example: stored {IMEI=1}; incoming IMEI=2
        // leaves {IMEI=2}, while incoming IMEI with an empty value leaves the list without IMEI,
        // so an empty value deletes. If the input repeats a name, the later entry wins.
        for (Identifier vIdentifier : pIdentifiers) {
            Identifier vRemoveIdentifier = null;

            for (Identifier vExtraIdentifier : aExtraIdentifiers) {
                if (vExtraIdentifier.getName().equals(vIdentifier.getName())) {
                    vRemoveIdentifier = vExtraIdentifier;
                    // Stopping at the first match is enough because every add is preceded by
                    // removal of the same name, so the list holds at most one identifier per name.
                    break;
                }
            }

            if (vRemoveIdentifier != null) {
                aExtraIdentifiers.remove(vRemoveIdentifier);
            }

            // Insert non-empty identifier values
            if (!vIdentifier.getValue().isEmpty()) {
                aExtraIdentifiers.add(vIdentifier);
            }
        }
    }

    /**
     * Check if the selected software services are valid.
     *
     * @param pLocalSoftwareEssServices
     *            list of selected software services
     * @return true if the selected software services are valid.
     */
    public boolean isValidSoftwareServices(final List<LocalSoftwareEssService> pLocalSoftwareEssServices) {
        if (aMatchingScriptProvider != null) {
            return aMatchingScriptProvider.validateSoftwareServices(pLocalSoftwareEssServices);
        }

        throw new IllegalStateException("The Device Unit has to be identified before attempting to validate services.");
    }

    public Collection<EssService> getAvailableLocalServices() {
        if (aMatchingScriptProvider != null) {
            // Local services are matched against the device unit's current descriptor, so a later
            // setDescriptor or re-identification can change the result.
            return aMatchingScriptProvider.getAvailableLocalServices(aDeviceUnit.getDescriptor());
        }

        throw new IllegalStateException("The Device Unit has to be identified before attempting to retrieve the available services.");
    }

    public List<EssService> getAvailableRemoteServices() throws BackendCommunicationException {
        if (aMatchingScriptProvider != null) {
            return aMatchingScriptProvider.getAvailableRemoteServices();
        }

        throw new IllegalStateException("The Device Unit has to be identified before attempting to retrieve matching scripts.");
    }

    /**
     * Sets the Matching Script Finder used by the Session to find matching services.
     *
     * @param pScriptFinder
     *            new Matching Script Finder for the Session to use
     */
    void setMatchingScriptFinder(final MatchingServiceFinder pScriptFinder) {
        // Volatile so that query methods on other threads see the finder as soon as it is set.
        aMatchingScriptProvider = pScriptFinder;
    }

    public void terminate() {
        // Requires the executor to have been set; the session state is not changed here.
        aIdAndServiceExec.terminate();
    }

    @Override
    public EssService getService() {
        return aService;
    }

    public void setStateMachineThreadName(final String pName) {
        // Logs the name so session activity can be tied to its state machine thread in the log.
        aLogger.debug("State machine thread<" + pName + ">");
        aStateMachineThreadName = pName;
    }

    @Override
    public String toString() {
        return "DeviceUnit=" + aDeviceUnit + ";StateMachineThreadName=" + aStateMachineThreadName;
    }

    public Collection<EssService> getLocalServicesMatchingLogicType(final LogicType pLogicType) {
        // Throws IllegalStateException through getAvailableLocalServices if no finder has been set
        // yet.
        final Collection<EssService> vServices = getAvailableLocalServices();
        List<EssService> vSelectedServices = new ArrayList<EssService>();

        for (EssService vService : vServices) {
            // Services that are not RemoteEssService instances come back as null and are skipped,
            // so they never appear in the result.
            RemoteEssService vRemoteEssService = verifyServiceType(vService);
            if (vRemoteEssService != null){
                // Logic types are compared by their name() strings, so a service matches when its
                // type has the same constant name as pLogicType.
                if (vRemoteEssService.getLogicType().name().equals(pLogicType.name())) {
                    vSelectedServices.add(vRemoteEssService);
                }
            }
        }

        return vSelectedServices;
    }

    private RemoteEssService verifyServiceType(EssService pService) {
        // Returns the same object cast to RemoteEssService, or null when it is of another type.
        RemoteEssService vRemoteEssService = null;
        if (pService instanceof RemoteEssService) {
            final RemoteEssService vService = (RemoteEssService)pService;
            vRemoteEssService = vService;
        }
        return vRemoteEssService;
    }

    public void setBlockers(RemoteSoftwareEssService pService) {
        // Unlike the query methods, there is no null check here, so the finder must have been set
        // before this is called.
        aMatchingScriptProvider.setBlockers(pService);
    }
}
