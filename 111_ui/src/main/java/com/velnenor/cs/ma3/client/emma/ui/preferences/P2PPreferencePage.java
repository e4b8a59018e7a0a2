/*
 * Shows one check box that turns peer-to-peer file sharing on or off. createContents builds it and
 * loads its state from the "P2PEnabled" boolean in the plug-in's preference store. performOk saves
 * the box's state under the same key and then starts or stops the controller from
 * P2PControllerFactory to match.
 */
package com.velnenor.cs.ma3.client.emma.ui.preferences;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.p2p.P2PController;
import com.velnenor.cs.ma.fc.p2p.P2PControllerFactory;
import com.velnenor.cs.ma3.client.emma.ui.Activator;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIErrorCodes;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import java.io.IOException;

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

public class P2PPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private Button aEnableP2PButton;

    public P2PPreferencePage()
    {
        super();
    }

    public P2PPreferencePage(String pTitle)
    {
        super(pTitle);
    }

    public P2PPreferencePage(String pTitle, ImageDescriptor pImage)
    {
        super(pTitle, pImage);
    }

    @Override
    protected Control createContents(Composite pParent)
    {
        Composite vComposite = new Composite(pParent, SWT.NONE);
        // Two columns; createCheckButton makes the check box span both.
        GridLayout vLayout = new GridLayout(2, false);

        vComposite.setLayout(vLayout);

        String vFileSharingText = EmmaUIMessages.P2PPreferencePage_UsePeerToPeerFileSharing;
        aEnableP2PButton = createCheckButton(vComposite, vFileSharingText);

        // Defaults and Apply are hidden, so the setting is saved through OK.
        noDefaultAndApplyButton();
        initailizeP2PSetting();

        return vComposite;
    }

    private void initailizeP2PSetting()
    {
        IPreferenceStore vStore = Activator.getInstance().getPreferenceStore();
        // A key never set reads as the store's default for P2PEnabled.
        boolean vActive = vStore.getBoolean("P2PEnabled");
        aEnableP2PButton.setSelection(vActive);
    }

    @Override
    public boolean performOk()
    {
        boolean vActive = aEnableP2PButton.getSelection();
        IPreferenceStore vStore = Activator.getInstance().getPreferenceStore();
        // Saved before starting, so the preference stays enabled even if the start below fails.
        vStore.setValue("P2PEnabled", vActive);

        P2PController vP2PCtrl = P2PControllerFactory.getController();
        if(vActive)
        {
            try
            {
                vP2PCtrl.start();
            }
            catch(IOException pIOEx)
            {
                // A start failure is logged as a warning and shown to the user, but the method
                // still returns through super.performOk.
                String vMessage = "P2P could not be started:\n" + pIOEx.getMessage();
                aLogger.warn(EmmaUIErrorCodes.EC_B1_019, vMessage, pIOEx);
                EmmaMessageDialog.openError(getShell(), "Failed to start P2P", vMessage);
            }
        }
        else
            vP2PCtrl.stop();

        return super.performOk();
    }

    private Button createCheckButton(Composite pParent, String pText)
    {
        Button vButton = new Button(pParent, SWT.CHECK | SWT.LEFT);
        vButton.setText(pText);

        GridData vData = new GridData();
        vData.horizontalSpan = 2;
        vButton.setLayoutData(vData);
        return vButton;
    }

    @Override
    public void init(IWorkbench pWorkbench)
    {
        // Nothing.
    }
}
