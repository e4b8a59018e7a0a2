/*
 * Preference page that lets the user edit two device cleanup settings, a limit and an interval
 * shown in minutes. It reads both from the configuration service and writes them back through it.
 * A verify listener keeps both text fields digits-only, and edits or focus loss run validation
 * against the configuration's minimums, which sets the page's error message and validity. On OK
 * the interval is turned back into milliseconds and both values are stored in one call;
 * createContents must have run before validation or OK, since it creates the text fields.
 */
package com.velnenor.cs.ma3.client.emma.ui.preferences;

import com.velnenor.cs.ma.fc.core.equipment.deviceunit.DeviceUnitConfiguration;
import com.velnenor.cs.ma3.client.emma.ui.internal.CoreAccess;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import java.util.concurrent.TimeUnit;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Device cleanup preference page
 */
public class DeviceCleanupPreferencePage extends PreferencePage implements
        IWorkbenchPreferencePage {

    /**
     * Looked up in each constructor, so createContents, validateInput and performOk can use it
     * without a further lookup.
     */
    private final DeviceUnitConfiguration aConfig;
    private Text aLimitText;
    private Text aIntervalText;

    public DeviceCleanupPreferencePage() {
        super();
        aConfig = lookUpConfigService();
    }

    public DeviceCleanupPreferencePage(String title) {
        super(title);
        aConfig = lookUpConfigService();
    }

    public DeviceCleanupPreferencePage(String title,
            ImageDescriptor image) {
        super(title, image);
        aConfig = lookUpConfigService();
    }

    @Override
    protected Control createContents(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));

        Label lab = new Label(composite, SWT.WRAP | SWT.LEFT);
        lab.setText(EmmaUIMessages.DeviceCleanupPreferencePage_Description);
        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.horizontalSpan = 2;
        lab.setLayoutData(data);

        // A label with no text spanning both columns serves as an empty spacer row.
        lab = new Label(composite, SWT.NONE);
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.horizontalSpan = 2;
        lab.setLayoutData(data);

        lab = new Label(composite, SWT.NONE);
        lab.setText(EmmaUIMessages.DeviceCleanupPreferencePage_LimitLeadText);
        // Placed in the second column, beside its lead label in the first.
        aLimitText = new Text(composite, SWT.BORDER);

        lab = new Label(composite, SWT.NONE);
        lab.setText(EmmaUIMessages.DeviceCleanupPreferencePage_Limit_HelpText);
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.horizontalSpan = 2;
        lab.setLayoutData(data);

        lab = new Label(composite, SWT.NONE);
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.horizontalSpan = 2;
        lab.setLayoutData(data);

        lab = new Label(composite, SWT.NONE);
        lab.setText(EmmaUIMessages.DeviceCleanupPreferencePage_IntervalLeadText);
        aIntervalText = new Text(composite, SWT.BORDER);

        lab = new Label(composite, SWT.NONE);
        lab.setText(EmmaUIMessages.DeviceCleanupPreferencePage_LimitHelpText);
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.horizontalSpan = 2;
        lab.setLayoutData(data);

        int limit = aConfig.getDeviceCleanupLimit();
        long interval = aConfig.getDeviceCleanupInterval();

        // The configuration keeps the interval in milliseconds; toMinutes truncates, so 90000 ms
        // shows as "1".
        long minutes = TimeUnit.MILLISECONDS.toMinutes(interval);

        aLimitText.setText(Integer.toString(limit));
        aIntervalText.setText(Long.toString(minutes));

        data = new GridData();
        data.grabExcessHorizontalSpace = false;
        data.widthHint = 60;
        aLimitText.setLayoutData(data);

        data = new GridData();
        data.grabExcessHorizontalSpace = false;
        data.widthHint = 60;
        aIntervalText.setLayoutData(data);

        // Called here, inside createContents, so the page adds no Restore Defaults or Apply button
        // and values are written only by performOk.
        noDefaultAndApplyButton();
        // Tab traversal moves between the two text fields only and skips the labels.
        composite.setTabList(new Control[] { aLimitText, aIntervalText });

        ModifyListener modifyListener = new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                validateInput();
            }
        };
        
        FocusAdapter focusAdapter = new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                validateInput();
            }
        };
        
        // Rejects any inserted text that contains a non-digit, so typing or pasting "1a" or "-5"
        // is refused as a whole; deletions carry empty text and pass.
        Listener listener = new Listener() {
            
            @Override
            public void handleEvent(Event event) {
                String string = event.text;
                char[] chars = new char[string.length()];
                string.getChars(0, chars.length, chars, 0);
                for (int i = 0; i < chars.length; i++) {
                    if (!('0' <= chars[i] && chars[i] <= '9')) {
                        event.doit = false;
                        return;
                    }
                }
            }
        };
        
        // Both fields share the same listeners, and validateInput checks both fields every time
        // either one changes.
        aLimitText.addModifyListener(modifyListener);
        aLimitText.addFocusListener(focusAdapter);
        aLimitText.addListener(SWT.Verify, listener);
        aIntervalText.addModifyListener(modifyListener);
        aIntervalText.addFocusListener(focusAdapter);
        aIntervalText.addListener(SWT.Verify, listener);
        
        return composite;
    }

    /**
     * Checks run in a fixed order and only the first failure is reported: empty limit, empty
     * interval, then the minimums. The interval is compared in milliseconds, e.g. an entry of 4
     * becomes 240000 ms and fails if the minimum is 300000 ms.
     */
    private void validateInput() {
        boolean ok = true;
        String message = null;
        if (aLimitText.getText().isEmpty()) {
            ok = false;
            message = EmmaUIMessages.DeviceCleanupPreferencePage_LimitTooLowErrorMessage;
        } else if (aIntervalText.getText().isEmpty()) {
            ok = false;
            message = EmmaUIMessages.DeviceCleanupPreferencePage_IntervalTooShortErrorMessage;
        } else {

            try {
                int limit = Integer.parseInt(aLimitText.getText().trim());
                long minutes = Integer.parseInt(aIntervalText.getText().trim());
                long interval = TimeUnit.MINUTES.toMillis(minutes);

                if (limit < aConfig.getMinDeviceCleanupLimit()) {
                    ok = false;
                    message = EmmaUIMessages.DeviceCleanupPreferencePage_LimitTooLowErrorMessage;
                } else if (interval < aConfig.getMinDeviceCleanupInterval()) {
                    ok = false;
                    message = EmmaUIMessages.DeviceCleanupPreferencePage_IntervalTooShortErrorMessage;
                }

            } catch (NumberFormatException e) {
                // Only numbers should be possible to enter
                message = null;
                // Reached for a digit string outside int range, e.g. "99999999999": the page is
                // marked invalid with no message shown.
                ok = false;
            }
        }

        // Passing null clears an error left from an earlier check.
        setErrorMessage(message);
        // An invalid page keeps the preference dialog from accepting OK.
        setValid(ok);
    }

    /**
     * Nothing to set up here, because the configuration is already fetched in the constructor.
     */
    @Override
    public void init(IWorkbench workbench) {
        // Do nothing

    }

    @Override
    public boolean performOk() {

        // Returning false on a parse failure keeps the dialog open and leaves the configuration
        // unchanged.
        try {
            int limit = Integer.parseInt(aLimitText.getText().trim());
            long minutes = Long.parseLong(aIntervalText.getText().trim());

            long interval = TimeUnit.MINUTES.toMillis(minutes);
            // The interval in milliseconds comes first and the limit second; 5 minutes is stored
            // as 300000.
            aConfig.configureDeviceCleanup(interval, limit);
        } catch (NumberFormatException ex) {
            return false;
        }

        return true;
    }

    /**
     * Every constructor calls this to get the device unit configuration from CoreAccess.
     */
    private DeviceUnitConfiguration lookUpConfigService() {
        return CoreAccess.getService(DeviceUnitConfiguration.class);
    }
}
