package com.velnenor.cs.ma3.updateservice.ui.dialog;

/**
 * The way a popup dialog was closed.
 */
public enum DialogResult {

    /** The dialog was accepted: its Ok (first choice) button or a selection closed it. */
    Ok,

    /** The dialog was closed without a choice: its cancel, close or second choice button. */
    Cancel;

}
