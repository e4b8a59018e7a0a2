package com.velnenor.cs.ma.fc.core.equipment.session;

import com.velnenor.cs.ma.fc.core.equipment.connector.Connector;
import com.velnenor.cs.ma.fc.core.equipment.connector.Socket;

/**
 * Carries the session, connector and socket involved when a device unit is added or removed.
 */
public interface DeviceUnitChangeEvent {

  ChangeType getChangeType();

  DeviceUnitSession getDeviceUnitSession();

  Connector getConnector();

  Socket getSocket();

  enum ChangeType {
    /**
     * A new Device Unit is Added and gets new Session id.
     */
    DEVICE_UNIT_ADDED,
    /**
     * Remove a Device Unit and release id/session.
     */
    DEVICE_UNIT_REMOVED
  }

}
