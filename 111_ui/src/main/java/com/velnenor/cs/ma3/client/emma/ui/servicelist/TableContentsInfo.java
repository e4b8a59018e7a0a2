package com.velnenor.cs.ma3.client.emma.ui.servicelist;

import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import java.text.MessageFormat;

/**
 * Create text describing the contents in the table.
 */
class TableContentsInfo {

    /**
     * Disable default constructor
     */
    private TableContentsInfo() {
    }
    
    /**
     * Create a string displaying the number of selected items.
     * @param pNbrSelected the number of selected items.
     * @return the string about the number of selected items.
     */
    static String createNbrSelectedString(final int pNbrSelected) {
        String vSelectedStr;
        // Zero and one get their own fixed messages so the count text reads naturally; only counts
        // of two or more go through the numbered pattern.
        if (pNbrSelected == 0) {
            vSelectedStr = EmmaUIMessages.ServiceListTableComposite_NoServiceSelected; 
        } else if (pNbrSelected == 1) {
            vSelectedStr = EmmaUIMessages.ServiceListTableComposite_1ServiceSelected;
        } else {
            vSelectedStr = MessageFormat.format(EmmaUIMessages.ServiceListTableComposite_XServicesSelected, pNbrSelected);
        }
        return vSelectedStr;
    }

    /**
     * Create a string displaying the number of shown items.
     * @param pNbrShowing the number of filtered items that are shown.
     * @param pTotalNbr the total number of items.
     * @return the string about the number of shown items.
     */
    static String createNbrShowingString(final int pNbrShowing, final int pTotalNbr) {
        String vShowing;
        // When nothing is filtered out, only the total is shown. For example, 5 of 5 gives the
        // "all" text, while 3 of 5 gives the filtered text with both numbers.
        if (pTotalNbr == pNbrShowing) {
            vShowing = MessageFormat.format(EmmaUIMessages.TableContentsInfo_ShowingAll, pTotalNbr);
        } else {
            vShowing = MessageFormat.format(EmmaUIMessages.TableContentsInfo_ShowingFiltered, pNbrShowing, pTotalNbr);
        }
        return vShowing;
    }
}
