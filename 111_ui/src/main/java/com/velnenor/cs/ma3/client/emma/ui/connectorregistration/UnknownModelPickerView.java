/*
 * Implements UnknownModelPicker by showing the model picker dialog. pickModel runs the dialog
 * synchronously on the display thread, so the caller blocks until the user closes it. It then
 * posts an event telling whether OK was pressed, logs the choice, and returns the picked model or
 * null.
 */
package com.velnenor.cs.ma3.client.emma.ui.connectorregistration;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.UnknownModelPicker;
import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.ModelPickerEvent;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("javadoc")
public final class UnknownModelPickerView implements UnknownModelPicker {

    private static LoggerInterface aLogger = LoggingHandler.createLogger(UnknownModelPickerView.class);

    @SuppressWarnings("javadoc")
    @Override
    public Model pickModel(Collection<Model> pModelCollection) {
        Display vDisplay = Display.getDefault();
        // A lambda cannot assign a local variable, so this holder carries the result out of the
        // display-thread block.
        AtomicReference<Model> vSelectedModel = new AtomicReference<Model>();
        vDisplay.syncExec(() -> {
            // A new parentless shell is centred on the primary monitor and serves as the dialog's
            // parent.
            Shell vShell = new Shell();
            center(vDisplay, vShell);
            UnknownModelPickerDialog vUnknownModelSelector = new UnknownModelPickerDialog(vShell, pModelCollection);
            int vReturnCode = vUnknownModelSelector.open();
            // The dialog returns OK only when it holds a picked model, so a cancelled or closed
            // dialog leaves the reference null.
            if (vReturnCode == Window.OK) {
                vSelectedModel.set(vUnknownModelSelector.getPickedProductAndModel());
            }
            // Posted for both outcomes, carrying true only when the dialog returned OK.
            getEventService().postEvent(new ModelPickerEvent(vReturnCode == Window.OK));
        });
        aLogger.info("User picked the following model from the model picker: " + vSelectedModel.get());
        return vSelectedModel.get();
    }

    private void center(Display pDisplay, Shell pShell) {
        final Rectangle monitorArea = pDisplay.getPrimaryMonitor().getBounds();
        final Rectangle shellArea = pShell.getBounds();
        // Offsets by half the spare space on each axis: a 1920-wide monitor at x 0 and a 400-wide
        // shell give x = 760.
        int x = monitorArea.x + (monitorArea.width - shellArea.width) / 2;
        int y = monitorArea.y + (monitorArea.height - shellArea.height) / 2;
        pShell.setLocation(x, y);
    }

    private EventService getEventService() {
        return LookupServices.getServiceFromBundle(getClass(), EventService.class);
    }

}
