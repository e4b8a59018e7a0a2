package com.velnenor.cs.ma3.client.emma.ui.servicelist.configure;

import com.velnenor.cs.ma.fc.domain.service.config.FileAttribute;
import com.velnenor.cs.ma.fc.domain.service.config.FileType;
import com.velnenor.cs.ma3.client.emma.ui.color.ColorCreator;

import java.io.File;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A row for setting up a file for a file attribute of a service.
 *
 */
class FileAttributeConfigRow {
    
    private final FileAttribute aFileAttribute;
    private final Label aFileNameLabel;
    private final Button aBrowseButton;
    private final Button aResetButton;
    private File aOverrideFile;
    /**
     * Kept so the file dialog can be opened on the parent's shell.
     */
    private final Composite aParent;

    /**
     * Create a row for setting up a file for an attribute in a script.
     * @param pFormToolkit tool kit for creating UI components.
     * @param pParent parent GUI component.
     * @param pFileAttribute the file attribute to set a file for.
     */
    FileAttributeConfigRow(final FormToolkit pFormToolkit, final Composite pParent, final FileAttribute pFileAttribute) {
       
        aParent = pParent;
        aFileAttribute = pFileAttribute;
        final FileType vFileType = aFileAttribute.getType();
        String vAttribName = pFileAttribute.getAttributeName();
       
        // The row fills the four grid cells in order: name, file label, browse button, reset
        // button.
        pFormToolkit.createLabel(pParent, vAttribName, SWT.NONE);
        aFileNameLabel = pFormToolkit.createLabel(pParent, "", SWT.BORDER);
        ColorRegistry vColorRegistry = ColorCreator.getColorRegistry();
        // This uses the "LIGHT_GRAY" key from the shared color registry.
        aFileNameLabel.setBackground(vColorRegistry.get("LIGHT_GRAY"));
        GridData vGridData = new GridData(GridData.FILL_HORIZONTAL);
        vGridData.grabExcessHorizontalSpace = true;
        aFileNameLabel.setLayoutData(vGridData);
        aBrowseButton = pFormToolkit.createButton(pParent, "...", SWT.PUSH);
        aBrowseButton.setToolTipText("Browser for other file (type " + vFileType.getDescription() + ")");
        aResetButton = pFormToolkit.createButton(pParent, "Reset", SWT.PUSH);
        aResetButton.setToolTipText("Use the file from the original configuration");
        
        SelectionAdapter vButtonListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent pSelectionEvent) {
                Widget vWidget = pSelectionEvent.widget;
                // Reset is disabled right away when Reset itself is pressed. setOverrideFile below
                // then sets the final state for both cases.
                aResetButton.setEnabled(vWidget != aResetButton);
                File vOverrideFile;
                if (pSelectionEvent.widget == aResetButton) {
                    // Reset
                    vOverrideFile = null;
                } else {
                    // Browse
                    String vResult = openFileDialog();
                    // Cancelling the dialog returns null, which keeps any existing override.
                    if (vResult != null) {
                        vOverrideFile = new File(vResult);
                    } else {
                        vOverrideFile = aOverrideFile;
                    }
                }
                setOverrideFile(vOverrideFile);
            }
        };
        aBrowseButton.addSelectionListener(vButtonListener);
        aResetButton.addSelectionListener(vButtonListener);
    }

    /**
     * Open a file dialog so that user can select a file.
     */
    String openFileDialog() {
        FileType vType = aFileAttribute.getType();
        String vTypeDescription = vType.getDescription();
        FileDialog vFileDialog = new FileDialog(aParent.getShell(), SWT.OPEN);
        vFileDialog.setText("Change " + aFileAttribute.getAttributeName() + " (" + vTypeDescription + ")");
        // The dialog opens in the folder of the current override when there is one.
        if (aOverrideFile != null) {
            File vFolderFile = aOverrideFile.getParentFile();
            vFileDialog.setFilterPath(vFolderFile.getPath());
        }
        String[] vExts = vType.getFileNameExtensions();
        // The "*.*" entry is added last so the type-specific extensions remain the first, default
        // filter. For example, two type extensions give a three-entry filter.
        String[] vFilterExts = new String[vExts.length + 1];
        System.arraycopy(vExts, 0, vFilterExts, 0, vExts.length);
        vFilterExts[vFilterExts.length - 1] = "*.*";
        vFileDialog.setFilterExtensions(vFilterExts);
        return vFileDialog.open();
    }

    /**
     * Get the override file to use.
     * @return the file to use, or null if the default file is used.
     */
    File getOverrideFile() {
        return aOverrideFile;
    }

    /**
     * Set the override file to use.
     * @param pOverrideFile the file to use, or null if default file should be used.
     */
    void setOverrideFile(final File pOverrideFile) {
        aOverrideFile = pOverrideFile;

        boolean vIsOverride = aOverrideFile != null;
        // Reset is only enabled while an override is set.
        aResetButton.setEnabled(vIsOverride);
        if (vIsOverride) {
            aFileNameLabel.setText(aOverrideFile.getName());
            // The tooltip shows the full path, while the label shows only the file name.
            aFileNameLabel.setToolTipText(pOverrideFile.getAbsolutePath());
        } else {
            aFileNameLabel.setText(aFileAttribute.getFileName());
            aFileNameLabel.setToolTipText(aFileAttribute.getFileName());
        }
    }

    /**
     * Get the name of the attribute for this row.
     * @return the name of the attribute in this row.
     */
    String getAttributeName() {
        return aFileAttribute.getAttributeName();
    }
}
