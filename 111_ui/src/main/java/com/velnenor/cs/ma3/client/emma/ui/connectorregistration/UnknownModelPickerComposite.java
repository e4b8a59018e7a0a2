/*
 * Two-column form with a label and a dropdown of model names, used to pick one model from the
 * given list. The first dropdown entry is a prompt, so dropdown index i maps to list index i - 1,
 * and the prompt starts out selected.
 */
package com.velnenor.cs.ma3.client.emma.ui.connectorregistration;

import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import java.util.List;

import net.miginfocom.swt.MigLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class UnknownModelPickerComposite extends Composite {

    private Combo aModelDropdown;

    private List<Model> aModels;

    UnknownModelPickerComposite(Composite pComposite, List<Model> pModels) {
        super(pComposite, SWT.NONE);
        setLayout(new MigLayout("wrap 2"));

        aModels = pModels;

        Label vModelLabel = new Label(this, SWT.NONE);
        vModelLabel.setLayoutData(String.format("wmin %d", 100));
        vModelLabel.setText(EmmaUIMessages.UnknownModelPickerComposite_ModelField);

        aModelDropdown = new Combo(this, SWT.NONE);
        aModelDropdown.setItems(getModelNames());
        aModelDropdown.setLayoutData(String.format("wmin %d", 200));
        aModelDropdown.select(0);
    }

    private String[] getModelNames() {
        // One extra slot holds the prompt, so models [A, B] give the items [prompt, A, B].
        String[] vNames = new String[aModels.size() + 1];
        vNames[0] = EmmaUIMessages.UnknownModelPickerComposite_SelectOne;
        for (int i = 1; i < vNames.length; i++) {
            vNames[i] = aModels.get(i-1).getName().getValue();
        }
        return vNames;
    }

    /**
     * Returns null while the prompt (index 0) or nothing (index -1) is selected. Index 2 of
     * [prompt, A, B] returns B.
     */
    public Model getPickedProductAndModel() {
        int vSelectionIndex = aModelDropdown.getSelectionIndex();
        if (vSelectionIndex > 0) {
            return aModels.get(vSelectionIndex - 1);
        }
        return null;
    }
}
