package com.velnenor.cs.ma3.client.emma.ui.toolbar;

import com.velnenor.cs.ma3.client.emma.ui.Activator;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.WorkbenchWindow;

/**
 * EmmaToolBarManager keeps track of the visibility of the Toolbar.
 */
public class EmmaToolBarManager
{

    /**
     * Static-only utility; the private constructor prevents instantiation.
     */
    private EmmaToolBarManager()
    {

    }

    /**
     * Checks if the application toolbar is visible or not.
     * @return <code>true</code> if the toolbar is visible, otherwise <code>false</code>.
     */
    public static boolean isVisible()
    {
        // The preference key must match the one written in setVisible, or the stored state is
        // never read back.
        return Activator.getInstance().getPreferenceStore().getBoolean("MainToolbarVisible");
    }

    /**
     * Sets whether the application toolbar should be visible or not.
     * @param pWindow The Workbench Window that should modified.
     * @param pVisible A boolean whether the toolbar should be visible or not.
     */
    public static void setVisible(final IWorkbenchWindow pWindow, final boolean pVisible)
    {
        setVisible(pWindow, pVisible, true);
    }

    /**
     * With pPersist false the window changes but the preference keeps its old value, so isVisible
     * can then disagree with the window.
     */
    public static void setVisible(final IWorkbenchWindow pWindow, final boolean pVisible, final boolean pPersist)
    {
        // The cast fails with ClassCastException for any IWorkbenchWindow that is not a
        // WorkbenchWindow, because only that class exposes setCoolBarVisible.
        WorkbenchWindow vWorkbenchWindow = (WorkbenchWindow) pWindow;
        vWorkbenchWindow.setCoolBarVisible(pVisible);
        if (pPersist)
        {
            Activator.getInstance().getPreferenceStore().setValue("MainToolbarVisible", pVisible);
        }

    }

}
