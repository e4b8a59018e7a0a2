/*
 * Draws small overlay icons on connector rows during custom painting; the only icon is the
 * auto-service one, drawn when the connector has auto service selection enabled.
 */
package com.velnenor.cs.ma3.client.emma.ui.connectoroverview;

import com.velnenor.cs.ma3.client.emma.ui.model.ConnectorSocketModel;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;

/**
 * Class handling image decoration for the connectors in the connector overview.
 * 
 */
class ConnectorImageDecorator {

    private Image aAutoServiceImage;

    ConnectorImageDecorator(ImageRegistry pImageRegistry) {
        // The image is fetched once from the registry when the decorator is built and reused for
        // every row.
        aAutoServiceImage = pImageRegistry.get("images/8x8-autoservice.png");
    }

    void decorate(Event pEvent, ConnectorSocketModel pConnectorSocket) {
        if (pConnectorSocket.isAutoServiceSelectionEnabled()) {
            drawImage(pEvent, aAutoServiceImage);
        }
    }

    private void drawImage(Event pEvent, Image pImage) {
        int vX = pEvent.x + 5;
        // Example: an event at x 10, y 20 draws the image at 15, 31, that is 5 pixels right and 11
        // pixels down from the event origin.
        int vY = pEvent.y + 3 + 8; // Align bottom left corner
        pEvent.gc.drawImage(pImage, vX, vY);
    }

}
