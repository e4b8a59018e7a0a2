/*
 * Builds a connector settings page for the workbench preferences that shows only a heading label
 * and keeps no values of its own. Its preference store comes from the plugin activator, and it
 * hides the Restore Defaults and Apply buttons, so only OK and Cancel act on it.
 */
package com.velnenor.cs.ma3.client.emma.ui.preferences.connector;

import com.velnenor.cs.ma3.client.emma.ui.Activator;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for the Connector category.
 */
public class ConnectorPreferencePage extends PreferencePage implements
        IWorkbenchPreferencePage {

    /**
     * Creates preference page.
     */
    public ConnectorPreferencePage() {
        super();
    }

    public ConnectorPreferencePage(String title) {
        super(title);
    }

    public ConnectorPreferencePage(String title, ImageDescriptor image) {
        super(title, image);
    }

    @Override
    protected IPreferenceStore doGetPreferenceStore() {
        // JFace uses this store for getPreferenceStore when none was set on the page directly.
        return Activator.getInstance().getPreferenceStore();
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite overallComposite = new Composite(parent, SWT.NONE);
        RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
        // fill stretches each child across the column, and spacing puts 20 pixels between
        // children.
        rowLayout.fill = true;
        rowLayout.spacing = 20;
        overallComposite.setLayout(rowLayout);

        new Label(overallComposite, SWT.NONE)
                .setText(EmmaUIMessages.ConnectorPreferencePage_ConnectorSettings);

        // JFace adds the page buttons after createContents returns, so hiding them has to happen
        // here.
        noDefaultAndApplyButton();
        return overallComposite;
    }

    @Override
    public boolean performOk() {
        // Nothing is edited on this page, so OK just runs the inherited handling.
        return super.performOk();
    }

    @Override
    public void init(IWorkbench workbench) {
        // Nothing.
    }

}
