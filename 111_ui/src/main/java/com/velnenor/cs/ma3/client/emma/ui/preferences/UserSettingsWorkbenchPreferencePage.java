/*
 * Shows a read-only page with two text lines from EmmaUIMessages and no controls to change
 * anything. createContents places the labels one under the other in a single-column grid, lays it
 * out and hides the Defaults and Apply buttons; init and the constructors add nothing beyond
 * PreferencePage.
 */
package com.velnenor.cs.ma3.client.emma.ui.preferences;

import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class UserSettingsWorkbenchPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
    /**
     * Held as a field, though only createContents uses it.
     */
    private Composite aTopLevelComposite;

    public UserSettingsWorkbenchPreferencePage()
    {
        super();
    }

    public UserSettingsWorkbenchPreferencePage(String pTitle)
    {
        super(pTitle);
    }

    public UserSettingsWorkbenchPreferencePage(String pTitle, ImageDescriptor pImage)
    {
        super(pTitle, pImage);
    }

    @Override
    protected Control createContents(Composite pParent)
    {
        aTopLevelComposite = new Composite(pParent, SWT.NONE);
        // A default GridLayout has one column, so each label sits on its own row.
        aTopLevelComposite.setLayout(new GridLayout());
        new Label(aTopLevelComposite, SWT.NONE).setText(EmmaUIMessages.UserSettingsWorkbenchPreferencePage_UserSettingsDisabled);
        new Label(aTopLevelComposite, SWT.NONE)
            .setText(EmmaUIMessages.UserSettingsWorkbenchPreferencePage_UserSettingsChangePassword);
        // Lays out the two labels now that both exist.
        aTopLevelComposite.layout();
        noDefaultAndApplyButton();
        return aTopLevelComposite;
    }

    @Override
    public void init(IWorkbench pWorkbench)
    {
        // Nothing.
    }
}
