/*
 * A resizable JFace dialog that lists each service in a LegacyServiceArchive as a checkbox, all
 * checked at first, and imports the ones left checked. createContents builds the form. The Import
 * button collects the checked ArchivedServiceInfo objects and passes them to importServices, which
 * opens a progress dialog and runs the archive import on a separate thread. That thread records
 * the imported service ids, reports an I/O failure through showDialog and, in every outcome,
 * closes the progress dialog and this dialog back on the UI thread. getImportedServiceIds exposes
 * the ids collected by the import thread.
 */
package com.velnenor.cs.ma3.client.emma.ui.serviceupdate;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.fc.core.service.ArchivedServiceInfo;
import com.velnenor.cs.ma.fc.core.service.LegacyServiceArchive;
import com.velnenor.cs.ma3.client.emma.ui.Activator;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaProgressDialog;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIErrorCodes;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

class ImportLegacyArchiveDialog extends Dialog {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final LegacyServiceArchive aArchive;

    /**
     * One checkbox per archive entry, in archive order, each holding its ArchivedServiceInfo as
     * widget data.
     */
    private final List<Button> aServiceButtons;

    /**
     * Filled on the import thread and handed out as the same list object by getImportedServiceIds.
     */
    private final List<ServiceId> aImportedServiceIdList;

    /**
     * The parent shell given to the constructor, not this dialog's own shell from getShell();
     * showDialog opens its messages on it.
     */
    private final Shell aShell;

    ImportLegacyArchiveDialog(Shell pShell, LegacyServiceArchive pArchive) {
        super(pShell);
        setShellStyle(getShellStyle() | SWT.RESIZE);
        aShell = pShell;
        aArchive = pArchive;

        aServiceButtons = new LinkedList<Button>();
        aImportedServiceIdList = new LinkedList<ServiceId>();
    }

    @Override
    protected void configureShell(Shell pShell) {
        super.configureShell(pShell);
        pShell.setText(EmmaUIMessages.ImportServiceArchiveDialog_ImportServices);
        // FillLayout lets the form returned by createContents fill the whole shell.
        pShell.setLayout(new FillLayout());
    }

    @Override
    protected Control createContents(Composite pParent) {
        FormToolkit toolkit = Activator.getInstance().getFormToolkit(pParent.getDisplay());
        Form form = toolkit.createForm(pParent);
        Composite body = form.getBody();
        Color white = body.getDisplay().getSystemColor(SWT.COLOR_WHITE);

        GridLayout aGridLayout = new GridLayout();
        aGridLayout.marginBottom = 5;
        aGridLayout.marginTop = 5;
        aGridLayout.marginLeft = 5;
        aGridLayout.marginRight = 5;
        body.setLayout(aGridLayout);

        toolkit.createLabel(body, EmmaUIMessages.ImportServiceArchiveDialog_SelectServices, SWT.WRAP);

        // Only a vertical scrollbar is used, and the area takes all spare space in the body so a
        // long list scrolls instead of growing the dialog.
        ScrolledComposite scrolledComposite = new ScrolledComposite(body, SWT.V_SCROLL | SWT.BORDER);
        GridData scrolledLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        scrolledComposite.setLayoutData(scrolledLayoutData);

        final Composite scrollServiceComposite = new Composite(scrolledComposite, SWT.NONE);
        GridLayout scrolledCompositeGrid = new GridLayout(1, true);
        scrollServiceComposite.setLayout(scrolledCompositeGrid);

        List<ArchivedServiceInfo> archiveList = aArchive.getServiceInfos();
        for (ArchivedServiceInfo serviceInfo : archiveList) {
            Button button = new Button(scrollServiceComposite, SWT.CHECK);
            button.setText(serviceInfo.getName());
            button.setBackground(white);
            button.setData(serviceInfo);
            button.setSelection(true);
            aServiceButtons.add(button);
        }
        scrollServiceComposite.setBackground(white);
        scrolledComposite.setContent(scrollServiceComposite);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        // With both expand flags set, the content stretches to the visible area; the minimum size
        // from computeSize makes the scrollbar appear once the checkboxes need more height than
        // that.
        scrolledComposite.setMinSize(scrollServiceComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        Composite buttonBar = new Composite(body, SWT.NONE);
        buttonBar.setLayout(new GridLayout(2, true));
        buttonBar.setLayoutData(new GridData(SWT.CENTER, SWT.END, false, false, 1, 1));
        buttonBar.setBackground(white);

        final Button importButton = toolkit.createButton(buttonBar, EmmaUIMessages.ImportServiceArchiveDialog_Import, SWT.FLAT);
        final Button cancelButton = toolkit.createButton(buttonBar, EmmaUIMessages.ImportServiceArchiveDialog_Cancel, SWT.FLAT);

        importButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent pEvent) {
                // Collects in checkbox order, so the archive's order is kept.
                List<ArchivedServiceInfo> serviceInfoList = new LinkedList<ArchivedServiceInfo>();
                for (Button button : aServiceButtons) {
                    if (button.getSelection()) {
                        serviceInfoList.add((ArchivedServiceInfo)button.getData());
                    }
                }

                // With nothing checked, only an information message is shown and the dialog stays
                // open for another try.
                if (serviceInfoList.isEmpty()) {
                    showDialog(false, EmmaUIMessages.ImportServiceArchiveDialog_NoServiceSelected,
                            EmmaUIMessages.ImportServiceArchiveDialog_SelectAtLeastOneService);
                } else {
                    importServices(serviceInfoList);
                }
            }
        });
        cancelButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent pEvent) {
                close();
            }
        });

        return form;
    }

    void importServices(List<ArchivedServiceInfo> pServiceInfoList) {
        final int size = pServiceInfoList.size();
        final Shell vShell = getShell();
        // The count fills the message pattern, so importing 3 services formats placeholder {0} as
        // 3.
        final EmmaProgressDialog vProgressDialog = new EmmaProgressDialog(vShell, EmmaUIMessages.ImportServiceArchiveDialog_ServiceImport, MessageFormat.format(
                EmmaUIMessages.ImportServiceArchiveDialog_ImportingServices, size), false);
        vProgressDialog.open();

        // The import runs off the UI thread with the progress dialog handed to the archive, so the
        // UI keeps processing events while the progress dialog is open.
        final Thread importThread = new Thread(new Runnable() {

            public void run() {

                try {
                    aArchive.importServices(pServiceInfoList, vProgressDialog);
                    // Ids are added only after importServices returns normally, so a failed or
                    // canceled import adds none from this call.
                    for (ArchivedServiceInfo info : pServiceInfoList) {
                        aImportedServiceIdList.add(info.getServiceId());
                    }
                } catch (IOException e) {
                    aLogger.error(EmmaUIErrorCodes.EC_B1_003, "Error during import: " + e.getMessage(), e);
                    // showDialog posts the message to the UI thread, which is why it can be called
                    // from this worker thread.
                    showDialog(true, EmmaUIMessages.ImportServiceArchiveDialog_ErrorDuringImport,
                            EmmaUIMessages.ImportServiceArchiveDialog_FailedToImport + e.getMessage());
                } catch (UserCanceledException e) {
                    // A cancel only logs at debug level and shows no message.
                    aLogger.debug("User canceled service import. ");
                } finally {
                    // The finally block runs on success, I/O error, cancel and any other
                    // exception, and SWT widgets must be closed on the UI thread, so both dialogs
                    // are closed through asyncExec.
                    vShell.getDisplay().asyncExec(new Runnable() {

                        public void run() {
                            vProgressDialog.close();
                            close();
                        }

                    });

                }
            }

        }, "ServiceImport");
        importThread.start();

    }

    /**
     * Posts the message to the display thread of aShell, so it can be called from the import
     * thread; the message opens later, when the UI thread processes the posted task.
     */
    void showDialog(final boolean pIsError, final String pTitle, final String pMessage) {
        aShell.getDisplay().asyncExec(new Runnable() {

            @Override
            public void run() {
                if (pIsError) {
                    EmmaMessageDialog.openError(aShell, pTitle, pMessage);
                } else {
                    EmmaMessageDialog.openInformation(aShell, pTitle, pMessage);
                }
            }
        });

    }

    /**
     * Returns the list itself rather than a copy, so it reflects any ids the import thread has
     * added by the time it is read.
     */
    public List<ServiceId> getImportedServiceIds() {
        return aImportedServiceIdList;
    }

}
