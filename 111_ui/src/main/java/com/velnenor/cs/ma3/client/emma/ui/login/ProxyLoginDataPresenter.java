package com.velnenor.cs.ma3.client.emma.ui.login;

import com.velnenor.swup.network.proxy.ProxyLoginData;
import com.velnenor.swup.network.proxy.ProxyLoginDataProvider;
import com.velnenor.swup.network.proxy.SimpleProxyLoginData;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

/**
 * This class asks the user for login data to a secured proxy.
 */
public class ProxyLoginDataPresenter implements ProxyLoginDataProvider {
    private final Display aDisplay;

    /**
     * Constructor creating a new ProxyLoginData.
     */
    public ProxyLoginDataPresenter() {
        aDisplay = Display.getDefault();
    }

    /**
     * Provides login data directly from a dialog.
     * @return Resulting proxy data container
     */
    @Override
    public ProxyLoginData getProxyLoginData() {
        // Passing null as the parent shell makes this a top-level dialog, since no window is known
        // on the calling thread.
        final ProxyLoginDialog vProxyLoginDialog = new ProxyLoginDialog(null);
        final SimpleProxyLoginData vLoginData = new SimpleProxyLoginData();

        // If the display is already disposed, nothing runs and the empty login data is returned
        // without a cancel mark.
        if (!aDisplay.isDisposed()) {
            // syncExec runs the dialog on the UI thread and blocks the caller until it closes, so
            // vLoginData is filled before the return.
            aDisplay.syncExec(() -> {
                int vReturn = vProxyLoginDialog.open();
                // Checked again because the display may be disposed while the dialog is open; that
                // case is treated as a cancel.
                if (!aDisplay.isDisposed() && vReturn == Window.OK) {
                    String vUsername = vProxyLoginDialog.getUserName();
                    String vPassword = vProxyLoginDialog.getPassword();
                    // Null values become "" so the caller never gets null credentials.
                    vLoginData.setUsername(vUsername == null ? "" : vUsername);
                    vLoginData.setPassword(vPassword == null ? "" : vPassword);
                } else {
                    // User did not login.
                    vLoginData.setLoginCancelled();
                }
            });
        }

        return vLoginData;
    }
}
