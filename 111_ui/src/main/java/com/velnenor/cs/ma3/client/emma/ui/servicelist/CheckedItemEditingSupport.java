/*
 * Makes the checkbox column of the service list editable for ServiceListItem rows. The editor
 * reads and writes the item's selected flag and tells every registered listener after each write.
 * Rows that are currently executing cannot be edited, and any other element type is read as
 * unchecked.
 */
package com.velnenor.cs.ma3.client.emma.ui.servicelist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

/**
 * An editing support that uses checkboxes in the table.
 */
class CheckedItemEditingSupport extends EditingSupport {

    /**
     * Listeners are called in the order they were added; a listener added twice is called twice.
     */
    private final List<CheckedItemChangeListener> aListeners = new ArrayList<>();

    /**
     * Constructor.
     *
     * @param pViewer
     *            the column viewer
     */
    CheckedItemEditingSupport(ColumnViewer pViewer) {
        super(pViewer);
    }

    /**
     * Adds a {@linkplain CheckedItemChangeListener}.
     *
     * @param pListener
     *            the listener to add
     */
    void addListener(CheckedItemChangeListener pListener) {
        aListeners.add(pListener);
    }

    @Override
    protected boolean canEdit(Object pElement) {
        if (pElement instanceof ServiceListItem) {
            ServiceListItem vItem = (ServiceListItem) pElement;
            // Locks the checkbox while the service runs, so its selection cannot change
            // mid-execution.
            if (vItem.isCurrentlyExecuting()) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    protected CellEditor getCellEditor(Object pElement) {
        // A new CheckboxCellEditor is created on each call.
        return new CheckboxCellEditor();
    }

    @Override
    protected Object getValue(Object pElement) {
        if (pElement instanceof ServiceListItem) {
            return ((ServiceListItem) pElement).isSelected();
        }
        return Boolean.FALSE;
    }

    @Override
    protected void setValue(Object pElement, Object pValue) {
        // A value that is not a Boolean is dropped without changing the item or notifying
        // listeners.
        if (pElement instanceof ServiceListItem && pValue instanceof Boolean) {
            ServiceListItem vItem = (ServiceListItem) pElement;
            vItem.setSelected((Boolean) pValue);
            for (CheckedItemChangeListener vListener : aListeners) {
                vListener.itemChanged(vItem);
            }
        }
    }

}
