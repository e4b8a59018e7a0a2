/*
 * Builds a form that lists services with a filter combo, a properties section, and Apply, Cancel,
 * View All and an optional override-configuration checkbox, and hands the user's choice to a
 * caller on another thread. A non-UI thread calls selectService, which fills the table through
 * syncExec, clears the shared ServiceSelectionResult and then waits on it until an action is set.
 * Button presses and table double-clicks on the UI thread, or abortServiceSelection from any
 * thread, set an action on that result and call notifyAll under its lock to release the waiter.
 * ApplyButtonToggler keeps Apply and the checkbox in step with the selected row, and the
 * per-service override choice lives in OverrideConfigHistory.
 */
package com.velnenor.cs.ma3.client.emma.ui.servicelist;

import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma3.client.emma.ui.Activator;
import com.velnenor.cs.ma3.client.emma.ui.color.ColorCreator;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.model.ServiceSelectionResult;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.configure.OverrideConfigHistory;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.filter.FreeTextFilterCompositeFactory;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.filter.FreeTextFilterHistory;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.filter.StoredFilterAccess;
import com.velnenor.cs.ma3.client.emma.ui.util.GuiUtil;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * This class builds up the GUI of the service selection dialog.
 *
 */
public class SelectServiceUI {
    /**
     * Gap in pixels between the form's side edges and the subheading, View All button, filter row
     * and table; it is also the vertical offset of the filter combo below the View All button.
     */
    private static final int HORIZONTAL_MARGIN = 6;

    /**
     * Gap in pixels around the bottom-row composites and above the properties section; the section
     * uses half of it (10 / 2 = 5) on each side.
     */
    private static final int MARGIN = 10;

    private final ServiceListTableComposite aServiceTable;

    /**
     * Shared between the thread waiting in selectService and the UI thread; it is both the
     * returned result and the monitor used for wait and notifyAll.
     */
    private final ServiceSelectionResult aSelectionResult;

    private final Form aForm;

    /**
     * Holds the selected row of the table; handleServiceSelected and getSelectedServiceId read the
     * current selection from it.
     */
    private final ServiceListLogic aControllerLogic;

    private final Button aApplyButton;

    private final Button aCancelButton;

    private final Button aConfigureButton;

    /**
     * Set once in the constructor; when false the checkbox is hidden and disabled, and every
     * selection reports configure as false.
     */
    private final boolean aEnableServiceConfig;

    private final Button aAllButton;

    private final Label aSubHeading;

    private final CCombo aFilterCombo;

    /**
     * Remembers per service id whether the override checkbox was ticked, so the checkbox and a
     * double-click can restore that choice.
     */
    private final OverrideConfigHistory aOverrideConfigHistory;

    /**
     * Receives the current filter text each time a service is accepted in handleServiceSelected.
     */
    private final FreeTextFilterHistory aFreeTextFilterHistory;

    /**
     * Creates all the components which do not change.
     * After initialization, just want to display/ reuse this
     * UI continuously.
     */
    public SelectServiceUI(Composite pParent, boolean pEnableServiceConfiguration,
            OverrideConfigHistory pOverrideConfigHistory) {
        aOverrideConfigHistory = pOverrideConfigHistory;
        aControllerLogic = new ServiceListLogic();
        // Widgets are created through the Activator's form toolkit for this display, so, as SWT
        // requires, the constructor must run on that display's UI thread.
        FormToolkit vToolkit = Activator.getInstance().getFormToolkit(pParent.getDisplay());
        aForm = vToolkit.createForm(pParent);
        aForm.setText(EmmaUIMessages.ServiceListUI_SelectService);
        Composite vBody = aForm.getBody();

        // Form Layout
        vBody.setLayout(new FormLayout());

        // Create subheading label
        aSubHeading = vToolkit.createLabel(vBody, "", SWT.BOLD);
        // This data key turns off E4 CSS styling for the label, so the green colour and bold font
        // set here are not replaced by the theme; selectService later switches the colour between
        // green and orange.
        aSubHeading.setData("org.eclipse.e4.ui.css.disabled", Boolean.TRUE);
        Color vGreenColor = ColorCreator.getColorRegistry().get("GREEN");
        aSubHeading.setForeground(vGreenColor);
        Font vBoldFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
        aSubHeading.setFont(vBoldFont);

        FormData vLabelFD = new FormData();
        vLabelFD.top = new FormAttachment(0, 0);
        vLabelFD.left = new FormAttachment(0, HORIZONTAL_MARGIN);
        aSubHeading.setLayoutData(vLabelFD);
        if (GuiUtil.isDarkMode()) {
            // In dark mode the label also gets the dark background explicitly.
            aSubHeading.setBackground(new Color(pParent.getDisplay(), GuiUtil.getDarkBackground()));
        }

        // Create all button
        aAllButton = new Button(vBody, SWT.PUSH);
        // Same CSS opt-out, so the orange background that selectService sets for local lists stays
        // visible.
        aAllButton.setData("org.eclipse.e4.ui.css.disabled", Boolean.TRUE);
        aAllButton.setText(EmmaUIMessages.ServiceListUI_ViewAll);
        FormData vAllButtonFD = new FormData();
        vAllButtonFD.top = new FormAttachment(0, 0);
        // Anchored at the top right, opposite the subheading at the top left.
        vAllButtonFD.right = new FormAttachment(100, -HORIZONTAL_MARGIN);
        aAllButton.setLayoutData(vAllButtonFD);

        // Service table
        ColumnVisibility vColumnVisibility = new StoredColumnVisibility("ServiceListColumns");
        // The same key names both the stored column visibility and the table; the table is then
        // registered with the logic, which reads selections through it.
        aServiceTable =
                new ServiceListTableComposite(null, "ServiceListColumns", vBody, vColumnVisibility, true, true, true);
        aControllerLogic.setTableComposite(aServiceTable);

        // Filter combo box
        aFreeTextFilterHistory = StoredFilterAccess.getFreeTextFilterHistory();
        Label vFilterLabel = vToolkit.createLabel(vBody, EmmaUIMessages.ServiceListUIHelper_Filter, SWT.NONE);
        // The factory receives the table and the stored filter history to build the combo.
        aFilterCombo =
                FreeTextFilterCompositeFactory.createFilterComboBox(vBody, aServiceTable,
                        aFreeTextFilterHistory);
        FormData vFD = new FormData();
        // Attaching the label's top to the combo with SWT.CENTER centres the label vertically on
        // the combo, shifted by the offset.
        vFD.top = new FormAttachment(aFilterCombo, HORIZONTAL_MARGIN, SWT.CENTER);
        vFD.left = new FormAttachment(0, HORIZONTAL_MARGIN);
        vFilterLabel.setLayoutData(vFD);

        vFD = new FormData();
        // The combo sits below the View All button and stretches from the label to 20 pixels short
        // of that button's left edge.
        vFD.top = new FormAttachment(aAllButton, HORIZONTAL_MARGIN);
        vFD.left = new FormAttachment(vFilterLabel, HORIZONTAL_MARGIN);
        vFD.right = new FormAttachment(aAllButton, -20);
        aFilterCombo.setLayoutData(vFD);

        // Configure button
        Composite vConfigureComp = vToolkit.createComposite(vBody, SWT.NONE);
        vConfigureComp.setLayout(new GridLayout(1, true));
        // SWT.CHECK makes this a checkbox; its selection is the override flag for the selected
        // service.
        aConfigureButton = vToolkit.createButton(vConfigureComp, EmmaUIMessages.ServiceListUI_EditConfiguration, SWT.CHECK);
        aConfigureButton.setToolTipText(EmmaUIMessages.ServiceListUI_EditConfigurationTooltip);

        FormData vButtonFD = new FormData();
        // Bottom-left corner, 30 pixels high, matching the Apply/Cancel composite at the bottom
        // right.
        vButtonFD.bottom = new FormAttachment(100, -MARGIN);
        vButtonFD.left = new FormAttachment(0, MARGIN);
        vButtonFD.height = 30;
        vConfigureComp.setLayoutData(vButtonFD);

        aEnableServiceConfig = pEnableServiceConfiguration;
        // When configuration is off the checkbox is both hidden and disabled; buttonPressed and
        // the double-click also ignore it through aEnableServiceConfig.
        aConfigureButton.setEnabled(pEnableServiceConfiguration);
        aConfigureButton.setVisible(pEnableServiceConfiguration);

        // Apply and cancel buttons
        Composite vButtonComposite = vToolkit.createComposite(vBody, SWT.NONE);
        vButtonComposite.setLayout(new GridLayout(2, true));

        aApplyButton = new Button(vButtonComposite, SWT.PUSH);
        aApplyButton.setText(EmmaUIMessages.ServiceListUI_ApplyService); // Apply button.
        // Apply starts disabled; ApplyButtonToggler enables it once an eligible row is selected.
        aApplyButton.setEnabled(false);
        aCancelButton = new Button(vButtonComposite, SWT.PUSH);
        aCancelButton.setText(EmmaUIMessages.ServiceListUI_Cancel);
        GridData vButtonGridData = new GridData(GridData.FILL_HORIZONTAL);
        aCancelButton.setLayoutData(vButtonGridData);

        // Service properties
        Section vPropSection = ServicePropertiesCompositeFactory.createPropertiesSection(vToolkit, vBody, aControllerLogic, true, true, 150);

        vButtonFD = new FormData();
        vButtonFD.bottom = new FormAttachment(100, -MARGIN);
        vButtonFD.right = new FormAttachment(100, -MARGIN);
        vButtonFD.height = 30;
        vButtonComposite.setLayoutData(vButtonFD);

        FormData vPropFD = new FormData();
        vPropFD.left = new FormAttachment(0, MARGIN / 2);
        vPropFD.right = new FormAttachment(100, -MARGIN/2);
        // The layout is chained bottom-up: buttons at the bottom, the properties section just
        // above them, and the table fills the space between the filter combo and the section.
        vPropFD.bottom = new FormAttachment(vButtonComposite, -MARGIN);
        vPropSection.setLayoutData(vPropFD);

        vFD = new FormData();
        vFD.top = new FormAttachment(aFilterCombo, MARGIN);
        vFD.left = new FormAttachment(0, HORIZONTAL_MARGIN);
        vFD.right = new FormAttachment(100, -HORIZONTAL_MARGIN);
        vFD.bottom = new FormAttachment(vPropSection, -MARGIN);
        aServiceTable.setLayoutData(vFD);

        if (!GuiUtil.isDarkMode()) {
            // The white background for the button row is applied only outside dark mode.
            vButtonComposite.setBackground(aForm.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        }
        // Created before any listener is attached, so every callback sees a non-null result.
        aSelectionResult = new ServiceSelectionResult();
        addButtonListener();
        ServiceListSelectionListener vApplyToggler = new ApplyButtonToggler();
        aServiceTable.addServiceListSelectionListener(vApplyToggler);
        // A double-click works like Apply, but the configure flag comes from the stored override
        // history for the selected service rather than from the checkbox.
        aServiceTable.getTableViewer().addDoubleClickListener(event -> {
            // Safely assume false, if checkbox hidden
            boolean vConfigure = false;
            // Check checkbox if visible
            if (aEnableServiceConfig) {
                ServiceId vId = getSelectedServiceId();
                vConfigure = aOverrideConfigHistory.isOverrideChecked(vId);
            }
            handleServiceSelected(vConfigure);
        });
    }

    /**
     * Add button listener to the apply, configure, cancel and all buttons.
     */
    private void addButtonListener() {
        // One listener is shared by the four buttons; buttonPressed tells them apart by widget
        // identity.
        SelectionAdapter vButtonListener = new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent pSelectionEvent) {
                SelectServiceUI.this.buttonPressed(pSelectionEvent.widget);
            }

        };
        aApplyButton.addSelectionListener(vButtonListener);
        aConfigureButton.addSelectionListener(vButtonListener);
        aCancelButton.addSelectionListener(vButtonListener);
        aAllButton.addSelectionListener(vButtonListener);
    }

    /**
     * When one of the buttons is pressed set the result and notify.
     *
     * @param pButton
     *            The button that was pressed.
     */
    private void buttonPressed(Widget pButton) {
        // If 'Apply'-button pressed
        if (pButton == aApplyButton) {
            // The checkbox counts only when configuration is enabled.
            boolean vConfigure = aEnableServiceConfig && aConfigureButton.getSelection();
            handleServiceSelected(vConfigure);
        }
        // If 'Cancel'-button pressed
        else if (pButton == aCancelButton) {
            // The action is set before notifyAll, so the waiter's isActionSelected loop sees it
            // and returns CANCEL.
            aSelectionResult.setAction(ServiceSelectionResult.SelectionResult.SELECTION_RESULT_CANCEL);
            synchronized (aSelectionResult) {
                aSelectionResult.notifyAll();
            }
        }
        // Select or clear a service for override
        else if (pButton == aConfigureButton) {
            // Toggling the checkbox stores the override for the selected service; with no
            // selection the id is null and nothing is stored.
            ServiceId vId = getSelectedServiceId();
            boolean vEnabled = aConfigureButton.getSelection();
            if (vId != null) {
                aOverrideConfigHistory.setOverrideChecked(vId, vEnabled);
            }
        }
        // If 'All'-button pressed
        else {
            // View All disables Apply and ends the wait with MORE_SCRIPTS; selectService enables
            // this button only while the shown list is local.
            aApplyButton.setEnabled(false);
            aSelectionResult.setAction(ServiceSelectionResult.SelectionResult.SELECTION_RESULT_MORE_SCRIPTS);
            synchronized (aSelectionResult) {
                aSelectionResult.notifyAll();
            }
        }
    }

    /**
     * Can be used to cancel the processing of the UI from an arbitrary thread.
     */
    public void abortServiceSelection() {
        // Callable off the UI thread, so collapseFilterCombo runs its work through syncExec and
        // the waiting selectService thread is woken afterwards. The lock is taken only after the
        // syncExec, since the UI thread takes it too when a button or double-click selects.
        aSelectionResult.setAction(ServiceSelectionResult.SelectionResult.SELECTION_RESULT_CANCEL);
        collapseFilterCombo();
        synchronized (aSelectionResult) {
            aSelectionResult.notifyAll();
        }
    }

    /**
     * Accepts the selected row only if it is not an NFC or plain rollback service, not
     * activation-blocked, not export-only and not Android-version-update-blocked; otherwise
     * nothing happens and the caller keeps waiting. On acceptance the filter text goes into the
     * history, the local service filter is told to show the service and its sales item, and the
     * result is filled in before notifyAll wakes selectService.
     */
    private void handleServiceSelected(boolean pConfigure) {
        ServiceListItem vSelectedServiceListItem = aControllerLogic.getSelectedServiceListItem();
        if (vSelectedServiceListItem != null) {
            if (!vSelectedServiceListItem.isRollbackServiceNFC()
                    && !vSelectedServiceListItem.isRollbackService()
                    && !vSelectedServiceListItem.isActivationBlocked()
                    && !vSelectedServiceListItem.isExportOnly()
                    && !vSelectedServiceListItem.isAndroidVersionUpdateBlocked()) {
                String vFilterText = aFilterCombo.getText();
                aFreeTextFilterHistory.add(vFilterText);
                EssService vService = vSelectedServiceListItem.getService();
                SalesItem vSalesItem = vSelectedServiceListItem.getUniqueSalesItem();
                StoredFilterAccess.getLocalServiceFilter().show(vService, vSalesItem);
                aSelectionResult.setServiceSelected(vService, vSalesItem, pConfigure);
                synchronized (aSelectionResult) {
                    aSelectionResult.notifyAll();
                }
            }

        } else {
            // With no row selected the user is told to pick a service, and the waiter is not
            // woken.
            EmmaMessageDialog.openInformation(aForm.getShell(),
                                              EmmaUIMessages.ServiceListUI_NoSelectedService,
                                              EmmaUIMessages.ServiceListUI_YouHaveToSelectService);
        }

    }

    /**
     * Returns the id of the selected row's service, or null when nothing is selected.
     */
    private ServiceId getSelectedServiceId() {
        ServiceListItem vSelectedServiceListItem = aControllerLogic.getSelectedServiceListItem();
        if (vSelectedServiceListItem != null) {
            EssService vService = vSelectedServiceListItem.getService();
            return vService.getId();

        }
        return null;
    }

    /**
     * Display the UI and show the scripts.
     *
     * @param pServices
     *            The collection of services to show.
     * @param pIsLocalServices
     *            Defines if the displayed services are locally stored or
     *            live.
     * @return The result of the selection
     */
    public ServiceSelectionResult selectService(Collection<EssService> pServices, final boolean pIsLocalServices,
            String pServiceToMarkColumn, String pServiceToMarkValue) {

        // Must be called off the UI thread: it blocks in wait until an action is set, and the
        // events that set it arrive on the UI thread. If the form is disposed, the table update is
        // skipped, but the result is still cleared and the wait still happens.
        if (!aForm.isDisposed()) {
            // This is needed to update the SWT UI from outside of the main UI
            // thread.
            aForm.getDisplay().syncExec(() -> {
                // Add the content into the table
                List<ServiceListInfo> vServiceInfoList = new LinkedList<>();
                // Each service is paired with its sync date from ServiceSynchInfoUtil before the
                // logic receives the list.
                for (EssService vService : pServices) {
                    Date vSynchDate = ServiceSynchInfoUtil.getSynchDate(vService);
                    vServiceInfoList.add(new ServiceListInfo(vService, vSynchDate));
                }

                aControllerLogic.setServices(vServiceInfoList, pIsLocalServices);

                // A local list gets the orange downloaded-services heading, an orange View All
                // button and an enabled View All; a live list gets the green heading, the default
                // button background and a disabled View All.
                if (pIsLocalServices) {
                    aSubHeading.setText(EmmaUIMessages.ServiceListUI_DownloadedServices);
                    Color vOrange = ColorCreator.getColorRegistry().get("ORANGE");
                    aSubHeading.setForeground(vOrange);
                    aAllButton.setBackground(vOrange);
                } else {
                    aSubHeading.setText(EmmaUIMessages.ServiceListUI_AllServices);
                    aSubHeading.setForeground(ColorCreator.getColorRegistry().get("GREEN"));
                    aAllButton.setBackground(null);
                }

                aAllButton.setEnabled(pIsLocalServices);
                aForm.layout();
            });
        }

        // Cleared after the table update and before waiting, so an action left from a previous
        // call cannot end this wait at once.
        aSelectionResult.clear();
        aForm.getDisplay().syncExec(() -> {
            // Marking also runs on the UI thread, after the new services are in the table.
            aControllerLogic.markService(pServiceToMarkColumn, pServiceToMarkValue);
        });

        synchronized (aSelectionResult) {
        // The loop guards against spurious wakeups, and an InterruptedException is swallowed so
        // waiting resumes; only a set action ends the call.
        while (!aSelectionResult.isActionSelected()) {
                try {
                    aSelectionResult.wait();
                } catch (InterruptedException vE) {
                    // Do nothing
                }
            }
        }

        // The same object is returned on every call, and the next selectService clears and
        // overwrites it.
        return aSelectionResult;
    }

    public Composite getComposite() {
        return aForm;
    }

    /**
     * Selection callbacks may arrive off the UI thread, so this listener checks for disposal and
     * then queues toggleButtons with asyncExec.
     */
    private class ApplyButtonToggler implements ServiceListSelectionListener {

        @Override
        public void serviceSelected(ServiceListItem pService, boolean pSynchronize) {

            if (aForm.isDisposed()) {
                return; // May be called after the form is disposed
            }

            // This is needed to update the SWT UI from outside of the main UI
            // thread.
            aForm.getDisplay().asyncExec(() -> toggleButtons(pService));

        }

        private void toggleButtons(ServiceListItem pService) {
            boolean vServiceSelected = pService != null;
            aApplyButton.setEnabled(vServiceSelected);
            if (vServiceSelected) {
                // Apply is enabled only for an accessible service that also passes the same five
                // checks as handleServiceSelected.
                aApplyButton.setEnabled(pService.getService().isAccessible() &&
                                        !pService.isRollbackServiceNFC() &&
                                        !pService.isRollbackService() &&
                                        !pService.isActivationBlocked() &&
                                        !pService.isExportOnly() &&
                                        !pService.isAndroidVersionUpdateBlocked());
            }
            if (aEnableServiceConfig) {
                if (vServiceSelected) {
                    // With configuration enabled, the checkbox shows the stored override flag for
                    // the newly selected service, and is cleared when nothing is selected.
                    aConfigureButton.setSelection(aOverrideConfigHistory.isOverrideChecked(pService.getService().getId()));
                } else {
                    aConfigureButton.setSelection(false);
                }
            }
        }
    }

    /**
     * Collapses the drop-down of the filter combo by toggling its enabled state.
     */
    private void collapseFilterCombo() {
        // May have been disposed on UI-triggered abort
        if (!aFilterCombo.isDisposed()) {
            // syncExec makes the calling thread wait until both calls have run on the UI thread,
            // so abortServiceSelection wakes the waiter only after the drop-down is closed.
            aFilterCombo.getDisplay().syncExec(() -> {
                aFilterCombo.setEnabled(false);
                aFilterCombo.setEnabled(true);
            });
        }
    }
}
