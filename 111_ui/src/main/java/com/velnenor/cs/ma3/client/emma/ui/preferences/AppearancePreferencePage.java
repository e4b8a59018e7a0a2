/*
 * Shows one check box for dark mode, filled from the plug-in preference store when the page is
 * built, and writes the choice back on OK together with two companion flags. The page has no
 * Defaults or Apply buttons, so performOk is the only place a change is stored. When the choice
 * differs from the stored value, performOk also opens a one-button message dialog about the theme
 * change before it finishes.
 */
package com.velnenor.cs.ma3.client.emma.ui.preferences;

import com.velnenor.cs.ma3.client.emma.ui.Activator;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for appearance settings.
 */
public class AppearancePreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * Created in createContents; its selection shows the "dark.mode" preference when the page
     * opens and is read back in performOk.
     */
    private Button enableDarkModeButton;

    /**
     * Default constructor.
     */
    public AppearancePreferencePage() {
        super();
    }

    /**
     * @param title
     *            title for this page
     */
    public AppearancePreferencePage(String title) {
        super(title);
    }

    /**
     * @param title
     *            title for this page
     * @param image
     *            {@link ImageDescriptor} image displayed in the title area
     */
    public AppearancePreferencePage(String title, ImageDescriptor image) {
        super(title, image);
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Two columns, which the check box fills by spanning both.
        GridLayout layout = new GridLayout(2, false);
        composite.setLayout(layout);

        String darkModeText = EmmaUIMessages.AppearancePreferencePage_UseDarkMode;
        enableDarkModeButton = createCheckButton(composite, darkModeText);

        // Removes the Defaults and Apply buttons, so a change can only be committed with OK; it
        // works here because JFace's PreferencePage adds those buttons after createContents
        // returns.
        noDefaultAndApplyButton();

        // Must run after the check box exists, because it sets the box's selection.
        initailizeDarkModeSetting();
        return composite;
    }

    private void initailizeDarkModeSetting() {
        // Reads the same store that performOk later compares against and writes to.
        IPreferenceStore store = Activator.getInstance().getPreferenceStore();
        boolean active = store.getBoolean("dark.mode");
        enableDarkModeButton.setSelection(active);
    }

    @Override
    public boolean performOk() {
        IPreferenceStore store = Activator.getInstance().getPreferenceStore();
        boolean newActive = enableDarkModeButton.getSelection();
        boolean oldActive = store.getBoolean("dark.mode");
        // An unchanged selection returns early, so no keys are rewritten and no dialog appears;
        // for example, opening the page with dark mode on and pressing OK without touching the box
        // stores nothing.
        if (newActive == oldActive) {
            // Nothing has changed
            return true;
        }

        store.setValue("dark.mode", newActive);
        // The two companion flags are always set opposite to each other: turning dark mode on
        // stores awaiting-restart true and default-theme false, and turning it off stores the
        // reverse.
        if (newActive) {
            store.setValue("dark.mode.awaiting.restart", true);
            store.setValue("set.default.theme", false);
        } else {
            store.setValue("dark.mode.awaiting.restart", false);
            store.setValue("set.default.theme", true);
        }

        // Question-style dialog with a single OK label at index 0, which is also the default
        // button.
        EmmaMessageDialog dialog = new EmmaMessageDialog(getShell(),
                EmmaUIMessages.AppearancePreferencePage_ChangedThemeTitle,
                EmmaUIMessages.AppearancePreferencePage_ChangedThemeToDefault,
                MessageDialog.QUESTION, new String[]{EmmaUIMessages.EmmaDialog_OKButton}, 0);
        // Opened only after the keys are written, so the values are already stored whatever the
        // user does in the dialog.
        dialog.open();

        // After a real change the result comes from the base page's performOk.
        return super.performOk();
    }

    private Button createCheckButton(Composite parent, String text) {
        Button button = new Button(parent, SWT.CHECK | SWT.LEFT);
        button.setText(text);
        GridData data = new GridData();
        // Spans both columns of the two-column grid so the box sits on a row of its own.
        data.horizontalSpan = 2;
        button.setLayoutData(data);
        return button;
    }

    /**
     * No workbench state is needed, because every value is read from the preference store when the
     * contents are created.
     */
    @Override
    public void init(IWorkbench workbench) {
        // Nothing.
    }
}
