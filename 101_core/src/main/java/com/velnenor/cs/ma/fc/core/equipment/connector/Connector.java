package com.velnenor.cs.ma.fc.core.equipment.connector;

import com.velnenor.cs.ma.fc.core.equipment.Equipment;

/**
 * A connector sits on one socket and has a fixed type; only its name can change.
 */
public interface Connector extends Equipment {

  Socket getSocket();

  ConnectorType getType();

  String getName();

  void setName(String pName);

  /**
   * @return The speed of the USB-connector if it is a USB-connector
   */
  String getUSBSpeed();

}
