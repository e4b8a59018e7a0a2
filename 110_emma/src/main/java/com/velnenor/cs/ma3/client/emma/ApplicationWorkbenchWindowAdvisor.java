package com.velnenor.cs.ma3.client.emma;

import com.velnenor.cs.ma3.client.emma.preferences.EmmaPreferences;
import com.velnenor.cs.ma3.client.emma.ui.toolbar.EmmaToolBarManager;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Workbench window configurer for the window in the workbench that are used for
 * common UI.
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

    private boolean aIsDeveloperWorld;

    /**
     * Constructor for {@link ApplicationWorkbenchWindowAdvisor}.
     * 
     * @param configurer The workbench window configurer.
     */
    public ApplicationWorkbenchWindowAdvisor (final IWorkbenchWindowConfigurer configurer) {
        super (configurer);
        // Read once, from the preference rather than from the client info. It only controls
        // openIntro.
        aIsDeveloperWorld = PreferenceStorageProvider.getStorageService().getBooleanValue (EmmaPreferences.DEVELOPERWORLD);
    }

    @Override
    public ActionBarAdvisor createActionBarAdvisor (final IActionBarConfigurer configurer) {
        return new ApplicationActionBarAdvisor (configurer);
    }

    /**
     * Called by the application before opening a window for the first time.
     * <p>
     * Locks the trim, disables detached views, sets the initial window size to
     * (800,600) and shows the cool bar, menu bar, status line and progress
     * indicator.
     * </p>
     */
    @Override
    public void preWindowOpen() {

        final IPreferenceStore preferences = PlatformUI.getPreferenceStore();
        // Written on every window open, overriding any stored value for these two settings.
        preferences.setValue (IWorkbenchPreferenceConstants.LOCK_TRIM, true);
        preferences.setValue (IWorkbenchPreferenceConstants.ENABLE_DETACHED_VIEWS, false);

        final IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        configurer.setInitialSize (new Point (800, 600));
        configurer.setShowCoolBar (true);
        configurer.setShowMenuBar (true);
        configurer.setShowStatusLine (true);
        configurer.setShowProgressIndicator (true);
    }

    @Override
    public void postWindowOpen() {
        // Reapplies the stored toolbar visibility once the window exists.
        EmmaToolBarManager.setVisible (PlatformUI.getWorkbench().getActiveWorkbenchWindow(), EmmaToolBarManager.isVisible());
    }

    @Override
    public void openIntro() {
        // The intro is never opened in developer world.
        if (!aIsDeveloperWorld) {
            super.openIntro();
        }
    }
}
