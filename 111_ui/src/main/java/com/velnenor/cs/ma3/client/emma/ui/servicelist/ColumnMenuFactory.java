/*
 * Builds the popup menu for a table's column header. It adds one check item per optional column,
 * which shows or hides that column through ColumnVisibility and posts a matching show or hide
 * tracking event through the EventService. A separator follows, then a reset item that restores
 * the column-width and column preferences to their defaults. Column names and tracking names come
 * from the same index in ColumnMetaData.
 */
package com.velnenor.cs.ma3.client.emma.ui.servicelist;

import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.ColumnSelectHideEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ColumnSelectShowEvent;
import com.velnenor.cs.ma3.client.emma.ui.Activator;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * The factory for the column menu.
 */
class ColumnMenuFactory {


    /**
     * Creates the menu for the column header.
     *
     * @param pPreferenceName
     *            The column preference name.
     * @param pTable
     *            The table to decorate.
     * @param pColumnVisibily
     *            The column visibility to adapt.
     * @return The menu to add.
     */
    public static Menu createVisibilityMenu(String pPreferenceName, Table pTable, ColumnVisibility pColumnVisibily) {
        Shell vShell = pTable.getShell();

        Menu vHeaderMenu = new Menu(vShell, SWT.POP_UP);

        // Starting at INDEX_ANDROID_VERSION keeps the selection, name and sales item columns
        // always visible; with nine columns this adds six items, for indices 3 to 8.
        for (int vI = ColumnMetaData.INDEX_ANDROID_VERSION; vI < ColumnMetaData.COLUMN_NAMES.length; vI++) {
            createMenuItem(vHeaderMenu, vI, pColumnVisibily);
        }

        new MenuItem(vHeaderMenu, SWT.SEPARATOR);

        MenuItem vResetToDefault = new MenuItem(vHeaderMenu, SWT.PUSH);
        vResetToDefault.setText(EmmaUIMessages.ColumnMenu_ResetToDefaults);
        vResetToDefault.addListener(SWT.Selection, event -> {
            IPreferenceStore vPreferences = Activator.getInstance().getPreferenceStore();
            // The width preference key is the column preference name with the prefix
            // "column.widths.".
            vPreferences.setToDefault("column.widths." + pPreferenceName); //$NON-NLS-1$
            vPreferences.setToDefault(pPreferenceName);
            // Writing the current time gives this key a new value on each reset, even when the
            // other two keys were already at their defaults.
            vPreferences.setValue("reset.default.time", System.currentTimeMillis()); //$NON-NLS-1$
        });

        return vHeaderMenu;
    }

    private static void createMenuItem(Menu pHeaderMenu, int pColumnIndex, final ColumnVisibility pColumnConfig) {
        final MenuItem vItem = new MenuItem(pHeaderMenu, SWT.CHECK);
        vItem.setText(ColumnMetaData.COLUMN_NAMES[pColumnIndex]);
        // The initial check mark mirrors the column's current visibility.
        vItem.setSelection(pColumnConfig.isVisible(pColumnIndex));
        vItem.addListener(SWT.Selection, event -> {
            // The item's selection has already been toggled when this listener runs, so it holds
            // the new state.
            boolean vVisible = vItem.getSelection();
            pColumnConfig.setVisible(pColumnIndex, vVisible);

            if (vVisible) {
                // The tracking name is taken from the same index as the display name, which keeps
                // the event tied to the toggled column.
                getEventService().postEvent(new ColumnSelectShowEvent((ColumnMetaData.COLUMN_TRACKING_NAMES[pColumnIndex])));
            } else {
                getEventService().postEvent(new ColumnSelectHideEvent((ColumnMetaData.COLUMN_TRACKING_NAMES[pColumnIndex])));
            }
        });
    }

    private static EventService getEventService() {
        // The event service is looked up on each toggle rather than held in a field.
        return LookupServices.getServiceFromBundle(ColumnMenuFactory.class, EventService.class);
    }

    private ColumnMenuFactory() {
        // Utility class, not instantiated
    }

}
