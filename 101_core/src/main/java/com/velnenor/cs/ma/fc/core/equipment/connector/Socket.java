package com.velnenor.cs.ma.fc.core.equipment.connector;

import com.velnenor.cs.ma.domain.product.SocketType;
import com.velnenor.cs.ma.fc.core.equipment.deviceunit.DeviceUnit;

import java.util.List;

/**
 * A physical socket, identified by its location id, that a DeviceUnit may be connected to.
 */
public interface Socket {

  /**
   * @return The DeviceUnit connected to the socket, or <code>null</code> if none is connected.
   */
  DeviceUnit getConnectedDeviceUnit();

  /**
   * @return The type of this socket, see {@link SocketType}.
   */
  SocketType getType();

  /**
   * @return The unique identification of this socket.
   */
  String getLocationId();

  /**
   * @return Returns all socket location id's which must be considered when calculating the combined location id of this
   *         socket.
   */
  List<String> getCompanionLocationIds();

  /**
   * @return <code>true</code> if the state of the socket has been successfully restored.
   *         <code>false</code> if the restoration has not yet been executed or it failed.
   */
  boolean isRestored();

}
