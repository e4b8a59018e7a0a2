package com.velnenor.cs.ma.client.addons.view;

import com.velnenor.cs.ma.client.api.ModifyIdentifierListener;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.identifier.IdentifierCollection;
import com.velnenor.cs.ma3.client.emma.ui.image.EmmaImages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Identifier editor dialog.
 *
 */
public class IdentifierAddonDialog extends Dialog
{

    /**
     * RESET button identifier.
     */
    private static final int RESET_ID = 12345;

    /**
     * Holds identifiers data.
     */
    private IdentifierCollection aIdentifiers;
    /**
     * Holds original identifiers received from parameter.
     */
    private List<Identifier> aOriginalIdentifiers;

    /**
     * Holds identifier dialog GUI.
     */
    private IdentifierComposite aIdentifierComposite;

    /**
     * Identifier modification listener.
     */
    private ModifyIdentifierListener aModifyIdentifierListener;
    
    /**
     * Identifier editor dialog's initialisation.
     * 
     * @param pParentShell Parent shell.
     * @param pIdentifiers Original identifiers.
     * @param pListener Identifiers modification listener.
     */
    public IdentifierAddonDialog(Shell pParentShell, List<Identifier> pIdentifiers, ModifyIdentifierListener pListener)
    {
        super(pParentShell);
        // Copied so that Reset restores the values as they were at opening, even if the caller's
        // list changes later.
        aOriginalIdentifiers = new ArrayList<>(pIdentifiers);
        aModifyIdentifierListener = pListener;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell pShell)
    {
        super.configureShell(pShell);
        // Depends on the EmmaImages registry already holding this key; otherwise the shell has no
        // icon.
        pShell.setImage(EmmaImages.getImage("images/16x16-emma-logo.png"));
        pShell.setText("Device identifier editor");
        // Tags the shell for E4 CSS styling under this id.
        pShell.setData("org.eclipse.e4.ui.css.id", "IdentifierAddonDialogCSS");
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    protected void okPressed()
    {
        // Read before super.okPressed closes the dialog, because the composite's widgets are
        // disposed once it closes.
        aIdentifiers = aIdentifierComposite.getIdentifierData();
        super.okPressed();

    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite pParent)
    {
        Composite vContainer = (Composite) super.createDialogArea(pParent);
        // Gets the original list itself, which is the same list Reset later passes back to the
        // composite.
        aIdentifierComposite = new IdentifierComposite(vContainer, aOriginalIdentifiers, aModifyIdentifierListener);
        return vContainer;
    }

    /**
     * Returns identifiers data.
     * 
     * @return The identifiers confirmed with OK, or <code>null</code>.
     */
    public IdentifierCollection getIdentifierData()
    {
        // Null unless OK was pressed; the value stays unset if the window is closed without using
        // a button.
        return aIdentifiers;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
     */
    @Override
    protected void cancelPressed()
    {
        // Clears any earlier value so a cancel after a previous OK still reads as no result.
        aIdentifiers = null;
        super.cancelPressed();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        // create reset button
        createButton(parent, RESET_ID, "Reset", false);
        // create OK button
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        // create cancel button
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
     */
    @Override
    protected void buttonPressed(int pButtonId)
    {
        // Reset is handled here and keeps the dialog open; OK and Cancel go on to the default
        // handling, which closes it.
        if (pButtonId == RESET_ID)
        {
            // Restores the values captured when the dialog was built, dropping every edit made
            // since.
            aIdentifierComposite.setIdentifierData(aOriginalIdentifiers);
        }
        else
        {
            super.buttonPressed(pButtonId);
        }
    }
}
