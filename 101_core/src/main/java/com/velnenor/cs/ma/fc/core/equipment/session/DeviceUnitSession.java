package com.velnenor.cs.ma.fc.core.equipment.session;

import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.fc.core.equipment.deviceunit.DeviceUnit;
import com.velnenor.cs.ma.fc.core.network.BackendCommunicationException;
import com.velnenor.cs.ma.fc.core.service.MatchingUpdateServices;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.RemoteSoftwareEssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceExecutor;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.cs.ma.localstorage.service.LocalSoftwareEssService;

import java.util.Collection;
import java.util.List;

/**
 * State and operations for one connected DeviceUnit, from identification through service
 * execution. getState reports progress along SessionState.
 */
public interface DeviceUnitSession {

  DeviceUnit getDeviceUnit();

  SessionState getState();

  /**
   * @return A UniqueId for this DeviceUnit session.
   */
  String getDeviceSessionID();

  /**
   * Identifies the unit again; the unit's descriptor changes as a result.
   */
  DeviceUnitDescriptor reIdentify() throws EmmaException;

  DeviceUnitDescriptor identify(ProgressMonitor pProgressMonitor) throws EmmaException;

  /**
   * Identifies a Device Unit.
   *
   * <code>pIsDWModeActive</code> tells whether the developer-world mode is active.
   */
  DeviceUnitDescriptor identify(ProgressMonitor pProgressMonitor, boolean pIsDWModeActive) throws EmmaException;

  /**
   * When pServiceFilteringDisabled is true, repair services are returned even if an update
   * exists; pCategoryFilter tells which category of repair services to consider.
   */
  MatchingUpdateServices getMatchingUpdateServices(boolean pServiceFilteringDisabled, String pCategoryFilter) throws
      BackendCommunicationException;

  /**
   * Adds Identifiers that are connected to the current DU, but were not retrieve by the system identification.
   */
  void setExtraIdentifiers(List<Identifier> pExtraIdentifiers);

  /**
   * Checks the given software services, which must already be sorted, against this session's unit.
   */
  boolean isValidSoftwareServices(List<LocalSoftwareEssService> pSortedList);

  Collection<EssService> getAvailableLocalServices();

  Collection<EssService> getLocalServicesMatchingLogicType(LogicType pLogicType);

  List<EssService> getAvailableRemoteServices() throws BackendCommunicationException;

  /**
   * Synchronizes the chosen service before it runs; this can throw if the user cancels or
   * synchronization fails.
   */
  ServiceExecutor prepareServiceExecution(EssService pSelectedService,
      SalesItem pSalesItemForService, ProgressMonitor pProgressMonitor)
      throws UserCanceledException, ServiceSynchronizationException;

  /**
   * Ends the session for this unit.
   */
  void terminate();

  EssService getService();

  /**
   * Sets on the given remote service the blockers that apply to this session's unit.
   */
  void setBlockers(RemoteSoftwareEssService pService);

}
