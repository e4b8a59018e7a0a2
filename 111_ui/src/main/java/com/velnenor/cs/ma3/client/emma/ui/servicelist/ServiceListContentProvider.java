/*
 * Supplies a list of ServiceListItem objects as table rows and keeps counts of all rows and of
 * rows whose isSelected is true. The counts are rebuilt when the viewer input changes or when
 * refreshSelectionCount is called, and are moved by one in itemChanged when a row's checked state
 * flips. After each change the pair is sent to the registered multiple-selection listeners on one
 * background thread, unless notifications are switched off; dispose shuts that thread down.
 */
package com.velnenor.cs.ma3.client.emma.ui.servicelist;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider implementation for the Services table.
 */
class ServiceListContentProvider implements IStructuredContentProvider, CheckedItemChangeListener {

    /**
     * Read on the notification thread while the lambda in notifyMultiListeners iterates it.
     */
    private final List<ServiceListMultipleSelectionListener> aListeners;

    // Notifications are done asynchronously
    private final ExecutorService aNotificationService = Executors.newSingleThreadExecutor();

    private int aTotalNumberOfItems;

    private int aNumberOfSelectedItems;

    /**
     * While false, counts are still kept up to date but are not reported.
     */
    private boolean aNotificationsEnabled;

    private final ColumnViewer aViewer;

    ServiceListContentProvider(ColumnViewer pColumnViewer) {
        aViewer = pColumnViewer;
        aListeners = new ArrayList<>();
        aTotalNumberOfItems = 0;
        aNumberOfSelectedItems = 0;
        aNotificationsEnabled = true;
    }

    @Override
    public void dispose() {
        // shutdown lets notifications already queued finish and stops the executor from accepting
        // new ones.
        aNotificationService.shutdown();
        IStructuredContentProvider.super.dispose();
    }

    @Override
    public Object[] getElements(Object pInputElement) {
        // The input must be a List of ServiceListItem; the unchecked cast relies on that.
        @SuppressWarnings("unchecked")
        List<ServiceListItem> vItems = (List<ServiceListItem>) pInputElement;
        return vItems.toArray();
    }

    @Override
    public void inputChanged(Viewer pViewer, Object pOldInput, Object pNewInput) {
        // A non-list input, such as null, leaves the counts unchanged and sends no notification.
        if (pNewInput instanceof List<?>) {
            @SuppressWarnings("unchecked")
            List<ServiceListItem> vItems = (List<ServiceListItem>) pNewInput;
            aTotalNumberOfItems = vItems.size();
            aNumberOfSelectedItems = 0;
            for (ServiceListItem vItem : vItems) {
                if (vItem.isSelected()) {
                    aNumberOfSelectedItems++;
                }
            }
            notifyMultiListeners(aTotalNumberOfItems, aNumberOfSelectedItems);
        }
    }

    @Override
    public void itemChanged(ServiceListItem pItem) {
        // Redraws the row, then moves the count by one in the direction of the item's new state;
        // for example, with 3 of 10 checked, checking one more reports 4 of 10.
        aViewer.update(pItem, null);
        if (pItem.isSelected()) {
            aNumberOfSelectedItems++;
        } else {
            aNumberOfSelectedItems--;
        }
        notifyMultiListeners(aTotalNumberOfItems, aNumberOfSelectedItems);
    }


    /**
     * Recounts the total and selected items from the viewer input and notifies the listeners.
     */
    void refreshSelectionCount() {
        // Same recount as inputChanged, but it reads the viewer's current input.
        Object vInput = aViewer.getInput();
        if (vInput instanceof List<?>) {
            @SuppressWarnings("unchecked")
            List<ServiceListItem> vItems = (List<ServiceListItem>) vInput;
            aTotalNumberOfItems = vItems.size();
            aNumberOfSelectedItems = 0;
            for (ServiceListItem vItem : vItems) {
                if (vItem.isSelected()) {
                    aNumberOfSelectedItems++;
                }
            }
            notifyMultiListeners(aTotalNumberOfItems, aNumberOfSelectedItems);
        }

    }


    void addServiceListMultipleSelectionListener(ServiceListMultipleSelectionListener pListener) {
        // Duplicates are ignored, so a listener is told only once per change.
        if (!aListeners.contains(pListener)) {
            aListeners.add(pListener);
        }
    }

    void removeServiceListMultipleSelectionListener(ServiceListMultipleSelectionListener pListener) {
        aListeners.remove(pListener);
    }

    /**
     * Turns notification of the selection listeners on or off.
     *
     * @param pEnabled True to enable notifications.
     */
    void enableNotifications(boolean pEnabled) {
        aNotificationsEnabled = pEnabled;
    }

    private void notifyMultiListeners(int pTotalNumber, int pNumberSelected) {
        if (aNotificationsEnabled) {
            // The single-thread executor delivers notifications in the order they were made, and
            // each task carries the counts passed in at call time.
            aNotificationService.execute(()-> {
                for (ServiceListMultipleSelectionListener vListener : aListeners) {
                    vListener.listSelectionChanged(pTotalNumber, pNumberSelected);
                }
            });
        }
    }

}
