/*
 * Builds a row of image buttons for filtering by form factor and tracks which one is selected. A
 * show-all button with a null form factor comes first, then one button for each of eight form
 * factors present in the given set, in a fixed order; any other form factor gets no button. One
 * shared mouse listener moves the selection by swapping icons and updating
 * aSelectedFormFactorButton, then fires a property change on this panel. A default-form-factor
 * event from the ActiveModelNotifier sends the selection back to the show-all button.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.product.formfactor;

import com.velnenor.cs.ma.domain.product.FormFactor;
import com.velnenor.cs.ma3.updateservice.internal.USMessages;
import com.velnenor.cs.ma3.updateservice.ui.page.product.model.ActiveModelNotifier;
import com.velnenor.cs.ma3.updateservice.ui.util.ImageReader;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Panel with buttons for selecting a form factor.
 * 
 * 
 */
public class FormFactorPanel extends JPanel {

    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

    /**
     * In MigLayout, "65!" sets minimum, preferred and maximum width to 65, so every button cell
     * has the same fixed width and centres its icon.
     */
    private static final String BUTTON_CONS = "width 65!, center";

    /** The last selected form factor button. */
    private FormFactorButton aSelectedFormFactorButton;
    /** The form factor listener. */
    private final FormFactorMouseListener aFormButtonListener;

    /**
     * Used only in the constructor, to register for the default-form-factor event.
     */
    private final ActiveModelNotifier aActiveModel;

    /**
     * Creates the object.
     * 
     * @param aActiveModelNotifier
     *            the {@link ActiveModelNotifier}
     * @param aFormFactorList
     *            the form factors
     */
    public FormFactorPanel(final ActiveModelNotifier aActiveModelNotifier, Set<FormFactor> aFormFactorList) {
        super(new MigLayout("fill, insets 0"));
        this.aActiveModel = aActiveModelNotifier;
        setOpaque(false);

        // Must be created before the first createButton call, because createButton attaches this
        // field to each button; created later, the buttons would have no click handling.
        this.aFormButtonListener = new FormFactorMouseListener();

        String lToolTip = USMessages.FormFactor_ShowAll;
        // The null form factor marks the show-all button, so getSelectedFormFactor returns null
        // while it is selected.
        final FormFactorButton vAllFormFactor = createButton(null, lToolTip, FormFactorImageKeys.ALL_ON,
                FormFactorImageKeys.ALL_OFF);
        add(vAllFormFactor, BUTTON_CONS);

        if (aFormFactorList.contains(FormFactor.Stick)) {
            lToolTip = USMessages.FormFactor_ShowStick;
            FormFactorButton vFormFactor = createButton(FormFactor.Stick, lToolTip, FormFactorImageKeys.STICK_ON,
                    FormFactorImageKeys.STICK_OFF);
            add(vFormFactor, BUTTON_CONS);
        }

        if (aFormFactorList.contains(FormFactor.Swivel)) {
            lToolTip = USMessages.FormFactor_ShowSwivel;
            FormFactorButton vFormFactor = createButton(FormFactor.Swivel, lToolTip, FormFactorImageKeys.SWIVEL_ON,
                    FormFactorImageKeys.SWIVEL_OFF);
            add(vFormFactor, BUTTON_CONS);
        }

        if (aFormFactorList.contains(FormFactor.Slider)) {
            lToolTip = USMessages.FormFactor_ShowSlider;
            FormFactorButton vFormFactor = createButton(FormFactor.Slider, lToolTip, FormFactorImageKeys.SLIDER_ON,
                    FormFactorImageKeys.SLIDER_OFF);
            add(vFormFactor, BUTTON_CONS);
        }

        if (aFormFactorList.contains(FormFactor.Clamshell)) {
            lToolTip = USMessages.FormFactor_ShowClamshell;
            FormFactorButton vFormFactor = createButton(FormFactor.Clamshell, lToolTip,
                    FormFactorImageKeys.CLAMSHELL_ON, FormFactorImageKeys.CLAMSHELL_OFF);
            add(vFormFactor, BUTTON_CONS);
        }

        if (aFormFactorList.contains(FormFactor.Pda)) {
            lToolTip = USMessages.FormFactor_ShowPda;
            FormFactorButton vFormFactor = createButton(FormFactor.Pda, lToolTip, FormFactorImageKeys.TOUCHPHONE_ON,
                    FormFactorImageKeys.TOUCH_OFF);
            add(vFormFactor, BUTTON_CONS);
        }

        if (aFormFactorList.contains(FormFactor.QwertyPda)) {
            lToolTip = USMessages.FormFactor_ShowQwerty;
            FormFactorButton vFormFactor = createButton(FormFactor.QwertyPda, lToolTip, FormFactorImageKeys.QWERTY_ON,
                    FormFactorImageKeys.QWERTY_OFF);
            add(vFormFactor, BUTTON_CONS);
        }
        
        if (aFormFactorList.contains(FormFactor.Tablet)) {
            lToolTip = USMessages.FormFactor_ShowTablet;
            FormFactorButton vFormFactor = createButton(FormFactor.Tablet, lToolTip, FormFactorImageKeys.TABLET_ON,
                    FormFactorImageKeys.TABLET_OFF);
            add(vFormFactor, BUTTON_CONS);
        }
        
        if (aFormFactorList.contains(FormFactor.Accessory)) {
            lToolTip = USMessages.FormFactor_ShowAccessories;
            FormFactorButton vFormFactor = createButton(FormFactor.Accessory, lToolTip,
                FormFactorImageKeys.ACCESSORY_ON, FormFactorImageKeys.ACCESSORY_OFF);
            add(vFormFactor, BUTTON_CONS);
        }

        // The show-all button is the initial selection, and the field is set with it so that the
        // first click has a previous button to deselect.
        vAllFormFactor.setSelected(true);
        this.aSelectedFormFactorButton = vAllFormFactor;

        // The anonymous listener reads and reassigns the outer aSelectedFormFactorButton field, so
        // it shares selection state with the mouse listener.
        this.aActiveModel.addPropertyChangeListener(ActiveModelNotifier.DEFAULT_FORM_FACTOR_EVENT,
                new PropertyChangeListener() {

                    // Reselects the show all button when the default form
                    // factor is requested
                    @Override
                    public void propertyChange(PropertyChangeEvent aEvent) {
                        // When show-all is already selected nothing changes, so repeated default
                        // requests fire no extra panel events.
                        if (!vAllFormFactor.isSelected()) {
                            // The previous button is deselected before the field is reassigned;
                            // otherwise its selected icon would stay visible.
                            aSelectedFormFactorButton.setSelected(false);
                            vAllFormFactor.setSelected(true);
                            aSelectedFormFactorButton = vAllFormFactor;
                            firePropertyChange(vAllFormFactor.getName(), false, true);
                        }

                    }
                });
    }

    /**
     * Returns a form factor selection button.
     * 
     * @param aProductFamily
     *            - the associated product family (can be null)
     * @param aTooltip
     *            - text tooltip
     * @param aIconName
     *            - image name for the selected state
     * @param anOffIconName
     *            - image name for the unselected state
     * @return a form factor selection button
     */
    FormFactorButton createButton(FormFactor aProductFamily, String aTooltip, String aIconName, String anOffIconName) {
        // The "on" image is read first but passed last, because the FormFactorButton constructor
        // takes the unselected icon before the selected one.
        ImageIcon lIcon = ImageReader.readImageIcon(aIconName);
        ImageIcon lOffIcon = ImageReader.readImageIcon(anOffIconName);

        FormFactorButton vButton = new FormFactorButton(aProductFamily, lOffIcon, lIcon);
        vButton.setToolTipText(aTooltip);
        vButton.addMouseListener(this.aFormButtonListener);

        return vButton;
    }

    /**
     * Returns the currently selected form factor.
     * 
     * @return the selected form factor
     */
    public FormFactor getSelectedFormFactor() {
        // Returns null while the show-all button is selected.
        return this.aSelectedFormFactorButton.getFormFactor();
    }

    /**
     * Selects the form factor button that was clicked.
     */
    class FormFactorMouseListener extends MouseAdapter {

        /** {@inheritDoc} */
        @Override
        public void mouseClicked(MouseEvent aEvent) {
            // The cast holds because this listener is attached only in createButton, and only to
            // FormFactorButton instances.
            FormFactorButton vNewSelection = (FormFactorButton) aEvent.getComponent();

            // Clicking the button that is already selected does nothing, so no click can leave
            // every button unselected.
            if (!vNewSelection.isSelected()) {
                vNewSelection.setSelected(true);
                aSelectedFormFactorButton.setSelected(false);
                aSelectedFormFactorButton = vNewSelection;
                // Old and new values are false and true, which always differ, so the event is
                // delivered on every change of selection.
                firePropertyChange(aSelectedFormFactorButton.getName(), false, true);
            }
        }

        /** {@inheritDoc} */
        @Override
        public void mousePressed(MouseEvent aEvent) {
            // A left-button press selects at once, without waiting for the click. When the click
            // that follows the same press reaches mouseClicked, that button is already selected,
            // so no second event fires.
            if (aEvent.getButton() == MouseEvent.BUTTON1) {
                mouseClicked(aEvent);
            }
        }
    }
}
