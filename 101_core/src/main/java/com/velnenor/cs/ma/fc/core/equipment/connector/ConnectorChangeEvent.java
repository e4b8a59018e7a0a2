/*
 * Event pairing a connector with whether it was added or removed.
 */
package com.velnenor.cs.ma.fc.core.equipment.connector;

public interface ConnectorChangeEvent {

  Connector getConnector();

  ConnectorChangeType getChangeType();

  enum ConnectorChangeType {
    CONNECTOR_ADDED, // Added connector
    CONNECTOR_REMOVED
  }

}
