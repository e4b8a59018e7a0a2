/*
 * Looks up the session for a device unit, lists all sessions, and reports whether a given service
 * is executing.
 */
package com.velnenor.cs.ma.fc.core.equipment.session;

import com.velnenor.cs.ma.fc.core.equipment.deviceunit.DeviceUnit;
import com.velnenor.cs.ma.fc.domain.service.EssService;

import java.util.List;

public interface DeviceUnitSessionRepo {

  DeviceUnitSession get(DeviceUnit pDeviceUnit);

  List<DeviceUnitSession> getAll();

  boolean isExecutingService(EssService pService);

}
