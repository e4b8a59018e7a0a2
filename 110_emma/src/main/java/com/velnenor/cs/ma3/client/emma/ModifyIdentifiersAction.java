/*
 * Checkbox action that mirrors the "EnableModifyIdentifiers" preference: the constructor reads it
 * to set the initial check state, and each run writes the current check state back and flushes it
 * to storage.
 */
package com.velnenor.cs.ma3.client.emma;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.actions.ActionFactory;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Toggles the switch to allow for identifiers to be modified.
 */
public class ModifyIdentifiersAction extends Action implements ActionFactory.IWorkbenchAction {

    private static final String ID = "com.velnenor.ec.ma3.client.emma.modifyidentifiers";
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Creates an Action.
     *
     * @param text, is used as the Action's text unless it is modified by a sub-class.
     */
    public ModifyIdentifiersAction(final String text) {
        // With the check-box style the menu or toolbar item toggles the checked state before
        // calling run, so isChecked there already holds the new value.
        super(text, IAction.AS_CHECK_BOX);
        setId(ID);
        // Unchecked when the preference has never been stored.
        setChecked(getPreferences().getBoolean("EnableModifyIdentifiers", false));
    }

    @Override
    public void run() {
        getPreferences().putBoolean("EnableModifyIdentifiers", isChecked());
        try {
            // A flush failure is only logged; the new value stays in memory but may not survive a
            // restart.
            getPreferences().flush();
        } catch (BackingStoreException e) {
            aLogger.error("Failed to flush preferences.", e);
        }
    }

    private Preferences getPreferences() {
        // The constructor and run both resolve this same path, which keeps the read and the write
        // on one key.
        return Platform.getPreferencesService().getRootNode().node("configuration/addons");
    }

    @Override
    public void dispose() {
    }
}
