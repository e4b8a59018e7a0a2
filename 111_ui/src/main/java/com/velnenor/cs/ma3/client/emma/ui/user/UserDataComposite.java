package com.velnenor.cs.ma3.client.emma.ui.user;

import com.sonyericsson.cs.ma3.common.logic.UserInformationValidator;
import com.velnenor.cs.ma.fc.core.user.Country;
import com.velnenor.cs.ma.fc.core.user.EmailAddress;
import com.velnenor.cs.ma.fc.core.user.Password;
import com.velnenor.cs.ma.fc.core.user.UserName;
import com.velnenor.cs.ma.fc.core.user.UserRegistrationData;
import com.velnenor.cs.ma.fc.core.user.UserType;
import com.velnenor.cs.ma.fc.core.user.ZipCode;
import com.velnenor.cs.ma3.client.emma.ui.image.EmmaImages;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.util.MultiLineToolTip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Composite containing all the input fields of the user data form.
 */
public class UserDataComposite extends Composite {

    private static final int FIRST_NAME = 1;
    private static final int LAST_NAME = 2;
    private static final int USER_NAME = 3;
    private static final int PASSWORD = 4;
    private static final int CONFIRM_PASSWORD = 5;
    private static final int E_MAIL = 6;
    private static final int OFFICE_PHONE = 7;
    private static final int MOBILE_PHONE = 8;
    private static final int COMPANY = 10;
    private static final int STREET = 11;
    private static final int ZIP_CODE = 12;
    private static final int CITY = 13;
    private static final int COUNTRY = 14;
    private static final int STATE = 15;
    private static final int DESCRIPTION = 16;

    private final Map<Integer, Text> aInputTextFields;
    private final Map<Integer, Combo> aInputComboBoxes;
    private final Map<Integer, Label> aImageLabels;
    private final List<UserDataValidationListener> aValidityListeners;
    private Country[] aCountries;
    private final Map<Integer, String[]> aToolTips;

    private final Image aOkImage;
    private final Image aNotOkImage;

    private UserRegistrationData aOldData;

    private final UserInformationValidator aValidator;
    private boolean aDataIsValid;

    private final boolean aUsernameEditable;
    private final boolean aIsGuestUser;

    private UserType aUserType;

    /**
     * Creating the contents of form for user data
     */
    public UserDataComposite(Composite pParentComposite, boolean pEditableUsername, boolean isRegisteredAccount) {
        super(pParentComposite, SWT.NONE);

        aUsernameEditable = pEditableUsername;
        aIsGuestUser = !isRegisteredAccount;

        aInputTextFields = new HashMap<Integer, Text>();
        aInputComboBoxes = new HashMap<Integer, Combo>();
        aImageLabels = new HashMap<Integer, Label>();
        aOkImage = EmmaImages.getImage("images/16x16-checked.png"); //$NON-NLS-1$
        aNotOkImage = EmmaImages.getImage("images/16x16-not-checked.png"); //$NON-NLS-1$
        aValidityListeners = new ArrayList<UserDataValidationListener>();
        aValidator = new UserInformationValidator();
        aDataIsValid = false;

        aToolTips = new HashMap<Integer, String[]>();
        // Tooltips must exist before the layout is built, because addImageLabel reads them while
        // creating each status label.
        initToolTips();
        // Builds the maps of text fields, combos and labels that every later step reads by index;
        // the steps below fail with a null field if they run before this.
        doGridLayout(aUsernameEditable);
        // Uses the finished maps, so it must come after the layout.
        setToolTipsOnComponents();

        // Set echo character for password fields
        aInputTextFields.get(PASSWORD).setEchoChar('*');
        aInputTextFields.get(CONFIRM_PASSWORD).setEchoChar('*');

        setTabOrder();

        // Validation runs once before the listeners are added, so the status images show the empty
        // form's state. aDataIsValid starts false, so listeners hear only when the form later
        // becomes valid.
        validateInput();
        // Listeners are added last, so the setup code above does not trigger validation again.
        addListenersToAllComponents();
    }

    /**
     * The form has seven columns per row: label, field and status image, a gap column, then label,
     * field and status image. Every row must fill all seven cells or the following widgets move
     * into the wrong column.
     */
    private void doGridLayout(boolean pEditableUsername) {
        GridLayout layout = new GridLayout();
        layout.numColumns = 7;
        setLayout(layout);

        // Row 1
        addAnonymousLabel(EmmaUIMessages.UserDataComposite_Firstname);

        aInputTextFields.put(FIRST_NAME, new Text(this, SWT.BORDER));
        addImageLabel(aOkImage, aImageLabels, FIRST_NAME);

        // Gap
        Label dummy = new Label(this, SWT.NONE);
        GridData gd = new GridData();
        gd.widthHint = 40;
        dummy.setLayoutData(gd);

        addAnonymousLabel(EmmaUIMessages.UserDataComposite_OfficePhone);
        aInputTextFields.put(OFFICE_PHONE, new Text(this, SWT.BORDER));
        // Fills the status image cell so the row keeps seven cells.
        addAnonymousLabel(""); // no image needed here //$NON-NLS-1$
        // Row 1 - end

        // Row 2
        addAnonymousLabel(EmmaUIMessages.UserDataComposite_LastName);

        aInputTextFields.put(LAST_NAME, new Text(this, SWT.BORDER));
        addImageLabel(aOkImage, aImageLabels, LAST_NAME);
        // Fills the gap column of this row.
        addAnonymousLabel(""); // gap //$NON-NLS-1$

        addAnonymousLabel(EmmaUIMessages.UserDataComposite_MobilePhone);
        aInputTextFields.put(MOBILE_PHONE, new Text(this, SWT.BORDER));
        // no image needed here
        addAnonymousLabel(""); //$NON-NLS-1$
        // Row 2 - end

        // Row 3
        addAnonymousLabel(EmmaUIMessages.UserDataComposite_UserName);

        aInputTextFields.put(USER_NAME, new Text(this, SWT.BORDER));
        // Disabled, not only read-only, when the user name may not be edited;
        // setComponentsEditable also keeps it read-only.
        aInputTextFields.get(USER_NAME).setEnabled(pEditableUsername);
        addImageLabel(aOkImage, aImageLabels, USER_NAME);

        addAnonymousLabel(""); //$NON-NLS-1$

        addAnonymousLabel(EmmaUIMessages.UserDataComposite_Street);
        aInputTextFields.put(STREET, new Text(this, SWT.BORDER));
        addImageLabel(aOkImage, aImageLabels, STREET);
        // Row 3 - end

        // Row 4
        addAnonymousLabel(EmmaUIMessages.UserDataComposite_Password);

        aInputTextFields.put(PASSWORD, new Text(this, SWT.BORDER));
        addImageLabel(aOkImage, aImageLabels, PASSWORD);
        // gap
        addAnonymousLabel(""); //$NON-NLS-1$

        addAnonymousLabel(EmmaUIMessages.UserDataComposite_ZipCode);
        aInputTextFields.put(ZIP_CODE, new Text(this, SWT.BORDER));
        addImageLabel(aOkImage, aImageLabels, ZIP_CODE);
        // Row 4 - end

        // Row 5
        addAnonymousLabel(EmmaUIMessages.UserDataComposite_ConfirmPassword);

        aInputTextFields.put(CONFIRM_PASSWORD, new Text(this, SWT.BORDER));
        addImageLabel(aOkImage, aImageLabels, CONFIRM_PASSWORD);

        // gap
        addAnonymousLabel(""); //$NON-NLS-1$

        addAnonymousLabel(EmmaUIMessages.UserDataComposite_City);
        aInputTextFields.put(CITY, new Text(this, SWT.BORDER));
        addImageLabel(aOkImage, aImageLabels, CITY);
        // Row 5 - end

        // Row 6
        addAnonymousLabel(EmmaUIMessages.UserDataComposite_Email);

        aInputTextFields.put(E_MAIL, new Text(this, SWT.BORDER));
        addImageLabel(aOkImage, aImageLabels, E_MAIL);
        // gap
        addAnonymousLabel(""); //$NON-NLS-1$

        addAnonymousLabel(EmmaUIMessages.UserDataComposite_Country);
        aInputComboBoxes.put(COUNTRY, new Combo(this, SWT.READ_ONLY));
        addImageLabel(aOkImage, aImageLabels, COUNTRY);
        // Row 6 - end

        // Row 7
        addAnonymousLabel(EmmaUIMessages.UserDataComposite_Company);

        aInputTextFields.put(COMPANY, new Text(this, SWT.BORDER));
        addImageLabel(aOkImage, aImageLabels, COMPANY);
        // gap
        addAnonymousLabel(""); //$NON-NLS-1$

        addAnonymousLabel(EmmaUIMessages.UserDataComposite_State);
        aInputComboBoxes.put(STATE, new Combo(this, SWT.NONE));
        // Disabled until a country with states is selected.
        aInputComboBoxes.get(STATE).setEnabled(false);
        // no image needed here
        addAnonymousLabel(""); //$NON-NLS-1$
        // This runs before the description field exists, so that field keeps its own wider layout
        // data set below.
        setLayoutDataOnFields();
        // Row 7 - end

        // Row 8
        addAnonymousLabel(EmmaUIMessages.UserDataComposite_UserDescription);

        aInputTextFields.put(DESCRIPTION, new Text(this, SWT.BORDER));
        gd = new GridData();
        gd.horizontalAlignment = SWT.FILL;
        gd.grabExcessHorizontalSpace = true;
        // Spans the six columns after its label, so the description fills the rest of the row.
        gd.horizontalSpan = 6;
        aInputTextFields.get(DESCRIPTION).setLayoutData(gd);
        // Row 8 - end
    }

    private void addAnonymousLabel(String pText) {
        new Label(this, SWT.NONE).setText(pText);
    }

    private void setLayoutDataOnFields() {
        for (Text box : aInputTextFields.values()) {
            GridData gd = new GridData();
            gd.horizontalAlignment = SWT.FILL;
            gd.grabExcessHorizontalSpace = true;
            // Preferred width in pixels; the field still grows with the window because of
            // grabExcessHorizontalSpace.
            gd.widthHint = 125;
            box.setLayoutData(gd);
        }
        for (Combo box : aInputComboBoxes.values()) {
            GridData gd = new GridData();
            gd.horizontalAlignment = SWT.FILL;
            gd.grabExcessHorizontalSpace = true;
            box.setLayoutData(gd);
        }
    }

    /**
     * Adds a status image label carrying the tooltip of the given field.
     * @param anICon image to use
     * @param anImageLabels to get the label added to
     * @param anIndex to get the label in
     */
    private void addImageLabel(Image anICon, Map<Integer, Label> anImageLabels, Integer anIndex) {
        Label lLabel = new Label(this, SWT.NONE);
        lLabel.setImage(anICon);
        anImageLabels.put(anIndex, lLabel);
        // The status label gets the same tooltip as its field, so hovering over the image explains
        // the rule.
        new MultiLineToolTip(lLabel, aToolTips.get(anIndex));
    }

    /**
     * Sets the list of countries and fills the country combo asynchronously on the display thread.
     * @param pCountryList the countries to offer
     */
    public void setCountries(List<Country> pCountryList) {
        aCountries = pCountryList.toArray(new Country[] {});
        // Only the array is replaced at once; the combo is filled later on the display thread.
        // Each call adds another "select one" entry and another copy of the names, because the
        // combo is never emptied first.
        getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                // The state combo is disabled until a country that has states is chosen.
                aInputComboBoxes.get(STATE).setEnabled(false);
                Combo lCountryCombo = aInputComboBoxes.get(COUNTRY);
                lCountryCombo.add(EmmaUIMessages.UserDataComposite_SelectOne);
                for (Country lCountry : aCountries) {
                    lCountryCombo.add(lCountry.getName());
                }
                // Index 0 is the "select one" entry, so the country counts as invalid until the
                // user picks one.
                lCountryCombo.select(0);
            }
        });
    }

    private void setTabOrder() {
        // The length must match the number of entries below; an unfilled slot would be null. The
        // order runs down the left column, then down the right one.
        Control[] lTabList = new Control[15];
        lTabList[0] = aInputTextFields.get(FIRST_NAME);
        lTabList[1] = aInputTextFields.get(LAST_NAME);
        lTabList[2] = aInputTextFields.get(USER_NAME);
        lTabList[3] = aInputTextFields.get(PASSWORD);
        lTabList[4] = aInputTextFields.get(CONFIRM_PASSWORD);
        lTabList[5] = aInputTextFields.get(E_MAIL);
        lTabList[6] = aInputTextFields.get(COMPANY);
        lTabList[7] = aInputTextFields.get(OFFICE_PHONE);
        lTabList[8] = aInputTextFields.get(MOBILE_PHONE);
        lTabList[9] = aInputTextFields.get(STREET);
        lTabList[10] = aInputTextFields.get(ZIP_CODE);
        lTabList[11] = aInputTextFields.get(CITY);
        lTabList[12] = aInputComboBoxes.get(COUNTRY);
        lTabList[13] = aInputComboBoxes.get(STATE);
        lTabList[14] = aInputTextFields.get(DESCRIPTION);
        setTabList(lTabList);
    }

    /**
     * At each field a listener is added so it can be checked if the field content is valid. Each
     * field gets the same listener. In addition to this to the country selection combo box a second
     * listener is added. Depending on the selected country the state combo is get updated, so the
     * state selection becomes available only when the country needs it
     */
    private void addListenersToAllComponents() {

        ModifyListener lModifyListener = new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent pModifyEvent) {
                validateInput();
            }
        };

        SelectionAdapter lSelectionAdapter = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent pSelectionEvent) {
                validateInput();
            }
        };

        FocusAdapter lFocusAdapter = new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent pFocusEvent) {
                validateInput();
            }
        };

        for (Text box : aInputTextFields.values()) {
            box.addModifyListener(lModifyListener);
            // Losing focus also validates, so the status images refresh even without a text
            // change.
            box.addFocusListener(lFocusAdapter);
        }

        for (Combo box : aInputComboBoxes.values()) {
            box.addSelectionListener(lSelectionAdapter);
            box.addFocusListener(lFocusAdapter);
        }

        SelectionAdapter lSelectCountryAdapter = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent pSelectionEvent) {
                handleSelectCountry();
            }
        };
        // This listener is added after the general one on the same combo, so it runs later and
        // calls validateInput again once the state combo has been rebuilt.
        aInputComboBoxes.get(COUNTRY).addSelectionListener(lSelectCountryAdapter);
    }

    /**
     * Validates all fields and notifies the listeners when the overall validity changes
     */
    private void validateInput() {
        boolean lTempValidState = validateEachField();

        // Listeners get a call only when the overall result flips between valid and invalid;
        // repeated results with the same value send nothing.
        if (lTempValidState) {
            if (!aDataIsValid) {
                aDataIsValid = true;

                notifyListeners(aDataIsValid);
            }
        } else {
            if (aDataIsValid) {
                aDataIsValid = false;

                notifyListeners(aDataIsValid);
            }
        }
    }

    /**
     * The single fields are validated one by one and depending on the result images are updated.
     * Also a boolean is returned to show if the input is correct
     * @return true if all fields are valid
     */
    private boolean validateEachField() {
        // The &= operator with a boolean does not skip the rest, so every field is checked and
        // every status image is updated even after a failure.
        boolean lIsValid = true;

        String lUserName = aInputTextFields.get(USER_NAME).getText();
        String lPassword = aInputTextFields.get(PASSWORD).getText();
        String lRepeatedPassword = aInputTextFields.get(CONFIRM_PASSWORD).getText();

        // The second argument selects the kind of check the validator applies to the field's text.
        lIsValid &= validateSingleTextField(FIRST_NAME, UserInformationValidator.FIELD_TEXT);
        lIsValid &= validateSingleTextField(LAST_NAME, UserInformationValidator.FIELD_TEXT);
        // checks if the username(user name) is filled with valid characters
        lIsValid &= validateSingleTextField(USER_NAME, UserInformationValidator.FIELD_USER_NAME);

        // The user name is passed along because the password rules also check it against the user
        // name.
        boolean lPwdValid = aValidator.isPasswordValid(lPassword, lUserName);
        aImageLabels.get(PASSWORD).setImage(lPwdValid ? aOkImage : aNotOkImage);
        lIsValid &= lPwdValid;

        // The confirmation is marked valid only when the password itself is valid and both texts
        // are equal, so a matching but invalid password still shows as not ok.
        boolean lIsRepeatedPwdValid = lPwdValid & (lPassword.equals(lRepeatedPassword));
        aImageLabels.get(CONFIRM_PASSWORD).setImage(lIsRepeatedPwdValid ? aOkImage : aNotOkImage);
        lIsValid &= lIsRepeatedPwdValid;

        // Validates the e-mail address
        boolean lIsEmailValid = EmailAddress.isValid(aInputTextFields.get(E_MAIL).getText());
        aImageLabels.get(E_MAIL).setImage(lIsEmailValid ? aOkImage : aNotOkImage);
        lIsValid &= lIsEmailValid;

        // validate the remaining text fields by their field type
        lIsValid &= validateSingleTextField(OFFICE_PHONE, UserInformationValidator.FIELD_PHONE);
        lIsValid &= validateSingleTextField(MOBILE_PHONE, UserInformationValidator.FIELD_PHONE);
        lIsValid &= validateSingleTextField(COMPANY, UserInformationValidator.FIELD_TEXT);
        lIsValid &= validateSingleTextField(STREET, UserInformationValidator.FIELD_TEXT);
        lIsValid &= validateSingleTextField(ZIP_CODE, UserInformationValidator.FIELD_ZIP_CODE);
        lIsValid &= validateSingleTextField(CITY, UserInformationValidator.FIELD_TEXT);
        lIsValid &= validateSingleTextField(DESCRIPTION,
                UserInformationValidator.FIELD_DESCRIPTION);
        // Validates that a country is selected
        lIsValid &= validateSingleComboBox(COUNTRY);

        // The state is checked only while the combo is enabled, which handleSelectCountry does
        // only for countries that have states.
        if (aInputComboBoxes.get(STATE).isEnabled()) {
            lIsValid &= validateSingleComboBox(STATE);
        }
        return lIsValid;
    }

    /**
     * Validates if the input fields content is considered as valid
     * @param pTextInputFieldIndex index of the input field to check
     * @param pFieldType index which type of field is checked
     * @return boolean false if not valid and true if valid
     */
    private boolean validateSingleTextField(int pTextInputFieldIndex, int pFieldType) {
        String lContent = aInputTextFields.get(pTextInputFieldIndex).getText();
        boolean lInputisValid = aValidator.isFieldValid(pFieldType, lContent);
        setStatusImage(pTextInputFieldIndex, lInputisValid);
        return lInputisValid;
    }

    /**
     * Validates that an item other than the first one is selected in the combobox
     * @param pComboBox index of the combobox to validate
     * @return true if an item after the first one is selected, otherwise false
     */
    private boolean validateSingleComboBox(int pComboBox) {
        // Index 0 is the "select one" entry and -1 means no selection; both count as invalid.
        boolean lInputisValid = aInputComboBoxes.get(pComboBox).getSelectionIndex() > 0;
        setStatusImage(pComboBox, lInputisValid);
        return lInputisValid;
    }

    /**
     * Sets the status image of the field with the given index, if it has one
     * @param pIndex index of the field
     * @param pStatus true if status ok, false if not ok
     */
    private void setStatusImage(int pIndex, boolean pStatus) {
        Label lLabel = aImageLabels.get(pIndex);
        // Fields without a status label, such as the phones, the description and the state, are
        // skipped here.
        if (lLabel != null) {
            lLabel.setImage(pStatus ? aOkImage : aNotOkImage);
        }
    }

    private void handleSelectCountry() {
        int lCountrySelection = aInputComboBoxes.get(COUNTRY).getSelectionIndex();
        Country lSelectedCountry = null;
        // Index 0 is the "select one" text and -1 means no selection, so both leave the country
        // null and the state combo is emptied and disabled below.
        if (lCountrySelection > 0) {
            // First item in list is text "Select one"
            lSelectedCountry = aCountries[lCountrySelection - 1];
        }
        Combo lStateCombo = aInputComboBoxes.get(STATE);
        // The state combo is rebuilt for every country choice, with "select one" at index 0, so an
        // earlier state never stays selected.
        if (lSelectedCountry != null && !lSelectedCountry.getStates().isEmpty()) {
            lStateCombo.removeAll();
            lStateCombo.add(EmmaUIMessages.UserDataComposite_SelectOne);
            for (com.velnenor.cs.ma.fc.core.user.State lState : (List<com.velnenor.cs.ma.fc.core.user.State>) (List) lSelectedCountry
                    .getStates()) {
                lStateCombo.add(lState.getName());
            }
            lStateCombo.select(0);
            lStateCombo.setEnabled(true);
        } else {
            // No states in list - cleanup and disable
            lStateCombo.removeAll();
            lStateCombo.setEnabled(false);
        }
        // The state combo may have been enabled or disabled here, which changes whether its
        // selection counts, so validation runs again.
        validateInput();
    }

    private void initToolTips() {
        aToolTips.put(FIRST_NAME, new String[] {
                EmmaUIMessages.UserDataComposite_1To50Chars });
        aToolTips.put(LAST_NAME, new String[] {
                EmmaUIMessages.UserDataComposite_1To50Chars });
        aToolTips.put(USER_NAME, new String[] {
                EmmaUIMessages.UserDataComposite_UserName5To10Chars,
                EmmaUIMessages.UserDataComposite_OnlyAZAnd09Allowed,
                EmmaUIMessages.UserDataComposite_UserNameCaseSensitive });
        aToolTips.put(PASSWORD, new String[] {
                EmmaUIMessages.UserDataComposite_PasswordLength,
                EmmaUIMessages.UserDataComposite_MustContainLetter,
                EmmaUIMessages.UserDataComposite_MustContainDigit,
                EmmaUIMessages.UserDataComposite_MustNotBeTheSameAsUserName,
                EmmaUIMessages.UserDataComposite_First3CharsCannotBeTheSame,
                EmmaUIMessages.UserDataComposite_MustNotReusePassword,
                EmmaUIMessages.UserDataComposite_PasswordCaseSensitive });
        aToolTips.put(CONFIRM_PASSWORD, new String[] {
                EmmaUIMessages.UserDataComposite_PasswordsDontMatch });
        aToolTips.put(E_MAIL, new String[] {
                EmmaUIMessages.UserDataComposite_5To100CharsMustIncludeSpecial });
        aToolTips.put(OFFICE_PHONE, new String[] {
                EmmaUIMessages.UserDataComposite_0To50Chars });
        aToolTips.put(MOBILE_PHONE, new String[] {
                EmmaUIMessages.UserDataComposite_0To50Chars });
        aToolTips.put(COMPANY, new String[] {
                EmmaUIMessages.UserDataComposite_1To50Chars });
        aToolTips.put(STREET, new String[] {
                EmmaUIMessages.UserDataComposite_1To50Chars });
        aToolTips.put(ZIP_CODE, new String[] {
                EmmaUIMessages.UserDataComposite_1To20Chars });
        aToolTips.put(CITY, new String[] {
                EmmaUIMessages.UserDataComposite_1To50Chars });
        aToolTips.put(COUNTRY, new String[] {
                EmmaUIMessages.UserDataComposite_SelectACountry });
        aToolTips.put(STATE, new String[] {
                EmmaUIMessages.UserDataComposite_SelectAState });
        aToolTips.put(DESCRIPTION, new String[] {
                EmmaUIMessages.UserDataComposite_0To500Chars });
    }

    private void setToolTipsOnComponents() {
        for (Integer lActiveComposite : aInputTextFields.keySet()) {
            Text lText = aInputTextFields.get(lActiveComposite);
            new MultiLineToolTip(lText, aToolTips.get(lActiveComposite));
        }
        for (Integer lActiveComposite : aInputComboBoxes.keySet()) {
            Combo lCombo = aInputComboBoxes.get(lActiveComposite);
            new MultiLineToolTip(lCombo, aToolTips.get(lActiveComposite));
        }
    }

    /**
     * Sets the given user data to the components and updates the images after the input data has
     * been validated. If the given parameter is null all the input fields are cleared. The update
     * runs asynchronously on the display thread, like the one in setCountries()
     * @param pUserData the data to set to components or null if all fields are to be cleared
     */
    public void setUserRegistrationData(final UserRegistrationData pUserData) {
        // Runs on the display thread, so callers may call this from any thread. The widgets are
        // only changed later, when the event loop runs the task.
        getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                if (pUserData != null) {
                    // Update text fields
                    setTextFieldText(aInputTextFields.get(FIRST_NAME), pUserData.getFirstName());
                    setTextFieldText(aInputTextFields.get(LAST_NAME), pUserData.getLastName());
                    setTextFieldText(aInputTextFields.get(USER_NAME), pUserData.getUserName().getName());
                    String lPassword = ""; //$NON-NLS-1$
                    Password password = pUserData.getPwd();
                    if (password != null) {
                        lPassword = password.getPassword();
                    }
                    setTextFieldText(aInputTextFields.get(PASSWORD), lPassword);
                    setTextFieldText(aInputTextFields.get(CONFIRM_PASSWORD), lPassword);
                    setTextFieldText(aInputTextFields.get(E_MAIL), pUserData.getEmail().getEmailAddress());
                    setTextFieldText(aInputTextFields.get(OFFICE_PHONE), pUserData.getOfficePhone());
                    setTextFieldText(aInputTextFields.get(MOBILE_PHONE), pUserData.getMobilePhone());
                    setTextFieldText(aInputTextFields.get(COMPANY), pUserData.getCompanyName());
                    setTextFieldText(aInputTextFields.get(STREET), pUserData.getStreet());
                    String lZipCode = ""; //$NON-NLS-1$
                    ZipCode zipCode = pUserData.getZipCode();
                    if (zipCode != null) {
                        lZipCode = zipCode.getZipCode();
                    }
                    setTextFieldText(aInputTextFields.get(ZIP_CODE), lZipCode);
                    setTextFieldText(aInputTextFields.get(CITY), pUserData.getCityName());
                    setTextFieldText(aInputTextFields.get(DESCRIPTION), pUserData.getDescription());

                    // Update country combo
                    Country lCountry = pUserData.getCountry();
                    if (lCountry != null) {
                        long lCountryId = lCountry.getId();
                        // The search needs aCountries to be set already; setCountries queues its
                        // own fill on the display thread first, so calling it before this method
                        // keeps the combo items in place when this runs.
                        for (int lIndex = 0; lIndex < aCountries.length; lIndex++) {
                            if (lCountryId == aCountries[lIndex].getId()) {
                                // First position in list is text "Select one" - Offset
                                aInputComboBoxes.get(COUNTRY).select(lIndex + 1);
                                break;
                            }
                        }
                        // Update states combo for selected country
                        Combo lCombo = aInputComboBoxes.get(STATE);
                        com.velnenor.cs.ma.fc.core.user.State lSelectedState = pUserData.getState();
                        List lStates = lCountry.getStates();
                        if (!lStates.isEmpty()) {
                            // -1 is used as "no selected state"; it is compared against every
                            // state id in the loop below.
                            long lSelectedStateId = -1;
                            if (lSelectedState != null) {
                                lSelectedStateId = lSelectedState.getId();
                            }

                            // Stays 0 when the stored state is null or not in the list, so the
                            // "select one" entry is selected.
                            int lSelectState = 0;
                            lCombo.removeAll();
                            lCombo.add(EmmaUIMessages.UserDataComposite_SelectOne);
                            for (int lIndex = 0; lIndex < lStates.size(); lIndex++) {
                                com.velnenor.cs.ma.fc.core.user.State lState = (com.velnenor.cs.ma.fc.core.user.State) lStates
                                        .get(lIndex);
                                // Every state of the country is added after the "select one" entry.
                                lCombo.add(lState.getName());
                                // Check if this state matches
                                if (lState.getId() == lSelectedStateId) {
                                    // Position found
                                    lSelectState = lIndex + 1;
                                }
                            }
                            lCombo.select(lSelectState);
                            lCombo.setEnabled(true);
                        } else {
                            // No states in list - cleanup and disable
                            lCombo.removeAll();
                            lCombo.setEnabled(false);
                        }
                    }
                    // Kept as the baseline for hasChanges and as the source of the last-updated
                    // value in getUserRegistrationData.
                    aOldData = pUserData;

                    // Only registered users may edit the form
                    if (!aIsGuestUser) {
                        setComponentsEditable(true);
                    }

                    // Validation runs after all fields and combos are filled, because each setText
                    // already fired the modify listener on partly filled data.
                    validateInput();
                    // validateInput notifies only when validity changes, so this call reports the
                    // current state even when it did not change, for example after reloading data
                    // that was already valid.
                    notifyListeners(aDataIsValid);
                } else {
                    clearForm();
                    // Clearing resets validity to false, and the fields are then locked until data
                    // is set again.
                    setComponentsEditable(false);
                }
            }
        });
    }

    public void setComponentsEditable(boolean pComponentsShouldBeEditable) {
        for (Text lTxt : aInputTextFields.values()) {
            lTxt.setEditable(pComponentsShouldBeEditable);
        }
        // Special case for username - stays read-only unless it was editable at creation
        aInputTextFields.get(USER_NAME).setEditable(pComponentsShouldBeEditable && aUsernameEditable);

        aInputComboBoxes.get(COUNTRY).setEnabled(pComponentsShouldBeEditable);

        // Special case for state combo
        if (!pComponentsShouldBeEditable) {
            aInputComboBoxes.get(STATE).setEnabled(false);
        }
    }

    private void setTextFieldText(Text pText, String pNewValue) {
        if (pText != null) {
            // A null value is shown as an empty field, because a Text widget cannot take null.
            pText.setText(pNewValue != null ? pNewValue : ""); //$NON-NLS-1$
        }
    }

    /**
     * Clears the entire form
     */
    public void clearForm() {
        aInputTextFields.get(FIRST_NAME).setText(""); //$NON-NLS-1$
        aInputTextFields.get(LAST_NAME).setText(""); //$NON-NLS-1$
        aInputTextFields.get(USER_NAME).setText(""); //$NON-NLS-1$
        aInputTextFields.get(PASSWORD).setText(""); //$NON-NLS-1$
        aInputTextFields.get(CONFIRM_PASSWORD).setText(""); //$NON-NLS-1$
        aInputTextFields.get(E_MAIL).setText(""); //$NON-NLS-1$
        aInputTextFields.get(OFFICE_PHONE).setText(""); //$NON-NLS-1$
        aInputTextFields.get(MOBILE_PHONE).setText(""); //$NON-NLS-1$
        aInputTextFields.get(COMPANY).setText(""); //$NON-NLS-1$
        aInputTextFields.get(STREET).setText(""); //$NON-NLS-1$
        aInputTextFields.get(ZIP_CODE).setText(""); //$NON-NLS-1$
        aInputTextFields.get(CITY).setText(""); //$NON-NLS-1$
        aInputTextFields.get(DESCRIPTION).setText(""); //$NON-NLS-1$

        // Goes back to the "select one" entry, which counts as no country.
        aInputComboBoxes.get(COUNTRY).select(0);
        Combo lCombo = aInputComboBoxes.get(STATE);
        lCombo.removeAll();
        lCombo.setEnabled(false);
        aOldData = null;
        // Refreshes the status images, and listeners are told if the form was valid before
        // clearing.
        validateInput();
    }

    /**
     * Returns the data entered in the form.
     * @return the user registration data built from the form, or null if the countries are not set
     */
    public UserRegistrationData getUserRegistrationData() {
        // Without the country list the selected country cannot be resolved, so no data is built.
        if (aCountries == null) {
            // The countries are not set
            return null;
        }

        String lFirstName = getTextFieldValueOrNull(FIRST_NAME);
        String lLastName = getTextFieldValueOrNull(LAST_NAME);
        UserName lUserName = new UserName(aInputTextFields.get(USER_NAME).getText());
        EmailAddress lEmail = new EmailAddress(aInputTextFields.get(E_MAIL).getText());
        String lOfficePhone = getTextFieldValueOrNull(OFFICE_PHONE);
        String lMobilePhone = getTextFieldValueOrNull(MOBILE_PHONE);
        String lCompanyName = getTextFieldValueOrNull(COMPANY);
        String lStreet = getTextFieldValueOrNull(STREET);
        ZipCode lZipCode = new ZipCode(aInputTextFields.get(ZIP_CODE).getText());
        String lCity = getTextFieldValueOrNull(CITY);
        String lDescription = getTextFieldValueOrNull(DESCRIPTION);
        String lPassword = aInputTextFields.get(PASSWORD).getText();
        Password lPwd = new Password(lPassword);

        // Country entries start at combo index 1 because index 0 holds the "select one" text, so
        // index 3 maps to aCountries[2]. With nothing selected the index is 0 or -1 and the
        // country stays null.
        int lCountryIndex = aInputComboBoxes.get(COUNTRY).getSelectionIndex();
        Country lCountry = lCountryIndex > 0 ? aCountries[lCountryIndex - 1] : null;
        com.velnenor.cs.ma.fc.core.user.State lState = null;
        if (lCountry != null && aInputComboBoxes.get(STATE).isEnabled()) {
            // As for the countries, index 0 of the state combo holds the "select one" text.
            int lStateIndex = aInputComboBoxes.get(STATE).getSelectionIndex() - 1;
            if (lStateIndex >= 0) {
                lState = lCountry.getStates().get(lStateIndex);
            }
        }

        // 0 is used when the form was not loaded from earlier data.
        long lLastUpdated = 0;
        if (aOldData != null) {
            lLastUpdated = aOldData.getLastUpdated();
        }
        return new UserRegistrationData(lUserName, lPwd, lEmail, lCompanyName, lCountry, lState,
                lStreet, lCity, lZipCode, lFirstName, lLastName, lOfficePhone, lMobilePhone,
                lDescription, aUserType, lLastUpdated);
    }

    /**
     * Returns the value of the wanted textfield
     * @param pFieldIndex index of the wanted field
     * @return returns the value of the textfield or null if the value is empty
     */
    private String getTextFieldValueOrNull(int pFieldIndex) {
        String lFieldValue = aInputTextFields.get(pFieldIndex).getText();
        // An empty field becomes null, so "" and a missing value are treated the same.
        return lFieldValue.length() > 0 ? lFieldValue : null;
    }

    public void addValidityListener(UserDataValidationListener pUserDataValidationListener) {
        // Ignores a listener that is already registered, so each one is notified only once per
        // change.
        synchronized (aValidityListeners) {
            if (!aValidityListeners.contains(pUserDataValidationListener)) {
                aValidityListeners.add(pUserDataValidationListener);
            }
        }
    }

    public void removeValidityListener(UserDataValidationListener pUserDataValidationListener) {
        synchronized (aValidityListeners) {
            aValidityListeners.remove(pUserDataValidationListener);
        }
    }

    private void notifyListeners(final boolean pValid) {
        // listeners are notified on the calling display thread, over a copy of the list
        List<UserDataValidationListener> lListeners;
        synchronized (aValidityListeners) {
            lListeners = new ArrayList<UserDataValidationListener>(aValidityListeners);
        }
        for (Iterator lIt = lListeners.iterator(); lIt.hasNext();) {
            UserDataValidationListener lListener = (UserDataValidationListener) lIt.next();
            lListener.userDataValidityChange(pValid);
        }
    }

    public void setInitialFocus() {
        aInputTextFields.get(FIRST_NAME).setFocus();
    }

    /**
     * Checks if there has been changes in this user data composite
     * @return Returns true if there occurred any changes that must be saved
     */
    public boolean hasChanges() {
        // Without earlier data the form always counts as changed, so new entries are always
        // offered for saving.
        if (aOldData != null) {
            // Builds the data from the current fields, which needs the countries to be set and a
            // country to be selected.
            UserRegistrationData lContent = getUserRegistrationData();
            UserDataComparer lComparer = new UserDataComparer(lContent, aOldData);
            return lComparer.hasChanged(); // true if fields has been changed
        }
        return true;
    }

    public void setUserType(UserType pType) {
        aUserType = pType;
    }
}
