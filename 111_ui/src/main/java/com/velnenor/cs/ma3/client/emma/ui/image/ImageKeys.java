/*
 * Holds plugin-relative image paths that serve both as the files EmmaImages loads and as the keys
 * of its image registry. Because the key is the path itself, constants holding equal strings share
 * one registry entry and one Image. For example, STARTUP_COMPLETED, SUCCESSFUL and
 * USER_REG_DATA_OK all name the same checked icon. Interface fields are implicitly public, static
 * and final, so each constant is a compile-time String.
 */
package com.velnenor.cs.ma3.client.emma.ui.image;

public interface ImageKeys
{
    /**
     * The extension here is uppercase, unlike the others, and the string has to match the stored
     * file name exactly for the bundle lookup to find it.
     */
    static final String STARTUP_BACKGROUND = "images/login_blank_star.PNG";
    /**
     * Same path as SUCCESSFUL and USER_REG_DATA_OK, so all three resolve to one shared Image.
     */
    static final String STARTUP_COMPLETED = "images/16x16-checked.png";
    static final String STARTUP_ONGOING = "images/16x16-processing.png";
    static final String STARTUP_NOT_STARTED = "images/16x16-notchecked-green.png";

    static final String USB = "images/16x16-usb.png";
    static final String USB_INVERTED = "images/16x16-usb-inverted.png";

    static final String CONNECTOR_AUTOSERVICE = "images/8x8-autoservice.png";

    /**
     * ABORTED and its inverted form point at the warning files, so an aborted state shows the same
     * icon family as a warning.
     */
    static final String ABORTED = "images/16x16-warning.png";
    static final String ABORTED_INVERTED = "images/16x16-warning-inverted.png";
    static final String ATTENTION = "images/16x16-attention.png";
    static final String ATTENTION_INVERTED = "images/16x16-attention-inverted.png";
    static final String ERROR = "images/16x16-error.png";
    static final String ERROR_INVERTED = "images/16x16-error-inverted.png";
    static final String SUCCESSFUL = "images/16x16-checked.png";
    static final String SUCCESSFUL_INVERTED = "images/16x16-checked-inverted.png";

    static final String NOT_SUCCESSFUL = "images/16x16-not-checked.png";
    static final String PROPERTIES_INFO = "images/16x16-info-left.png";

    static final String SERVICE_LIST_CHECKBOX_CHECKED = "images/16x16-checkbox-checked.png";
    static final String SERVICE_LIST_CHECKBOX_UNCHECKED = "images/16x16-checkbox-unchecked.png";
    /**
     * Unlike its checkbox siblings, the executing state uses the service icon file.
     */
    static final String SERVICE_LIST_CHECKBOX_EXECUTING = "images/16x16-service-icon.png";
    static final String SERVICE_LIST_CHECKBOX_ALREADY_UPDATED =
            "images/16x16-checkbox-already-updated.png";
    static final String SERVICE_LIST_SELECT_DATE = "images/16x16-calendar.png";
    static final String SERVICE_LIST_COLUMNS = "images/18x16-list.png";
    static final String SERVICE_LIST_COLUMN_VISIBLE = "images/8x8-checked.png";

    static final String DEREGISTER_CONNECTOR = "images/16x16-deregister.png";
    static final String COPY_TO_CLIPBOARD = "images/16x16-copy.png";
    static final String DELETE_FROM_HISTORY = "images/16x16-delete-from-history.png";

    static final String ERROR_LARGE = "images/45x45-error.png";
    static final String SUCCESSFUL_LARGE = "images/45x45-finished.png";
    static final String WARNING_LARGE = "images/45x45-warning.png";
    static final String ATTENTION_LARGE = "images/45x45-attention.png";
    static final String INFO_LARGE = "images/45x45-info-left.png";
    static final String LOGO_SMALL = "images/16x16-emma-logo.gif";

    static final String SERVER_CONNECTED = "images/16x48-client-server-connected.png";
    static final String SERVER_DISCONNECTED = "images/16x48-client-server-offline.png";

    static final String P2P_OFF = "images/16x48-p2p-off.png";
    static final String P2P_ON = "images/16x48-p2p-on-no-traffic.png";
    static final String P2P_DOWNLOADING = "images/16x48-p2p-on-downloading.png";
    static final String P2P_UPLOADING = "images/16x48-p2p-on-uploading.png";
    static final String P2P_BOTH_DOWN_AND_UPLOADING = "images/16x48-p2p-on-up-downloading.png";

    /**
     * Not listed in EmmaImages.initialize, but its path is already registered through SUCCESSFUL,
     * so getImage finds the existing entry instead of adding one.
     */
    static final String USER_REG_DATA_OK = "images/16x16-checked.png";
    /**
     * Same path as NOT_SUCCESSFUL, so it too resolves to an entry that initialize has already
     * registered.
     */
    static final String USER_REG_DATA_NOT_OK = "images/16x16-not-checked.png";
    static final String PROGRESS_INDICATOR = "images/16x16-progressIndicator.gif";

    static final String SIM_UNLOCK = "images/16x16-lock-open.png";
    static final String SIM_LOCK = "images/16x16-lock.png";
}
