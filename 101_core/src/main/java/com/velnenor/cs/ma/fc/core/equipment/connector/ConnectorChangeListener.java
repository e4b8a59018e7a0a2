/*
 * Callback notified with a ConnectorChangeEvent whenever a connector changes.
 */
package com.velnenor.cs.ma.fc.core.equipment.connector;

public interface ConnectorChangeListener {

  void connectorChanged(ConnectorChangeEvent pConnectorChangeEvent);

}
