/*
 * Decides a property test by whether the receiver, cast to ConnectorSocketModel, reports a USB
 * cable connection; the property name, arguments and expected value are ignored.
 */
package com.velnenor.cs.ma3.client.emma.ui.connectoroverview;

import com.velnenor.cs.ma3.client.emma.ui.model.ConnectorSocketModel;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Tests whether a connector is connected by USB cable.
 *
 */
public class ConnectorPropertyTester extends PropertyTester {

    @Override
    public boolean test(Object pReceiver, String pProperty, Object[] pArgs, Object pExpectedValue) {
        ConnectorSocketModel vConnector = (ConnectorSocketModel)pReceiver;
        return vConnector.isUSBCable();
    }
}
