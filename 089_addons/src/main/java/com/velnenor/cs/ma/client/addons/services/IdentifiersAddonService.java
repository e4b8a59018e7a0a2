/*
 * Shows a modal identifier editor on the display thread and, only when the user confirms with OK,
 * merges the edited identifiers into a new collection built from the caller's identifiers and
 * platform-specific identifiers. The calling thread blocks in syncExec until the dialog closes,
 * and the dialog result comes back through the aNewList field, so the method is synchronized. A
 * cancelled or closed dialog yields null.
 */
package com.velnenor.cs.ma.client.addons.services;

import com.velnenor.cs.ma.client.addons.view.IdentifierAddonDialog;
import com.velnenor.cs.ma.client.api.AddonService;
import com.velnenor.cs.ma.client.api.ModifyIdentifierListener;
import com.velnenor.cs.ma.domain.identifier.IdentifierCollection;
import com.velnenor.cs.ma.domain.identifier.IdentifierUtil;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Identifiers add-on service.
 * 
 *
 */
public class IdentifiersAddonService implements AddonService
{
    
    /**
     * Editor identifier data.
     */
    private IdentifierCollection aNewList;
    
    /**
     * Identifier editor dialog.
     */
    private IdentifierAddonDialog aIdentifierAddonDialog;

    /*
     * (non-Javadoc)
     * @see
     * com.velnenor.cs.ma.client.api.AddonService#getModifiedIdentifiers(IdentifierCollection, ModifyIdentifierListener)
     */
    @Override
    public synchronized IdentifierCollection getModifiedIdentifiers(IdentifierCollection pIdentifierCollection,
            ModifyIdentifierListener pListener)
    {
        // Reset on every call so a result left from an earlier call is never returned when this
        // dialog is cancelled.
        aNewList = null;
        Display vDisplay = Display.getDefault();
        // syncExec waits for the lambda to finish, so aNewList is final before it is checked
        // below.
        vDisplay.syncExec(() ->
        {
            Shell vShell = new Shell();
            // Centering happens before open so the dialog appears relative to a shell placed in
            // the middle of the primary monitor.
            center(vDisplay, vShell);
            aIdentifierAddonDialog = new IdentifierAddonDialog(vShell, pIdentifierCollection.getAllIdentifiers(),
                    pListener);
            // Window.OK is only reached through okPressed, which is where the dialog stores its
            // edited data.
            int vReturnCode = aIdentifierAddonDialog.open();
            if (vReturnCode == Window.OK)
            {
                setIdentifierList(aIdentifierAddonDialog.getIdentifierData());
            }
        });

        // Still null means the dialog was not confirmed with OK.
        if (aNewList == null)
        {
            return null;
        }
        // create complete identifier collection and update it with identifiers
        return IdentifierUtil.updateIdentifierCollection(
                new IdentifierCollection(pIdentifierCollection.getIdentifiers(),
                        pIdentifierCollection.getPlatformSpecificIdentifiers()),
                aNewList);
    }

    /**
     * Centers shell on screen.
     * 
     * @param vDisplay Display whose primary monitor is used.
     * @param vShell Shell to be centered.
     */
    private static void center(Display vDisplay, Shell vShell)
    {
        Rectangle monitorArea = vDisplay.getPrimaryMonitor().getBounds();
        Rectangle shellArea = vShell.getBounds();
        // Example: monitor x 0, width 1920 and shell width 400 give x = 0 + (1920 - 400) / 2 =
        // 760; odd differences are truncated by integer division.
        int x = monitorArea.x + (monitorArea.width - shellArea.width) / 2;
        int y = monitorArea.y + (monitorArea.height - shellArea.height) / 2;
        vShell.setLocation(x, y);
    }

    /**
     * Creates new identifier list.
     * 
     * @param pIdentifierList Identifiers returned by the editor dialog.
     */
    private void setIdentifierList(IdentifierCollection pIdentifierList)
    {
        // Takes both identifier groups from the dialog's result into a fresh collection.
        aNewList = new IdentifierCollection(
                pIdentifierList.getIdentifiers(),
                pIdentifierList.getPlatformSpecificIdentifiers()
                );
    }
    
}
