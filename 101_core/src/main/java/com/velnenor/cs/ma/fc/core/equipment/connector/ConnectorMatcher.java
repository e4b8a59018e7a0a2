/*
 * Maps a socket type and communication mode to the connector types that can serve it, and filters
 * connectors by type. getMatchingConnectorTypes dispatches on the mode to a UART or USB table;
 * unmatched combinations yield an empty list, never null.
 */
package com.velnenor.cs.ma.fc.core.equipment.connector;

import com.velnenor.cs.ma.domain.product.CommunicationMode;
import com.velnenor.cs.ma.domain.product.SocketType;

import java.util.ArrayList;
import java.util.List;

public class ConnectorMatcher {

  private ConnectorMatcher() {

  }

  public static List<ConnectorType> getMatchingConnectorTypes(SocketType pSocketType,
      CommunicationMode pCommunicationMode) {

    // A null mode throws NullPointerException here, since equals is called on it.
    if (pCommunicationMode.equals(CommunicationMode.UART)) {
      return getMatchingUartConnectorTypes(pSocketType);
    } else if (pCommunicationMode.equals(CommunicationMode.USB)) {
      return getMatchingUSBConnectorTypes(pSocketType);
    } else {
      return new ArrayList<ConnectorType>();
    }
  }

  /**
   * Returns the UART ConnectorType matching the given socket type
   */
  static List<ConnectorType> getMatchingUartConnectorTypes(SocketType pSocketType) {
    ArrayList<ConnectorType> vTypeList = new ArrayList<ConnectorType>();

    // UART only reaches card slots: CardSlot gives [CARD_SLOT], while FastPort and any other
    // socket type give an empty list.
    switch (pSocketType) {
      case CardSlot:
        vTypeList.add(ConnectorType.CARD_SLOT);
        break;
      default:
        break;
    }

    return vTypeList;
  }

  /**
   * Returns the list of USB ConnectorTypes matching the given socket type
   */
  static List<ConnectorType> getMatchingUSBConnectorTypes(SocketType pSocketType) {
    ArrayList<ConnectorType> vTypeList = new ArrayList<ConnectorType>();

    // USB mode also accepts FastPort, mapping it to USB; CardSlot still maps to CARD_SLOT.
    switch (pSocketType) {
      case FastPort:
        vTypeList.add(ConnectorType.USB);
        break;
      case CardSlot:
        vTypeList.add(ConnectorType.CARD_SLOT);
        break;
      default:
        break;
    }

    return vTypeList;

  }

  /**
   * Returns the list of connector of filtered on the connector type
   */
  static List<Connector> getMatchingConnectors(List<Connector> pConnectorList,
      ConnectorType pConnectorType) {
    ArrayList<Connector> vMatchingConnList = new ArrayList<Connector>();
    for (Connector vConn : pConnectorList) {
      // Calling equals on the requested type means connectors whose type is null are skipped
      // instead of failing.
      if (pConnectorType.equals(vConn.getType())) {
        vMatchingConnList.add(vConn);
      }
    }

    return vMatchingConnList;
  }
}
