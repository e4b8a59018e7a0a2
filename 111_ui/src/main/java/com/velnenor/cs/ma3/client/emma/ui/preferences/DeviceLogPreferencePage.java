/*
 * Edits two device session log settings, an on/off flag and an output directory, stored through a
 * PreferenceStorage built over the Eclipse preferences service. createContents builds a group
 * holding a check box, a read-only location field and a browse button, then loads both stored
 * values. The check box toggles only the browse button, and the browse button's directory dialog
 * is the only way the field's text changes. performOk reads both widgets and saves them; if the
 * backing store fails, it logs the error and shows it to the user. The page has no Defaults or
 * Apply buttons.
 */
package com.velnenor.cs.ma3.client.emma.ui.preferences;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.equinox.preferences.EquinoxPreferenceStorageImpl;
import com.velnenor.cs.ma.fc.device.preferences.DevicePreferences;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIErrorCodes;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Preference page for device session logging.
 */
public class DeviceLogPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * Shared by all instances and used only to log save failures in performOk.
     */
    private static LoggerInterface logger = LoggingHandler.createLogger();

    /**
     * Its selection decides whether deviceLogBrowseButton is enabled, through updateEnabledStatus.
     */
    private Button enableDeviceLogButton;
    /**
     * Created disabled, so its text comes either from the stored value or from the directory
     * dialog, never from typing.
     */
    private Text deviceLogOutputLocationText;
    private Button deviceLogBrowseButton;

    /**
     * Default constructor.
     */
    public DeviceLogPreferencePage() {
        super();
    }

    /**
     * @param title
     *            title for this page
     */
    public DeviceLogPreferencePage(String title) {
        super(title);
    }

    /**
     * @param title
     *            title for this page
     * @param image
     *            {@link ImageDescriptor} image displayed in the title area
     */
    public DeviceLogPreferencePage(String title, ImageDescriptor image) {
        super(title, image);
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Three columns so that the group can span the full width.
        GridLayout layout = new GridLayout(3, false);
        composite.setLayout(layout);

        // The group has its own three-column grid: the check box takes a full row, then the label,
        // text field and browse button share the next row.
        Group sessionLogGroup = createGroup(composite, EmmaUIMessages.DeviceLogPreferencePage_SessionLog);
        String enableDeviceLogText = EmmaUIMessages.DeviceLogPreferencePage_EnableDeviceSessionLog;
        enableDeviceLogButton = createCheckButton(sessionLogGroup, enableDeviceLogText);
        // Re-checks the browse button on every toggle; updateEnabledStatus also runs once after
        // loading, so the initial state matches the stored flag.
        enableDeviceLogButton.addListener(SWT.Selection, event -> updateEnabledStatus());

        String deviceLogOutputLocationDesc = EmmaUIMessages.DeviceLogPreferencePage_DeviceSessionLogFileLocation;
        deviceLogOutputLocationText = createTextField(sessionLogGroup, deviceLogOutputLocationDesc);

        deviceLogBrowseButton = new Button(sessionLogGroup, SWT.CENTER);
        deviceLogBrowseButton.setText("...");
        deviceLogBrowseButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent event) {
                DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
                String dirPath = deviceLogOutputLocationText.getText();
                File file = new File(dirPath);
                // Starts the dialog at the current field value made absolute; an empty field
                // resolves to the process working directory, because File("") is relative to it.
                directoryDialog.setFilterPath(file.getAbsolutePath());
                String directoryString = directoryDialog.open();
                // null means the dialog was cancelled, which leaves the previous location in
                // place.
                if (directoryString != null) {
                    deviceLogOutputLocationText.setText(directoryString);
                }
            }
        });

        // Called inside createContents so it takes effect before the base page adds its own
        // buttons.
        noDefaultAndApplyButton();

        // Runs last because it writes into all three widgets created above.
        initailizeDeviceLogSetting();
        return composite;
    }

    private void initailizeDeviceLogSetting() {
        // A new storage wrapper is built on each load and on each save, rather than kept in a
        // field.
        PreferenceStorage store = new EquinoxPreferenceStorageImpl(Platform.getPreferencesService());
        boolean deviceLogEnabled = store.getBooleanValue(DevicePreferences.SESSION_LOG_ENABLED);
        enableDeviceLogButton.setSelection(deviceLogEnabled);
        String deviceLogLocation = store.getStringValue(DevicePreferences.SESSION_LOG_OUTPUT_LOCATION);
        deviceLogOutputLocationText.setText(deviceLogLocation);
        // Brings the browse button in line with the loaded flag, because setSelection does not
        // fire a selection event.
        updateEnabledStatus();
    }

    @Override
    public boolean performOk() {
        boolean deviceLogActive = enableDeviceLogButton.getSelection();
        String deviceLogOutputString = deviceLogOutputLocationText.getText();

        // Both values are written every time OK is pressed, even when nothing changed.
        PreferenceStorage store = new EquinoxPreferenceStorageImpl(Platform.getPreferencesService());
        try {
            // The flag is saved first; if that save throws, the location save is skipped.
            store.saveBoolean(DevicePreferences.SESSION_LOG_ENABLED, deviceLogActive);
            store.saveString(DevicePreferences.SESSION_LOG_OUTPUT_LOCATION, deviceLogOutputString);
        } catch (BackingStoreException exception) {
            // The same text, a fixed prefix plus the exception message, serves as both the log
            // entry and the dialog body.
            String message = "Failed to save settings for device logging:" + "\n" + exception.getMessage();
            logger.warn(EmmaUIErrorCodes.EC_B1_00B, message, exception);

            EmmaMessageDialog.openError(getShell(),
                    EmmaUIMessages.DeviceLogPreferencePage_SaveFailedMessage,
                    message);
        }

        // Returns the base result whether or not the save succeeded, so a failure is reported only
        // through the log and the dialog.
        return super.performOk();
    }

    private void updateEnabledStatus() {
        // Only the browse button follows the check box; the location field stays disabled in both
        // states.
        deviceLogBrowseButton.setEnabled(enableDeviceLogButton.getSelection());
    }

    private Button createCheckButton(Composite parent, String text) {
        Button button = new Button(parent, SWT.CHECK | SWT.LEFT);
        button.setText(text);
        GridData data = new GridData();
        // Spans all three columns of the group's grid so the box has a row of its own.
        data.horizontalSpan = 3;
        button.setLayoutData(data);
        return button;
    }

    private Text createTextField(Composite parent, String labelText) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(labelText);
        GridData labelData = new GridData();
        // Fixed 180-pixel label width; the text field then takes the remaining horizontal space
        // before the browse button.
        labelData.widthHint = 180;
        label.setLayoutData(labelData);
        Text text = new Text(parent, SWT.BORDER | SWT.SINGLE | SWT.WRAP);
        GridData data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = GridData.FILL;
        text.setLayoutData(data);
        // Disabled here, and nothing on the page enables it again.
        text.setEnabled(false);
        return text;
    }

    private Group createGroup(Composite parent, String title) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(title);
        GridLayout layout = new GridLayout(3, false);
        group.setLayout(layout);
        GridData gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
        // Spans the outer three-column grid and fills horizontally, while its own grid repeats
        // three columns for the inner rows.
        gridData.horizontalSpan = 3;
        group.setLayoutData(gridData);
        return group;
    }

    /**
     * Nothing to set up from the workbench, because the values are loaded in createContents.
     */
    @Override
    public void init(IWorkbench workbench) {
        // Nothing.
    }
}
