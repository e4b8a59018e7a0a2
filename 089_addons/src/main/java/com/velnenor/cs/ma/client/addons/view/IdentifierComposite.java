/*
 * Builds an SWT form of labelled text fields and read-only combos for editing a list of Identifier
 * name/value pairs, records each user edit, and hands merged data to a ModifyIdentifierListener so
 * it can recalculate derived values. The incoming list is kept as the baseline in
 * aExistingIdentifierData. Each edit is stored as a fresh Identifier in aModifiedIdentifierData,
 * and getIdentifierData overlays those edits on the baseline. While the Recalculate box is
 * checked, the derived widgets in the bordered inner composite are disabled. Every edit to a
 * non-calculated field then clears the derived identifiers, asks the listener to recalculate, and
 * writes the answer back through updateFields. Widget filling runs through Display.asyncExec, and
 * each widget's data slot carries the Identifier it currently represents.
 */
package com.velnenor.cs.ma.client.addons.view;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.hwsetup.HwSetup;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ess.shared.service.security.SoftwareCertificateType;
import com.velnenor.cs.generic.string.StringUtility;
import com.velnenor.cs.ma.client.api.ModifyIdentifierListener;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.identifier.IdentifierCollection;
import com.velnenor.cs.ma.domain.identifier.IdentifierUtil;
import com.velnenor.cs.ma.fc.domain.hwcustomization.HWCustomizations;
import com.velnenor.cs.ma.fc.domain.hwcustomization.HWCustomizationsFactory;
import com.velnenor.cs.ma.fc.domain.hwsetup.HWSetupProvider;
import com.velnenor.cs.ma3.client.emma.ui.util.GuiUtil;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.miginfocom.swt.MigLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This class implements the UI for identifier handling. It is the view's part
 * of MVC.
 */
public class IdentifierComposite extends Composite {

    /**
     * The tooltip strings below are paired with input fields in initToolTips; SPC_FORMAT is the
     * only one spanning several lines.
     */
    private static final String CDF_ID_FORMAT = "4 digits, then a hyphen (-), then another 4 digits.";
    private static final String CDF_VER_FORMAT = "SoMC customization version format, such as R5A.";
    private static final String SPC_FORMAT =
            "Allowed formats:\n" +
                    "Sony product code with 8 digits (e.g. 43040185)\n" +
                    "A, 7 digits and upper case letter (e.g. A5041550A)\n" +
                    "A, 7 digits, upper case letter, dot and one to two upper-case letter or digits for revision"
                    + " (e.g. A5044869A.G, A2345675A.G2)\n" +
                    "11-13 upper-case letters or digits (e.g. QN5965BK071, QN5965BK0071, QN5965BK00071)\n" +
                    "leave blank\n";
    private static final String APP_SW_VER_FORMAT = "SoMC APPSW version format, such as 6.1.1.B.1.54.";
    private static final String TAC_FORMAT = "8 digits.";
    private static final String ZERO_TO_FIFTY_FORMAT = "0 to 50 characters.";
    private static final String MODEL_TOOLTIP = "1 to 50 characters. Case sensitive!";
    private static final String ONE_TO_FIVEHUNDRED_FORMAT = "1 to 500 characters.";
    private static final String AID_FORMAT = "4 digits.";
    private static final String HW_ID_FORMAT = "Only valid for PNX4910! One digit, value from 0 to 7.";
    private static final String HW_SEC_STATE_TYPE_FORMAT = "Select a Security State Type.";
    private static final String SW_CERTIFICATE_TYPE = "Select software certificate type";
    private static final String HW_SETUP_FORMAT = "Select a HW setup from the list.\n" +
            "The list is based on the TAC identifer.";
    private static final String HW_CUSTOMIZATION_FORMAT = "Select a HW customization from the list,\n" +
            "The list is based on the TAC identifer.";
    /**
     * Used both as the first entry of every combo and as the value of placeholder identifiers.
     * getIdentifierData drops any edited identifier whose value equals this text, so choosing it
     * in a combo removes that identifier from the result.
     */
    private static final String NA = "No value";
    private static final String RECALCULATE_TOOLTIP = "Automaticly calulates below values if selected.";
    private static final String ROOTED = "true or false";
    private static final String HAS_EVER_BEEN_UNLOCKED = "true or false";
    private static final String UNIX_TIME_STAMP = "A long value >= 0.";
    private static final String ANDROID_VERSION_FORMAT = "2 digits.";
    /**
     * MigLayout constraint: a width of 200 where the trailing ! makes minimum, preferred and
     * maximum all 200, so the field keeps that width whatever its content.
     */
    private static final String COMPONENT_WIDTH = "w 200!";
    /**
     * Gives the label a preferred width only, unlike the fixed width in COMPONENT_WIDTH.
     */
    private static final String LABEL_WIDTH = "w 110";
    /**
     * Recorded in place of any TAC whose length isn't 8; the text field itself keeps what the user
     * typed.
     */
    private static final String ZEROED_TAC = "00000000";
    /**
     * Text widgets per field, filled by doLayout and createCalculateComposite. As an EnumMap it
     * iterates in InputField declaration order, which decides the field setInitialFocus picks.
     */
    private final Map<InputField, Text> aInputTextFields;
    /**
     * Holds exactly four read-only combos, all inside the calculate composite: HW customization,
     * security state type, HW setup key and software certificate type.
     */
    private final Map<InputField, Combo> aInputComboBoxes;
    /**
     * Tooltip lines per field. A widget whose field has no entry here gets null from get in
     * setToolTipsOnComponents.
     */
    private final Map<InputField, String[]> aToolTips;
    /**
     * Baseline identifiers: either the list given to setIdentifierData or the list from the last
     * non-null collection passed to updateFields. getIdentifierData(true) removes the derived
     * entries from this very list object.
     */
    private List<Identifier> aExistingIdentifierData;
    /**
     * User edits keyed by InputField default id, so a later edit of the same field replaces the
     * earlier one. Only setIdentifierData clears this map, and hasChanges is true while it holds
     * any entry.
     */
    private final Map<String, Identifier> aModifiedIdentifierData = new HashMap<>();
    /**
     * Mirrors the Recalculate check box. Change it only through setRecalculating so that the
     * derived widgets' enabled state and a recalculation follow the change.
     */
    private boolean aRecalculating;
    private final ModifyIdentifierListener aModifyIdentifierListener;
    /**
     * The three listeners below are each created once on first request and then reused. SWT
     * removes a listener only when given the same instance that was added, and updateTextField and
     * setIdentifierData rely on that to detach and reattach them.
     */
    private ModifyListener aModifyListener;
    private SelectionListener aSelectionListener;
    private FocusListener aFocusListener;
    private Button aRecalculateButton;
    private Composite aCalculateComposite;

    /**
     * Constructor. Creates the view and configures components.
     *
     * @param pParent the parent composite
     * @param pIdentifierData the identifier data
     * @param pModifyIdentifierListener the listener to handle modified
     *            identifiers
     */
    public IdentifierComposite(final Composite pParent, final List<Identifier> pIdentifierData,
            final ModifyIdentifierListener pModifyIdentifierListener) {
        super(pParent, SWT.NONE);
        aModifyIdentifierListener = pModifyIdentifierListener;
        aInputTextFields = new EnumMap<>(InputField.class);
        aInputComboBoxes = new EnumMap<>(InputField.class);
        // For now this only stores the data and clears edits. The widgets are filled by a runnable
        // queued on the display, which runs after this constructor has built them.
        setIdentifierData(pIdentifierData);
        // Must exist before setToolTipsOnComponents reads it.
        aToolTips = new EnumMap<>(InputField.class);
        initToolTips();
        // doLayout creates every widget, so it has to precede the tooltip, tab-order and listener
        // steps, which all read the widget maps.
        doLayout();
        setToolTipsOnComponents();
        setTabOrder();
        addListenersToAllComponents();
        // This runnable is queued after the one from setIdentifierData, so it runs once the
        // widgets are filled. That first pass sees an unchecked box and only enables the derived
        // fields; this one then checks the box and starts the first recalculation.
        pParent.getDisplay().asyncExec(() -> {
            aRecalculateButton.setSelection(true);
            setRecalculating(true);
        });
    }

    /**
     * Building up the UI.
     */
    private void doLayout() {
        // Four columns hold a label and a field per pair, so two pairs share a row, and a wrap on
        // a field ends its row early. Traced: TAC sits alone on row one, MODEL and CDF_ID share
        // row two, and ANDROID_VERSION ends up alone on the last field row.
        setLayout(new MigLayout("wrap 4"));

        IdentifierComposite.addAnonymousLabel(this, InputField.TAC.getDescription());
        aInputTextFields.put(InputField.TAC, new Text(this, SWT.BORDER));
        aInputTextFields.get(InputField.TAC).setLayoutData("w 200!, wrap");

        addAnonymousLabel(this, InputField.MODEL.getDescription());
        aInputTextFields.put(InputField.MODEL, new Text(this, SWT.BORDER));
        aInputTextFields.get(InputField.MODEL).setLayoutData(COMPONENT_WIDTH);

        addAnonymousLabel(this, InputField.CDF_ID.getDescription());
        aInputTextFields.put(InputField.CDF_ID, new Text(this, SWT.BORDER));
        aInputTextFields.get(InputField.CDF_ID).setLayoutData(COMPONENT_WIDTH);

        addAnonymousLabel(this, InputField.APPSW_ID.getDescription());
        aInputTextFields.put(InputField.APPSW_ID, new Text(this, SWT.BORDER));
        aInputTextFields.get(InputField.APPSW_ID).setLayoutData(COMPONENT_WIDTH);

        addAnonymousLabel(this, InputField.APPSW_VERSION.getDescription());
        aInputTextFields.put(InputField.APPSW_VERSION, new Text(this, SWT.BORDER));
        aInputTextFields.get(InputField.APPSW_VERSION).setLayoutData(COMPONENT_WIDTH);

        addAnonymousLabel(this, InputField.SW_AID.getDescription());
        aInputTextFields.put(InputField.SW_AID, new Text(this, SWT.BORDER));
        aInputTextFields.get(InputField.SW_AID).setLayoutData(COMPONENT_WIDTH);

        addAnonymousLabel(this, InputField.SECURITYSTATE.getDescription());
        aInputTextFields.put(InputField.SECURITYSTATE, new Text(this, SWT.BORDER));
        aInputTextFields.get(InputField.SECURITYSTATE).setLayoutData(COMPONENT_WIDTH);

        addAnonymousLabel(this, InputField.HWID.getDescription());
        aInputTextFields.put(InputField.HWID, new Text(this, SWT.BORDER));
        aInputTextFields.get(InputField.HWID).setLayoutData(COMPONENT_WIDTH);

        addAnonymousLabel(this, InputField.ROOTED.getDescription());
        aInputTextFields.put(InputField.ROOTED, new Text(this, SWT.BORDER));
        aInputTextFields.get(InputField.ROOTED).setLayoutData(COMPONENT_WIDTH);

        addAnonymousLabel(this, InputField.KEYSTORE.getDescription());
        aInputTextFields.put(InputField.KEYSTORE, new Text(this, SWT.BORDER));
        aInputTextFields.get(InputField.KEYSTORE).setLayoutData(COMPONENT_WIDTH);

        addAnonymousLabel(this, InputField.SPC.getDescription());
        aInputTextFields.put(InputField.SPC, new Text(this, SWT.BORDER));
        aInputTextFields.get(InputField.SPC).setLayoutData("w 200!, wrap");

        addAnonymousLabel(this, InputField.HAS_EVER_BEEN_UNLOCKED.getDescription());
        aInputTextFields.put(InputField.HAS_EVER_BEEN_UNLOCKED, new Text(this, SWT.BORDER));
        aInputTextFields.get(InputField.HAS_EVER_BEEN_UNLOCKED).setLayoutData(COMPONENT_WIDTH);

        addAnonymousLabel(this, InputField.ROLLBACK_COUNTER_VBMETA.getDescription());
        aInputTextFields.put(InputField.ROLLBACK_COUNTER_VBMETA, new Text(this, SWT.BORDER));
        aInputTextFields.get(InputField.ROLLBACK_COUNTER_VBMETA).setLayoutData("w 200!, wrap");

        addAnonymousLabel(this, InputField.ANDROID_VERSION.getDescription());
        aInputTextFields.put(InputField.ANDROID_VERSION, new Text(this, SWT.BORDER));
        aInputTextFields.get(InputField.ANDROID_VERSION).setLayoutData("w 200!, wrap");

        // Starts unchecked because aRecalculating is still false here; the constructor's second
        // queued runnable checks it later.
        aRecalculateButton = new Button(this, SWT.CHECK);
        aRecalculateButton.setSelection(isRecalculating());
        aRecalculateButton.setText("Recalculate");
        aRecalculateButton.setToolTipText(RECALCULATE_TOOLTIP);
        aRecalculateButton.setLayoutData("wrap");
        aRecalculateButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent pE) {
                // Routed through setRecalculating so that toggling the box also toggles the
                // derived widgets and, when checked, recalculates at once.
                setRecalculating(((Button)pE.getSource()).getSelection());
            }
        });
        // Built last, so it lands on its own row below the check box, whose wrap ended the
        // previous row.
        createCalculateComposite(this);
    }

    /**
     * Creates the calculate composite.
     *
     * @param pParent the parent
     */
    private void
            createCalculateComposite(final Composite pParent) {
        // Holds the derived fields that recalculation fills and that enableFields locks; span
        // stretches it over all four outer columns.
        aCalculateComposite = new Composite(pParent, SWT.BORDER);
        aCalculateComposite.setLayoutData("span");
        aCalculateComposite.setLayout(new MigLayout("wrap 4"));

        // Uses the same four-column scheme as the outer form: MODEL_ID and PRODUCT_OBJECT_ID share
        // the first row, and HWVARIANTID sits alone on the second.
        addAnonymousLabel(aCalculateComposite, InputField.MODEL_ID.getDescription());
        aInputTextFields.put(InputField.MODEL_ID, new Text(aCalculateComposite, SWT.BORDER));
        aInputTextFields.get(InputField.MODEL_ID).setLayoutData("gapright 10, w 200!");

        addAnonymousLabel(aCalculateComposite, InputField.PRODUCT_OBJECT_ID.getDescription());
        aInputTextFields.put(InputField.PRODUCT_OBJECT_ID, new Text(aCalculateComposite, SWT.BORDER));
        aInputTextFields.get(InputField.PRODUCT_OBJECT_ID).setLayoutData("w 200!, wrap");

        addAnonymousLabel(aCalculateComposite, InputField.HWVARIANTID.getDescription());
        aInputTextFields.put(InputField.HWVARIANTID, new Text(aCalculateComposite, SWT.BORDER));
        aInputTextFields.get(InputField.HWVARIANTID).setLayoutData("w 200!, wrap");

        addAnonymousLabel(aCalculateComposite, InputField.HWCUSTOMIZATION.getDescription());
        // A read-only combo accepts only a choice from its items, and those items are added later
        // by the populate methods.
        aInputComboBoxes.put(InputField.HWCUSTOMIZATION, new Combo(aCalculateComposite, SWT.READ_ONLY));
        aInputComboBoxes.get(InputField.HWCUSTOMIZATION).setLayoutData(COMPONENT_WIDTH);

        addAnonymousLabel(aCalculateComposite, InputField.SECSTATETYPE.getDescription());
        aInputComboBoxes.put(InputField.SECSTATETYPE, new Combo(aCalculateComposite, SWT.READ_ONLY));
        aInputComboBoxes.get(InputField.SECSTATETYPE).setLayoutData("w 200!, wrap");

        addAnonymousLabel(aCalculateComposite, InputField.HWSETUPKEY.getDescription());
        aInputComboBoxes.put(InputField.HWSETUPKEY, new Combo(aCalculateComposite, SWT.READ_ONLY));
        aInputComboBoxes.get(InputField.HWSETUPKEY).setLayoutData(COMPONENT_WIDTH);

        addAnonymousLabel(aCalculateComposite, InputField.SWCERTIFICATETYPE.getDescription());
        aInputComboBoxes.put(InputField.SWCERTIFICATETYPE, new Combo(aCalculateComposite, SWT.READ_ONLY));
        aInputComboBoxes.get(InputField.SWCERTIFICATETYPE).setLayoutData("w 200!, wrap");
    }

    private boolean isRecalculating() {
        return aRecalculating;
    }

    /**
     * Sets the flag first, because enableFields and setModifiedData read it. When turned on,
     * getIdentifierData(true) clears the derived identifiers so the listener computes them from
     * the remaining inputs, and updateFields shows its answer. Turning it off leaves the current
     * derived values as they are.
     */
    private void setRecalculating(final boolean pRecalculating) {
        aRecalculating = pRecalculating;
        enableFields();
        if (isRecalculating()) {
            updateFields(aModifyIdentifierListener.recalculateIdentifiers(getIdentifierData(true)));
        }
    }

    /**
     * Enables the "calculated" component or disable them.
     */
    private void enableFields() {
        // Derived widgets are disabled while recalculation is on, because each recalculation
        // rewrites them.
        aInputTextFields.get(InputField.MODEL_ID).setEnabled(!isRecalculating());
        aInputTextFields.get(InputField.PRODUCT_OBJECT_ID).setEnabled(!isRecalculating());
        aInputTextFields.get(InputField.HWVARIANTID).setEnabled(!isRecalculating());

        aInputComboBoxes.get(InputField.SECSTATETYPE).setEnabled(!isRecalculating());
        aInputComboBoxes.get(InputField.HWCUSTOMIZATION).setEnabled(!isRecalculating());
        aInputComboBoxes.get(InputField.HWSETUPKEY).setEnabled(!isRecalculating());
        aInputComboBoxes.get(InputField.SWCERTIFICATETYPE).setEnabled(!isRecalculating());
    }

    /**
     * Adds an anonymous label to a composite.
     *
     * @param pParent the parent for the label
     * @param pText the text for the label
     */
    private static void addAnonymousLabel(final Composite pParent, final String pText) {
        // No reference to the label is kept, so its text can't be changed after layout.
        final Label vLabel = new Label(pParent, SWT.NONE);
        vLabel.setLayoutData(IdentifierComposite.LABEL_WIDTH);
        vLabel.setText(pText);
    }

    /**
     * Configures the focus traversal order between the components.
     */
    private void setTabOrder() {
        // The outer order follows the visual layout row by row, then the check box, then the inner
        // composite.
        final List<Control> vTabOrder = new ArrayList<>();

        vTabOrder.add(aInputTextFields.get(InputField.TAC));
        vTabOrder.add(aInputTextFields.get(InputField.MODEL));
        vTabOrder.add(aInputTextFields.get(InputField.CDF_ID));
        vTabOrder.add(aInputTextFields.get(InputField.APPSW_ID));
        vTabOrder.add(aInputTextFields.get(InputField.APPSW_VERSION));
        vTabOrder.add(aInputTextFields.get(InputField.SW_AID));
        vTabOrder.add(aInputTextFields.get(InputField.SECURITYSTATE));
        vTabOrder.add(aInputTextFields.get(InputField.HWID));
        vTabOrder.add(aInputTextFields.get(InputField.ROOTED));
        vTabOrder.add(aInputTextFields.get(InputField.KEYSTORE));
        vTabOrder.add(aInputTextFields.get(InputField.SPC));
        vTabOrder.add(aInputTextFields.get(InputField.HAS_EVER_BEEN_UNLOCKED));
        vTabOrder.add(aInputTextFields.get(InputField.ROLLBACK_COUNTER_VBMETA));
        vTabOrder.add(aInputTextFields.get(InputField.ANDROID_VERSION));
        vTabOrder.add(aRecalculateButton);
        // SWT's setTabList accepts only direct children of the composite it is called on. The
        // derived widgets are therefore reached through aCalculateComposite as a single entry and
        // get their own list below.
        vTabOrder.add(aCalculateComposite);
        setTabList(vTabOrder.toArray(new Control[vTabOrder.size()]));

        // set calculate list
        vTabOrder.clear();
        vTabOrder.add(aInputTextFields.get(InputField.MODEL_ID));
        vTabOrder.add(aInputTextFields.get(InputField.PRODUCT_OBJECT_ID));
        vTabOrder.add(aInputTextFields.get(InputField.HWVARIANTID));
        vTabOrder.add(aInputComboBoxes.get(InputField.HWCUSTOMIZATION));
        vTabOrder.add(aInputComboBoxes.get(InputField.SECSTATETYPE));
        vTabOrder.add(aInputComboBoxes.get(InputField.HWSETUPKEY));
        vTabOrder.add(aInputComboBoxes.get(InputField.SWCERTIFICATETYPE));
        aCalculateComposite.setTabList(vTabOrder.toArray(new Control[vTabOrder.size()]));
    }

    /**
     * Returns the listener that handles a modification of the identifiers.
     *
     * @return the modify listener
     */
    private ModifyListener
            getModifyListener() {
        if (aModifyListener == null) {
            // The source widget's data slot carries its Identifier, so this one listener serves
            // every field.
            aModifyListener = pEvent -> setModifiedData((Control)pEvent.getSource());
        }
        return aModifyListener;
    }

    private SelectionListener getSelectionListener() {
        if (aSelectionListener == null) {
            aSelectionListener = new SelectionAdapter() {

                @Override
                public void widgetSelected(final SelectionEvent pEvent) {
                    setModifiedData((Control)pEvent.getSource());
                }
            };
        }
        return aSelectionListener;
    }

    private FocusListener getFocusListener() {
        if (aFocusListener == null) {
            // Focus loss records the field even when its text didn't change, so merely leaving a
            // filled field makes hasChanges return true.
            aFocusListener = new FocusAdapter() {

                @Override
                public void focusLost(final FocusEvent pEvent) {
                    setModifiedData((Control)pEvent.getSource());
                }
            };
        }
        return aFocusListener;
    }

    /**
     * Adds a modify listener and a focus listener to all components.
     */
    private void addListenersToAllComponents() {
        // Text fields report on every keystroke and combos on each selection; both also report on
        // focus loss.
        for (final Text vText : aInputTextFields.values()) {
            vText.addModifyListener(getModifyListener());
            vText.addFocusListener(getFocusListener());
        }

        // The TAC listener added after this loop is a separate lambda, not the shared instance.
        // The remove/add pairs around programmatic setText therefore leave it attached, and a TAC
        // loaded by setIdentifierData still rebuilds the TAC-dependent combos.
        for (final Combo vComboComponent : aInputComboBoxes.values()) {
            vComboComponent.addSelectionListener(getSelectionListener());
            vComboComponent.addFocusListener(getFocusListener());
        }
        // A modification of the TAC field rebuilds the combos whose entries depend on TAC.
        aInputTextFields.get(InputField.TAC).addModifyListener(pEvent -> handleNewTac());
    }

    /**
     * Checks if an identifier has been modified, and if so adds it to the HashMap
     * of modified identifiers.
     *
     * @param pControl the control with (hopefully) modified data
     */
    private void setModifiedData(final Control pControl) {
        // Widgets whose data slot is still empty, as happens for events before setIdentifierData's
        // runnable has run, are ignored.
        final Identifier vIdentifier = (Identifier)pControl.getData();
        if (vIdentifier == null) {
            return;
        }
        // An identifier whose name maps to no InputField is ignored.
        final InputField vInputField = InputField.getInputFieldFromKey(vIdentifier.getName());

        if (vInputField != null) {
            String vText;

            // Only Text and Combo sources are recorded; any other source leaves the edit
            // unrecorded.
            if (pControl instanceof Text) {
                final Text vControlText = (Text)pControl;
                vText = vControlText.getText();
            } else {
                if (pControl instanceof Combo) {
                    final Combo vCombo = (Combo)pControl;
                    vText = vCombo.getText();
                } else {
                    return;
                }
            }

            // The TAC check looks at length only. Exactly 8 characters restores the normal
            // background (the dark-mode colour from GuiUtil, or white). Anything else, empty
            // included, turns the field red and records ZEROED_TAC. For example, typing 1234
            // records 00000000 while the field still shows 1234.
            if (InputField.TAC.equals(vInputField)) {
                if ((vText != null) && (vText.length() == 8)) {
                    if (GuiUtil.isDarkMode()) {
                        pControl.setBackground(new Color(Display.getCurrent(),
                                GuiUtil.getDarkBackground()));
                    } else {
                        pControl.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
                    }
                } else {
                    vText = ZEROED_TAC;
                    pControl.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
                }
            }

            // A fresh Identifier is stored under the field's default id, replacing any earlier
            // edit of that field. It is also put back into the widget's data, so the next event
            // builds on it.
            final Identifier vModifiedIdentifier = new Identifier(vIdentifier.getName(), vText);

            aModifiedIdentifierData.put(vInputField.getDefaultId(), vModifiedIdentifier);
            pControl.setData(vModifiedIdentifier);

            // recalculate changed field
            if (isRecalculating() && !vInputField.isCalculated()) {
                updateFields(aModifyIdentifierListener.recalculateIdentifiers(getIdentifierData(true)));
            }
        }
    }

    /**
     * Handle a changed TAC by repopulating the TAC dependent comboboxes.
     */
    private void handleNewTac() {
        // Both combos are rebuilt from scratch, so their data and displayed selection return to
        // the baseline in aExistingIdentifierData. A recorded edit for them stays in
        // aModifiedIdentifierData.
        populateHwSetup();
        populateHwCustomization();
    }

    /**
     * Constructs and initializes the tool tips used in the view.
     */
    private void initToolTips() {
        // APPSW_ID reuses the CDF_ID format text. SECURITYSTATE, KEYSTORE and HWVARIANTID get no
        // entry here.
        aToolTips.put(InputField.CDF_ID, new String[] { IdentifierComposite.CDF_ID_FORMAT });
        aToolTips.put(InputField.CDF_VER, new String[] { IdentifierComposite.CDF_VER_FORMAT });
        aToolTips.put(InputField.APPSW_ID, new String[] { IdentifierComposite.CDF_ID_FORMAT });
        aToolTips.put(InputField.APPSW_VERSION, new String[] { IdentifierComposite.APP_SW_VER_FORMAT });
        aToolTips.put(InputField.DRMKEY, new String[] { IdentifierComposite.ONE_TO_FIVEHUNDRED_FORMAT });
        aToolTips.put(InputField.HWCUSTOMIZATION, new String[] { IdentifierComposite.HW_CUSTOMIZATION_FORMAT });
        aToolTips.put(InputField.HWID, new String[] { IdentifierComposite.HW_ID_FORMAT });
        aToolTips.put(InputField.SECSTATETYPE, new String[] { IdentifierComposite.HW_SEC_STATE_TYPE_FORMAT });
        aToolTips.put(InputField.HWSETUPKEY, new String[] { IdentifierComposite.HW_SETUP_FORMAT });
        aToolTips.put(InputField.MODEL, new String[] { IdentifierComposite.MODEL_TOOLTIP });
        aToolTips.put(InputField.MODEL_ID, new String[] { IdentifierComposite.ZERO_TO_FIFTY_FORMAT });
        aToolTips.put(InputField.PRODUCT_OBJECT_ID, new String[] { IdentifierComposite.ZERO_TO_FIFTY_FORMAT });
        aToolTips.put(InputField.SW_AID, new String[] { IdentifierComposite.AID_FORMAT });
        aToolTips.put(InputField.TAC, new String[] { IdentifierComposite.TAC_FORMAT });
        aToolTips.put(InputField.ROOTED, new String[] { IdentifierComposite.ROOTED });
        aToolTips.put(InputField.HAS_EVER_BEEN_UNLOCKED, new String[] { IdentifierComposite.HAS_EVER_BEEN_UNLOCKED });
        aToolTips.put(InputField.ROLLBACK_COUNTER_VBMETA, new String[] { IdentifierComposite.UNIX_TIME_STAMP });
        aToolTips.put(InputField.SPC, new String[] { IdentifierComposite.SPC_FORMAT });
        aToolTips.put(InputField.ANDROID_VERSION, new String[] { IdentifierComposite.ANDROID_VERSION_FORMAT });
        aToolTips.put(InputField.SWCERTIFICATETYPE, new String[] { IdentifierComposite.SW_CERTIFICATE_TYPE });
    }

    /**
     * Sets each tool tip to the corresponding component.
     */
    private void setToolTipsOnComponents() {
        // Runs after doLayout and initToolTips, because it pairs each widget in the maps with its
        // tooltip lines.
        for (final Entry<InputField, Text> vEntry : aInputTextFields.entrySet()) {
            final Text vText = vEntry.getValue();
            new MultiLineToolTip(vText, aToolTips.get(vEntry.getKey()));
        }

        for (final Entry<InputField, Combo> vEntry : aInputComboBoxes.entrySet()) {
            final Combo vCombo = vEntry.getValue();
            new MultiLineToolTip(vCombo, aToolTips.get(vEntry.getKey()));
        }
    }

    /**
     * Get the identifier matching the input field
     *
     * @param pInputField the input field to get identifier for.
     * @param pIdentifierList the list of identifies to search in
     * @return the identifier or null if none found.
     */
    private static Identifier getIdentifier(final InputField pInputField, final List<Identifier> pIdentifierList) {
        // Linear scan that compares fields through InputField.getInputFieldFromKey rather than raw
        // names; the first match wins and null means none.
        Identifier vIdentifier = null;
        for (final Identifier vTempIdentifier : pIdentifierList) {
            final InputField vInputField = InputField.getInputFieldFromKey(vTempIdentifier.getName());
            if ((vInputField != null) && vInputField.equals(pInputField)) {
                vIdentifier = vTempIdentifier;
                break;
            }
        }
        return vIdentifier;
    }

    /**
     * Searches the list of existing identifier for a certain identifier.
     *
     * @param pIdentifier the name of the identifier to search for
     * @return the value belonging to the identifier
     */
    private String
            getIdentifierValue(final InputField pIdentifier) {
        // Same lookup as getIdentifier, but always against the baseline list and returning the
        // value. Edits in aModifiedIdentifierData are not consulted, so the populate methods
        // select baseline values only.
        for (final Identifier vTempIdentifier : aExistingIdentifierData) {
            final InputField vInputField = InputField.getInputFieldFromKey(vTempIdentifier.getName());
            if ((vInputField != null) && vInputField.equals(pIdentifier)) {
                return vTempIdentifier.getValue();
            }
        }
        return null;
    }

    /**
     * Fill all fields with the correct identifiers. If not present, fill with
     * empty fields.
     *
     * @param pIdentifierData the identifiers used to fill in data to the view
     */
    public final void setIdentifierData(final List<Identifier> pIdentifierData) {
        // The list is stored as given. Removals made later by getIdentifierData(true) therefore
        // change the caller's list as well.
        aExistingIdentifierData = pIdentifierData;
        // Clearing here makes hasChanges false at once, while the widgets keep showing old values
        // until the queued runnable runs.
        aModifiedIdentifierData.clear();

        // Deferred so it can be called from the constructor before doLayout has created the
        // widgets; asyncExec also runs it on the UI thread.
        getDisplay().asyncExec(() -> {
            for (final Entry<InputField, Text> vEntry : aInputTextFields.entrySet()) {
                final InputField vKey = vEntry.getKey();
                final Text vValue = vEntry.getValue();
                // The shared modify listener is detached while the text is set, so loading values
                // isn't recorded as an edit.
                vValue.removeModifyListener(getModifyListener());
                setTextFieldText(vValue, getIdentifierValue(vKey));
                vValue.addModifyListener(getModifyListener());
                final Identifier vIdentifier = getIdentifier(vKey, aExistingIdentifierData);
                // A field with no identifier gets an empty one under its default id, so a later
                // edit still has a name to record under.
                vValue.setData(vIdentifier != null ? vIdentifier : new Identifier(vKey.getDefaultId(), ""));
            }
            populateSecurityStateType();
            populateSoftwareCertificateTypes();
            populateHwSetup();
            populateHwCustomization();
            // This first enables every combo; setRecalculating then disables the derived widgets
            // again if the box is checked. Swapping the two calls would leave them enabled during
            // recalculation.
            setComponentsEditable(true);
            setRecalculating(aRecalculateButton.getSelection());
        });
    }

    /**
     * All four populate methods follow the same steps. The combo's data becomes the baseline
     * identifier or an NA placeholder, the items are NA followed by the known keys, and the
     * baseline value picks the item. Item indexes are one above list indexes because NA sits at 0:
     * with two keys and a baseline equal to the second, index 2 is selected.
     */
    private void populateSecurityStateType() {
        final List<String> vHwSecuirtyStates = new ArrayList<>();
        final List<SecurityStateType> vHwSecurityStateTypes = SecurityStateType.getSecurityStateTypes();
        for (final SecurityStateType vSecurityStateType : vHwSecurityStateTypes) {
            vHwSecuirtyStates.add(vSecurityStateType.getKey().getValue());
        }

        final Combo vHwSecurityStateTypeCombo = aInputComboBoxes.get(InputField.SECSTATETYPE);
        Identifier vIdentifier = getIdentifier(InputField.SECSTATETYPE, aExistingIdentifierData);
        if (vIdentifier == null) {
            vIdentifier = new Identifier(InputField.SECSTATETYPE.getDefaultId(), NA);
        }
        vHwSecurityStateTypeCombo.setData(vIdentifier);

        vHwSecurityStateTypeCombo.removeAll();
        vHwSecurityStateTypeCombo.add(NA);
        for (final String vTempProfile : vHwSecuirtyStates) {
            vHwSecurityStateTypeCombo.add(vTempProfile);
        }

        final String vvHwSecurityStateType = getIdentifierValue(InputField.SECSTATETYPE);
        // NA is selected before searching, so a missing value, or one not among the keys, shows as
        // NA.
        vHwSecurityStateTypeCombo.select(0);
        if (vvHwSecurityStateType == null) {
            return;
        }
        for (final String vValue : vHwSecuirtyStates) {
            if (vValue.equals(vvHwSecurityStateType)) {
                vHwSecurityStateTypeCombo.select(vHwSecuirtyStates.indexOf(vValue) + 1);
            }
        }
    }

    /**
     * The keys come from every SoftwareCertificateType constant, in declaration order.
     */
    private void populateSoftwareCertificateTypes() {
        List<String> vSoftwareCertificateTypes = new ArrayList<>();
        Identifier vIdentifier = getIdentifier(InputField.SWCERTIFICATETYPE, aExistingIdentifierData);
        for (SoftwareCertificateType vType : SoftwareCertificateType.values()) {
            vSoftwareCertificateTypes.add(vType.getKey());
        }

        Combo vSoftwareCertificateTypeCombo = aInputComboBoxes.get(InputField.SWCERTIFICATETYPE);
        if (vIdentifier == null) {
            vIdentifier = new Identifier(InputField.SWCERTIFICATETYPE.getDefaultId(), NA);
        }
        vSoftwareCertificateTypeCombo.setData(vIdentifier);

        vSoftwareCertificateTypeCombo.removeAll();
        vSoftwareCertificateTypeCombo.add(NA);
        for (String vTempProfile : vSoftwareCertificateTypes) {
            vSoftwareCertificateTypeCombo.add(vTempProfile);
        }

        String vSoftwareCertificateTypeKey = getIdentifierValue(InputField.SWCERTIFICATETYPE);
        vSoftwareCertificateTypeCombo.select(0);
        if (vSoftwareCertificateTypeKey == null) {
            return;
        }
        for (String vValue : vSoftwareCertificateTypes) {
            if (vValue.equals(vSoftwareCertificateTypeKey)) {
                vSoftwareCertificateTypeCombo.select(vSoftwareCertificateTypes.indexOf(vValue) + 1);
            }
        }
    }

    /**
     * Update list of available HW setups.
     */
    private void populateHwSetup() {
        // A new HWSetupProvider is created on each call, and every setup it returns is listed; the
        // TAC text is not read here.
        final HWSetupProvider vHwSetupProvider = new HWSetupProvider();
        final List<String> vHwSetups = new ArrayList<>();
        for (final HwSetup vHwSetup : vHwSetupProvider.getAllHWSetups()) {
            vHwSetups.add(vHwSetup.getKey().getValue());
        }

        final Combo vHwSetupCombo = aInputComboBoxes.get(InputField.HWSETUPKEY);
        Identifier vIdentifier = getIdentifier(InputField.HWSETUPKEY, aExistingIdentifierData);
        if (vIdentifier == null) {
            vIdentifier = new Identifier(InputField.HWSETUPKEY.getDefaultId(), NA);
        }
        vHwSetupCombo.setData(vIdentifier);

        vHwSetupCombo.removeAll();
        vHwSetupCombo.add(NA);
        for (final String vTempProfile : vHwSetups) {
            vHwSetupCombo.add(vTempProfile);
        }

        final String vHwSetup = getIdentifierValue(InputField.HWSETUPKEY);
        vHwSetupCombo.select(0);
        if (vHwSetup == null) {
            return;
        }
        for (final String vValue : vHwSetups) {
            if (vValue.equals(vHwSetup)) {
                vHwSetupCombo.select(vHwSetups.indexOf(vValue) + 1);
            }
        }
    }

    /**
     * Based on the TAC text field value, find all possible HW customizations.
     */
    private void populateHwCustomization() {
        // Reads the TAC as shown in the field, not the ZEROED_TAC recorded for an invalid entry.
        // An empty field yields only the NA item; a non-empty one lists every customization the
        // factory returns for that key.
        final List<String> vHwCustomizationsList = new ArrayList<>();
        final String vTAC = aInputTextFields.get(InputField.TAC).getText();
        if (StringUtility.isNonEmpty(vTAC)) {
            final HWCustomizations vHwCustomizations = HWCustomizationsFactory
                    .createHWCustomizationsForTAC(new KeyString(vTAC));

            vHwCustomizations.all().stream()
                    .forEach(customization -> vHwCustomizationsList
                            .add(customization.getKey().getValue()));
        }

        final Combo vHwCustomizationCombo = aInputComboBoxes.get(InputField.HWCUSTOMIZATION);
        Identifier vIdentifier = getIdentifier(InputField.HWCUSTOMIZATION, aExistingIdentifierData);
        if (vIdentifier == null) {
            vIdentifier = new Identifier(InputField.HWCUSTOMIZATION.getDefaultId(), NA);
        }
        vHwCustomizationCombo.setData(vIdentifier);

        vHwCustomizationCombo.removeAll();
        vHwCustomizationCombo.add(NA);
        for (final String vTempProfile : vHwCustomizationsList) {
            vHwCustomizationCombo.add(vTempProfile);
        }

        final String vHwCustomization = getIdentifierValue(InputField.HWCUSTOMIZATION);
        vHwCustomizationCombo.select(0);
        if (vHwCustomization == null) {
            return;
        }
        for (final String vValue : vHwCustomizationsList) {
            if (vValue.equals(vHwCustomization)) {
                vHwCustomizationCombo.select(vHwCustomizationsList.indexOf(vValue) + 1);
            }
        }
    }

    /**
     * Activates all components.
     *
     * @param pEditable true if the components should be editable, false otherwise
     */
    public void setComponentsEditable(final boolean pEditable) {
        // Text fields stay enabled and only become read-only, while combos are disabled, because
        // SWT's Combo has no setEditable. Passing true also re-enables derived combos that
        // enableFields had disabled.
        for (final Text vTextField : aInputTextFields.values()) {
            vTextField.setEditable(pEditable);
        }
        for (final Combo vCombo : aInputComboBoxes.values()) {
            vCombo.setEnabled(pEditable);
        }
    }

    /**
     * Sets the specified text on the specified GUI component.
     *
     * @param pTextField the GUI component
     * @param pText the text to set
     */
    private static void setTextFieldText(final Text pTextField, final String pText) {
        // Null becomes empty, because SWT's Text.setText rejects null.
        if (pTextField != null) {
            pTextField.setText(pText != null ? pText : "");
        }
    }

    /**
     * Returns the identfiers belonging to the current values of the components.
     *
     * @return the current identifier value
     */
    public IdentifierCollection getIdentifierData() {
        // Keeps the derived identifiers and leaves the baseline list untouched, returning the
        // baseline with recorded edits overlaid.
        return getIdentifierData(false);
    }

    /**
     * With pRemoveCalculated true, the three derived text identifiers and four combo identifiers
     * are first removed from the baseline list, and their widgets are refreshed. The widgets then
     * show empty or NA until a recalculation fills them.
     */
    private IdentifierCollection getIdentifierData(final boolean pRemoveCalculated) {
        if (pRemoveCalculated) {
            // Remove calculated fields from existing data to enable a full recalucation without conflicting data.
            IdentifierComposite.removeIdentifier(aExistingIdentifierData, InputField.MODEL_ID);
            // Refreshing right after each removal clears the field, since updateTextField now
            // finds nothing; the widget keeps its previous data identifier.
            updateTextField(InputField.MODEL_ID);
            IdentifierComposite.removeIdentifier(aExistingIdentifierData, InputField.PRODUCT_OBJECT_ID);
            updateTextField(InputField.PRODUCT_OBJECT_ID);
            IdentifierComposite.removeIdentifier(aExistingIdentifierData, InputField.HWVARIANTID);
            updateTextField(InputField.HWVARIANTID);

            IdentifierComposite.removeIdentifier(aExistingIdentifierData, InputField.SECSTATETYPE);
            // updateCombobox now finds no identifier and falls back to NA, and the combo keeps its
            // previous data identifier.
            updateCombobox(InputField.SECSTATETYPE);
            IdentifierComposite.removeIdentifier(aExistingIdentifierData, InputField.HWCUSTOMIZATION);
            updateCombobox(InputField.HWCUSTOMIZATION);
            IdentifierComposite.removeIdentifier(aExistingIdentifierData, InputField.HWSETUPKEY);
            updateCombobox(InputField.HWSETUPKEY);
            IdentifierComposite.removeIdentifier(aExistingIdentifierData, InputField.SWCERTIFICATETYPE);
            updateCombobox(InputField.SWCERTIFICATETYPE);
        }

        // To merge, the baseline is copied. For each recorded edit, one entry per name of its
        // field is removed, and unless the value is NA the edited value is added under each of
        // those names. For example, baseline MODEL=a plus edit MODEL=b gives MODEL=b, while an
        // edit to No value only removes.
        if (hasChanges()) {
            final List<Identifier> vIdentifierList = new ArrayList<>();
            vIdentifierList.addAll(aExistingIdentifierData);

            // Remove modified identifiers
            for (final Identifier vIdentifier : aModifiedIdentifierData.values()) {
                IdentifierComposite.removeIdentifier(vIdentifierList, vIdentifier);
                // real data, not NA
                if (!vIdentifier.getValue().equals(IdentifierComposite.NA)) {
                    final InputField vInputField = InputField.getInputFieldFromKey(vIdentifier.getName());
                    for (final String vName : vInputField.getNames()) {
                        vIdentifierList.add(new Identifier(vName, vIdentifier.getValue()));
                    }
                }
            }
            // The merged copy goes to createFilteredCollection; the merge itself never changes the
            // baseline list.
            return IdentifierCollection.createFilteredCollection(vIdentifierList);
        } else {
            return IdentifierCollection.createFilteredCollection(aExistingIdentifierData);
        }
    }

    /**
     * Remove the identifier matching the input field.
     *
     * @param pList the list to remove identifier in
     * @param pInputField the input field to remove identifier for.
     */
    private static void
            removeIdentifier(final List<Identifier> pList, final InputField pInputField) {

        // Finds the first entry that maps to the field, then removes through the other overload. A
        // field present under several names thus loses one entry per name.
        final Identifier vIdentifier = IdentifierComposite.getIdentifier(pInputField, pList);
        if (vIdentifier != null) {
            IdentifierComposite.removeIdentifier(pList, vIdentifier);
        }
    }

    /**
     * Removes, for each name of the identifier's input field, the first identifier
     * with that name from the list.
     *
     * @param pList the list to remove modified identifier in.
     * @param pIdentifier the modified identifier
     */
    private static void
            removeIdentifier(final List<Identifier> pList, final Identifier pIdentifier) {
        final InputField vInputField = InputField.getInputFieldFromKey(pIdentifier.getName());
        for (final String vName : vInputField.getNames()) {
            for (final Identifier vIdentifier : pList) {
                if (vIdentifier.getName().equals(vName)) {
                    // Leaving the loop right after the removal avoids advancing an iterator over a
                    // modified list, which would throw ConcurrentModificationException. It also
                    // limits removal to the first entry per name, so duplicates remain.
                    pList.remove(vIdentifier);
                    break;
                }
            }
        }
    }

    /**
     * Put focus on the first text field.
     */
    public void setInitialFocus() {
        // EnumMap keys come in InputField declaration order. The field focused is therefore the
        // text field whose constant is declared first, which need not be the TAC field at the top
        // of the form.
        if (aInputTextFields.size() > 0) {
            final InputField vInputField = aInputTextFields.keySet().iterator().next();
            aInputTextFields.get(vInputField).setFocus();
        }
    }

    /**
     * Returns if the any identifiers has been modified since the identifiers was
     * set.
     *
     * @return true if any differences exists, false otherwise
     */
    public boolean hasChanges() {
        // Counts recorded fields, not real differences: an edit back to the original value, or a
        // plain focus loss, still counts.
        return !aModifiedIdentifierData.isEmpty();
    }

    /**
     * Update the calculated fields with the values from the given collection.
     *
     * @param pIdentifierCollection the identifiers used to update GUI with
     */
    public void updateFields(final IdentifierCollection pIdentifierCollection) {
        // A null collection keeps the current baseline, and the widgets are still refreshed from
        // it.
        if (pIdentifierCollection != null) {
            aExistingIdentifierData = pIdentifierCollection.getAllIdentifiers();
        }
        // identifiers might have been changed. Update tac dependent comboboxes.
        handleNewTac();

        // Only the derived widgets are refreshed; the user-entered text fields keep what they
        // show.
        updateTextField(InputField.MODEL_ID);
        updateTextField(InputField.PRODUCT_OBJECT_ID);
        updateTextField(InputField.HWVARIANTID);
        updateCombobox(InputField.SECSTATETYPE);
        updateCombobox(InputField.HWCUSTOMIZATION);
        updateCombobox(InputField.HWSETUPKEY);
        updateCombobox(InputField.SWCERTIFICATETYPE);
    }

    private void updateTextField(final InputField pInputField) {
        // Looks the value up by the field's default id through IdentifierUtil. A missing
        // identifier clears the text but keeps the widget's previous data, so a later edit is
        // recorded under the same name.
        final Identifier vIdentifier = IdentifierUtil.getValue(pInputField.getDefaultId(), aExistingIdentifierData);
        final Text vText = aInputTextFields.get(pInputField);
        if (vText != null) {
            final String vString = vIdentifier != null ? vIdentifier.getValue() : "";
            // Detaching the shared listener keeps this programmatic text from being recorded as an
            // edit in aModifiedIdentifierData.
            vText.removeModifyListener(getModifyListener());
            vText.setText(vString);
            vText.addModifyListener(getModifyListener());
            if (vIdentifier != null) {
                vText.setData(vIdentifier);
            }
            // update() paints pending changes at once instead of waiting for the event loop.
            vText.update();
        }
    }

    private void updateCombobox(final InputField pInputField) {
        final Identifier vIdentifier = IdentifierUtil.getValue(pInputField.getDefaultId(), aExistingIdentifierData);
        final Combo vCombo = aInputComboBoxes.get(pInputField);
        if (vCombo != null) {
            final String vString = vIdentifier != null ? vIdentifier.getValue() : IdentifierComposite.NA;
            // On a read-only Combo, setText selects the matching item and changes nothing if no
            // item matches. A value missing from the list therefore leaves the selection
            // handleNewTac made. SWT sends no Selection event for programmatic changes, so the
            // selection listener needn't be detached.
            vCombo.setText(vString);
            if (vIdentifier != null) {
                vCombo.setData(vIdentifier);
            }
            vCombo.update();
        }
    }
}
