/*
 * Declares a single-method callback that receives the changed ServiceListItem.
 */
package com.velnenor.cs.ma3.client.emma.ui.servicelist;

public interface CheckedItemChangeListener {

    void itemChanged(ServiceListItem pItem);
}
