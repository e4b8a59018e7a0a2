package com.velnenor.cs.ma3.updateservice.ui.page.product.formfactor;

import com.velnenor.cs.ma.domain.product.FormFactor;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Represents a form factor selection button. An object of this class belongs to
 * the control container for various types of product groups.
 *
 */
class FormFactorButton extends JPanel {

    private static final long serialVersionUID = 1L;

    private final FormFactor aFormFactor;

    private boolean aSelected;
    private final JLabel aImageLabel;
    private final ImageIcon aSelectedIcon;
    private final ImageIcon aUnselectedIcon;

    /**
     * Creates an instance of this class from its mandatory attributes.
     * 
     * @param aFormFactor
     *            - the represented product group
     * @param aUnselectedIcon
     *            - icon for the unselected state of the button
     * @param aSelectedIcon
     *            - icon for the selected state of the button
     */
    FormFactorButton(FormFactor aFormFactor, ImageIcon aUnselectedIcon, ImageIcon aSelectedIcon) {
        // Insets of 5 pixels surround the single icon label; the panel itself stays transparent so
        // the parent background shows through.
        super(new MigLayout("insets 5"));
        setOpaque(false);
        this.aFormFactor = aFormFactor;
        this.aUnselectedIcon = aUnselectedIcon;
        this.aSelectedIcon = aSelectedIcon;
        this.aImageLabel = new JLabel();
        // Every button starts unselected, so the owning panel must call setSelected(true) on
        // whichever button is to be selected first.
        this.aImageLabel.setIcon(this.aUnselectedIcon);
        add(this.aImageLabel);
    }

    /**
     * If this button is selected
     * 
     * @return <code>true</code> if <code>this</code> product group instance is
     *         selected
     */
    boolean isSelected() {
        return this.aSelected;
    }

    /**
     * Sets the selected state of the product group button instance.
     * 
     * @param aSel
     *            - selected state.
     */
    void setSelected(boolean aSel) {
        // The stored flag and the shown icon always change together here; setting the field alone
        // would leave the icon out of step with isSelected().
        this.aSelected = aSel;
        if (this.aSelected) {
            this.aImageLabel.setIcon(this.aSelectedIcon);
        } else {
            this.aImageLabel.setIcon(this.aUnselectedIcon);
        }
    }

    /**
     * Returns the formfactor of <code>this</code> instance.
     * @return the formfactor
     */
    FormFactor getFormFactor() {
        // Returns null for the "show all" button, which is created without a form factor.
        return this.aFormFactor;
    }
}
