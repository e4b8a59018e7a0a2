/*
 * Exposes the current connectors and their connected types, and lets listeners subscribe to
 * connector add and remove events.
 */
package com.velnenor.cs.ma.fc.core.equipment.connector;

import java.util.List;

public interface ConnectorModel {

  List<Connector> getAllConnectors();

  List<ConnectorType> getAllConnectedTypes();

  void addConnectorChangeListener(ConnectorChangeListener pListener);

  void removeConnectorChangeListener(ConnectorChangeListener pListener);

}
