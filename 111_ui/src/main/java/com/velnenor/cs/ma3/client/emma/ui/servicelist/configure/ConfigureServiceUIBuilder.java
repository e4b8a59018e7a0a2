package com.velnenor.cs.ma3.client.emma.ui.servicelist.configure;

import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceExecutor;
import com.velnenor.cs.ma.fc.domain.service.config.FileAttribute;
import com.velnenor.cs.ma.fc.domain.service.config.FileType;
import com.velnenor.cs.ma3.client.emma.ui.Activator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * UI for configuring a service.
 */
public class ConfigureServiceUIBuilder {
    
    /**
     * Filled by createAttributes during createUI, so it stays empty until the UI has been built.
     */
    private final List<FileAttributeConfigRow> aAttribRowList;
    private final EssService aService;
    private final ServiceExecutor aExecutor;
    private final boolean aIsEmpty;
    private final OverrideConfigEntry aOverrideConfig;
    private final OverrideConfigHistory aOverrideConfigHistory;
    
    /**
     * This is created anew for each createUI call. waitForEndUserConfiguration must not be called
     * before createUI, or it fails on a null latch.
     */
    private CountDownLatch aInputLatch;
    /**
     * This is volatile because a button handler on the UI thread writes it and the thread waiting
     * on the latch reads it.
     */
    private volatile boolean aApplyService;

    /**
     * Build the UI for configuring the service.
     * @param pService the service to configure.
     * @param pExecutor the executor for the service.
     * @param pConfigHistory the previous configurations.
     */
    public ConfigureServiceUIBuilder(final EssService pService, final ServiceExecutor pExecutor, final OverrideConfigHistory pConfigHistory) {
        aService = pService;
        aExecutor = pExecutor;
        // This is fixed at construction. It decides whether createUI shows attribute rows or only
        // the "nothing to configure" text.
        aIsEmpty = aExecutor.getFileAttributes().isEmpty();
        aAttribRowList = new ArrayList<>();
        ServiceId vId = aService.getId();
        aOverrideConfigHistory = pConfigHistory;
        // This may be null when the service has no stored overrides. createUI then shows the
        // default file names.
        aOverrideConfig = aOverrideConfigHistory.get(vId);
    }

    /**
     * Set grid data, making the control grab excess horizontal space.
     * @param pControl the control to format.
     * @param pNbrCells the number of cells to enclose in this control.
     */
    private void setGridData(final Control pControl, final int pNbrCells) {
        GridData vGridData = new GridData(GridData.GRAB_HORIZONTAL);
        vGridData.horizontalSpan = pNbrCells;
        pControl.setLayoutData(vGridData);
    }
    
    /**
     * Create the UI.
     * This is a window including all service configuration fields.
     * This window must be user closed.
     * 
     * @param pParent the parent component.
     * 
     * @return the control which the dialog operates on.
     */
    public Composite createUI(final Composite pParent) {
        // A fresh single-count latch is made per UI. Either Apply or Cancel releases it once.
        aInputLatch = new CountDownLatch(1);

        FormToolkit vToolkit = Activator.getInstance().getFormToolkit(pParent.getDisplay());
        
        // Create the form
        Form vForm = vToolkit.createForm(pParent);
        vForm.setText("Configure " + aService.getName());
        // There are four columns: attribute name, file label, browse button and reset button, as
        // each FileAttributeConfigRow adds them. Full-width rows span all 4.
        GridLayout vGridLayout = new GridLayout(4, false);
        vGridLayout.horizontalSpacing = 10;
        Composite vBody = vForm.getBody();
        vBody.setLayout(vGridLayout);
        
        // Top space
        Label vEmptyLabel = vToolkit.createLabel(vBody, "");
        setGridData(vEmptyLabel, 4);
        
        // Create "what to do" text
        if (aIsEmpty) {
            Label vNotConfigurableLabel = vToolkit.createLabel(vBody, "There are no files that can be configured for this service.");
            setGridData(vNotConfigurableLabel, 4);
        } else {
            Label vIngressLabel = vToolkit.createLabel(vBody, "Choose the files to use when executing the service. \n"
                    + "Note that file information (properties and version) set in Admin Tool is retained.", SWT.WRAP);
            setGridData(vIngressLabel, 4);
            createAttributes(vToolkit, vBody);
        }
        
        // Apply / Cancel buttons
        Composite vButtonComposite = vToolkit.createComposite(vBody, SWT.NONE);
        GridLayout vButtonCompLayout = new GridLayout(2, true);
        vButtonCompLayout.marginBottom = 2;
        vButtonCompLayout.marginWidth += 5;
        vButtonComposite.setLayout(vButtonCompLayout);
        final Button vApplyButton = vToolkit.createButton(vButtonComposite, "Apply Service", SWT.PUSH);
        vApplyButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent pE) {
                userSelectedApply(true);
            }
        });
        Button vCancelButton = vToolkit.createButton(vButtonComposite, "Cancel", SWT.PUSH);
        GridData vButtonGridData = new GridData(GridData.FILL_HORIZONTAL);
        vCancelButton.setLayoutData(vButtonGridData);
        vCancelButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent pE) {
                userSelectedApply(false);
            }
        });
        // Last row: button composite
        GridData vBottomRight = new GridData(SWT.RIGHT, SWT.BOTTOM, true, true, 4, 1);
        vButtonComposite.setLayoutData(vBottomRight);


        // The stored overrides are applied after layout, once every row has been created.
        vBody.layout();
        
        // Update the file attribute rows with values from the previously defined initial set.
        for (final FileAttributeConfigRow vAttribRow : aAttribRowList) {
            File vOverrideFile;
            if (aOverrideConfig != null) {
                String vName = vAttribRow.getAttributeName();
                vOverrideFile = aOverrideConfig.getOverrideFile(vName);
            } else {
                vOverrideFile = null;
            }
            // Passing null here still updates the row so that it shows the attribute's default
            // file name.
            vAttribRow.setOverrideFile(vOverrideFile);
        }
        
        return vForm;
    }

    /**
     * Create the attributes.
     * @param vToolkit the toolkit used for creating the elements.
     * @param vBody the parent body being filled.
     */
    private void createAttributes(final FormToolkit vToolkit, final Composite vBody) {
        Collection<FileAttribute> vFileAttribs = aExecutor.getFileAttributes();
        Font vBoldFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
        // Categorize the attributes
        FileType[] vFileTypes = { FileType.SOFTWARE_FILE, FileType.TA_FILE, FileType.LOADER_FILE };
        for (FileType vFileType : vFileTypes) {
            Collection<FileAttribute> vFilteredAttribs = getByFileType(vFileAttribs, vFileType);
            // Empty categories get neither a spacer nor a heading.
            if (!vFilteredAttribs.isEmpty()) {
                // Empty row between categories
                Label vEmptyLabel = vToolkit.createLabel(vBody, "");
                setGridData(vEmptyLabel, 4);
                // Create a category heading
                Label vHeaderLabel = vToolkit.createLabel(vBody, vFileType.getDescription());
                vHeaderLabel.setFont(vBoldFont);
                setGridData(vHeaderLabel, 4);
                // Create the rows for the attributes in this category
                for (final FileAttribute vFileAttrib : vFilteredAttribs) {
                    FileAttributeConfigRow vFileAttribRow = new FileAttributeConfigRow(vToolkit, vBody, vFileAttrib);
                    aAttribRowList.add(vFileAttribRow);
                }
            }
        }
    }

    /**
     * This method waits for the user to configure the service and click "apply service" or "cancel".
     * @return true if user selected Apply, otherwise false.
     */
    public boolean waitForEndUserConfiguration() {
        try {
            // This blocks until a button is pressed, so it must not run on the UI thread, or the
            // buttons could never fire.
            aInputLatch.await();
            if (aApplyService) {
                // Update the service with new configured files. 
                for (final FileAttributeConfigRow vAttribRow : aAttribRowList) {
                    final File vOverrideFile = vAttribRow.getOverrideFile();
                    // Rows left at their default are not overridden on the executor.
                    if (vOverrideFile != null) {
                        final String vAttributeName = vAttribRow.getAttributeName();
                        aExecutor.overrideFileAttribute(vAttributeName, vOverrideFile);
                    }
                }
                // Remember the override settings.
                OverrideConfigEntry vConfigEntry = createConfigEntry();
                // An entry with no overrides removes any stored entry for this service; see
                // OverrideConfigHistory.set.
                aOverrideConfigHistory.set(vConfigEntry);
            }
            return aApplyService;
        } catch (InterruptedException pE) {
            // The applying process is interrupted.
            return false;
        } 
    }

    /**
     * Callback from user clicking a button.
     * 
     * @param pApplyService true if the Service should be applied, or
     *      false if operation should be cancelled.
     */
    private void userSelectedApply(boolean pApplyService) {
        aApplyService = pApplyService;
        aInputLatch.countDown();
    }
    
    /**
     * Create an configuration entry object for storage.
     */
    OverrideConfigEntry createConfigEntry() {
        Map<String, File> vAttribMap = new HashMap<>();
        for (FileAttributeConfigRow vAttribRow : aAttribRowList) {
            File vOverrideFile = vAttribRow.getOverrideFile();
            if (vOverrideFile != null) {
                String vName = vAttribRow.getAttributeName();
                vAttribMap.put(vName, vOverrideFile);
            }
        }
        ServiceId vId = aService.getId();
        // The current time serves as the last-used stamp that history pruning sorts by.
        return new OverrideConfigEntry(vId, System.currentTimeMillis(), vAttribMap);
    }

    /**
     * Get file attributes by file type.
     * @param pFileAttribs collection of file attributes to filter.
     * @param pType the type to search for.
     * @return collection of file attributes matching the type.
     */
    static Collection<FileAttribute> getByFileType(final Collection<FileAttribute> pFileAttribs, final FileType pType) {
        List<FileAttribute> vFilteredAttribs = new ArrayList<>();
        // This keeps the input order and returns a new list, which is empty when nothing matches.
        for (final FileAttribute vAttrib : pFileAttribs) {
            if (vAttrib.getType() == pType) {
                vFilteredAttribs.add(vAttrib);
            }
        }
        return vFilteredAttribs;
    }

}
