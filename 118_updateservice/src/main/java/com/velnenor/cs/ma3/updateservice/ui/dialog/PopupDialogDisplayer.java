package com.velnenor.cs.ma3.updateservice.ui.dialog;

import java.util.concurrent.Future;

/**
 * Shows popup dialogs on top of the Update Service window.
 */
public interface PopupDialogDisplayer {

    /**
     * Shows the dialog and returns at once.
     *
     * @param pDialog The dialog to show. Not null.
     * @return The result of the dialog, available once the dialog has closed.
     */
    Future<DialogResult> show(AbstractPopupDialog pDialog);

}
