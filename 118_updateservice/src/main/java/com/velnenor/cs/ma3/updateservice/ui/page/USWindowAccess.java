package com.velnenor.cs.ma3.updateservice.ui.page;

import com.velnenor.cs.ma3.updateservice.ui.dialog.AbstractPopupDialog;
import com.velnenor.cs.ma3.updateservice.ui.dialog.DialogResult;
import com.velnenor.cs.ma3.updateservice.ui.dialog.PopupDialogDisplayer;

/**
 * Used by a Page (Panel) to call back to the UpdateService UI. Primarily called from the {@link PagePresenter}.
 */
public interface USWindowAccess {

    /**
     * Set the page that will be displayed in the main part of the UpdateService window.
     *
     * @param aPage The page to show.
     * @param aResize Whether the panel should be resized to preferred size or not.
     */
    void showPage(USPagePanel aPage, boolean aResize);

    /**
     * Used for showing errors to end-user. Currently as a dialog is shown.
     *
     * @return The dialog displayer provided by the main dialog.
     */
    PopupDialogDisplayer getDialogDisplayer();

    /**
     * Tell the UI that it shall show a busy mouse cursor.
     *
     * @param aShowOrHide True to show busy (wait) cursor, false to restore the original cursor.
     */
    void showWaitCursor(boolean aShowOrHide);

    /**
     * Show an "Error" dialog to the user.
     * @param aTitle The title of the dialog. Not null.
     * @param aMessage The message for the dialog. Not null.
     */
    void showErrorDialog(String aTitle, String aMessage);

    /**
     * Show an "Error" dialog to the user.
     * @param aMessage The message for the dialog. Not null.
     */
    void showErrorDialog(String aMessage);

    /**
     * Displays the dialog to the user.
     */
    DialogResult showDialog(AbstractPopupDialog aDialog);

}
