package com.velnenor.cs.ma.fc.core.equipment.connector;

/**
 * The ConnectionType is the type of connector (USB, CARD_SLOT).<br/>
 */
public enum ConnectorType {

  /**
   * The ConnectorMatcher yields these values from socket type and communication mode.
   */
  USB, CARD_SLOT;

}
