/*
 * Immutable event that pairs a change type with the affected connector; ConnectorModelImpl creates
 * one for each add and hands it to listeners, and toString turns it into a one-line log text.
 */
package com.velnenor.cs.ma.fc.core.adapter.equipment.connector;

import com.velnenor.cs.ma.fc.core.equipment.connector.Connector;
import com.velnenor.cs.ma.fc.core.equipment.connector.ConnectorChangeEvent;

class ConnectorChangeEventImpl implements ConnectorChangeEvent {
    private final ConnectorChangeType aType;
    private final Connector aConnector;

    ConnectorChangeEventImpl(final ConnectorChangeType pType, final Connector pConnector) {
        aType = pType;
        aConnector = pConnector;
    }

    @Override
    public ConnectorChangeType getChangeType() {
        return aType;
    }

    @Override
    public Connector getConnector() {
        return aConnector;
    }

    @Override
    public String toString() {
        StringBuilder vStrBldr = new StringBuilder("Connector Change: ");

        // Any change type other than CONNECTOR_ADDED is printed as Removed.
        if (aType == ConnectorChangeType.CONNECTOR_ADDED) {
            vStrBldr.append("Added ");
        } else {
            vStrBldr.append("Removed ");
        }

        // Throws NullPointerException if the event was built with a null connector.
        vStrBldr.append(aConnector.toString());

        return vStrBldr.toString();
    }
}
