/*
 * JFace dialog wrapping the model picker form. The constructor sorts the given models by name, and
 * this sorted list fixes the dropdown order. The form itself is built in createDialogArea when the
 * dialog opens. OK stores the picked model and closes only when a real model is chosen, while
 * Cancel clears it, so getPickedProductAndModel yields a model only after a successful OK.
 */
package com.velnenor.cs.ma3.client.emma.ui.connectorregistration;

import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("javadoc")
public class UnknownModelPickerDialog extends Dialog {

    private UnknownModelPickerComposite aComposite;

    private Model aModel;

    private List<Model> aModelList;

    UnknownModelPickerDialog(Shell pParentShell, @SuppressWarnings("javadoc") Collection<Model> pModelCollection) {
        super(pParentShell);
        // Sorting uses the natural ordering of the models' name objects and collects the result
        // into a new list handed to the form.
        aModelList = pModelCollection.stream().sorted((m1, m2) -> m1.getName().compareTo(m2.getName()))
                .collect(Collectors.toList());
    }


    @Override
    protected void configureShell(Shell pShell) {
        super.configureShell(pShell);
        pShell.setText(EmmaUIMessages.UnknownModelPickerDialog_DialogTitle);
    }

    @Override
    protected Control createDialogArea(Composite pParent) {
        Composite vContainer = (Composite) super.createDialogArea(pParent);

        aComposite = new UnknownModelPickerComposite(vContainer, aModelList);

        return vContainer;
    }

    @Override
    protected void createButtonsForButtonBar(Composite pParent) {
        createButton(pParent, IDialogConstants.OK_ID, EmmaUIMessages.UnknownModelPickerDialog_OkButton, true);
        createButton(pParent, IDialogConstants.CANCEL_ID, EmmaUIMessages.UnknownModelPickerDialog_CancelButton, false);
    }

    @Override
    protected void okPressed() {
        // Needs aComposite, which exists only once createDialogArea has run. With the prompt still
        // selected the pick is null, super.okPressed is skipped and the dialog stays open, so the
        // return code becomes OK only with a model picked.
        aModel = aComposite.getPickedProductAndModel();
        if (aModel != null) {
            super.okPressed();
        }
    }

    @Override
    protected void cancelPressed() {
        // Reset so that a cancelled dialog reports null from getPickedProductAndModel.
        aModel = null;
        super.cancelPressed();
    }

    @SuppressWarnings("javadoc")
    Model getPickedProductAndModel() {
        return aModel;
    }

}
