package com.velnenor.cs.ma3.client.emma.ui.user;

import com.velnenor.cs.ma.fc.core.user.UserRegistrationData;

/**
 * Utility class for comparing two {@link UserRegistrationData}.
 */
class UserDataComparer {
    
    /**
     * Both data objects must be non-null when hasChanged() runs, since their getters are called
     * without a check.
     */
    private final UserRegistrationData aNewData;
    private final UserRegistrationData aOldData;
    
    private boolean aHasChanged;
    
    /**
     * Creates a new instance.
     * 
     * @param newData the new data
     * @param oldData the old data
     * 
     */
    UserDataComparer(UserRegistrationData newData, UserRegistrationData oldData) {
        aNewData = newData;
        aOldData = oldData;
    }
    
    /**
     * A simple equals implementation that compares the fields of the new user
     * data object with those of the old one. The password is only compared
     * when the new data contains one.
     * 
     * @return true if there was a change
     * 
     */
    boolean hasChanged() {
        // Reset on each call so the result reflects only this comparison; every updateResult call
        // can only set the flag, never clear it.
        aHasChanged = false;
        updateResult(aNewData.getFirstName(), aOldData.getFirstName());
        updateResult(aNewData.getLastName(), aOldData.getLastName());
        updateResult(aNewData.getUserName(), aOldData.getUserName());
        // A null new password means "not entered", so it never counts as a change, even when the
        // old data has one.
        if (aNewData.getPwd() != null) {
            updateResult(aNewData.getPwd(), aOldData.getPwd());
        }
        updateResult(aNewData.getEmail(), aOldData.getEmail());
        updateResult(aNewData.getOfficePhone(), aOldData.getOfficePhone());
        updateResult(aNewData.getMobilePhone(), aOldData.getMobilePhone());
        updateResult(aNewData.getCompanyName(), aOldData.getCompanyName());
        updateResult(aNewData.getStreet(), aOldData.getStreet());
        updateResult(aNewData.getZipCode(), aOldData.getZipCode());
        updateResult(aNewData.getCityName(), aOldData.getCityName());
        updateResult(aNewData.getCountry(), aOldData.getCountry());
        updateResult(aNewData.getState(), aOldData.getState());
        updateResult(aNewData.getDescription(), aOldData.getDescription());
        return aHasChanged;
    }
    
    /**
     * Performs a comparison and updates the {@link #aHasChanged} attribute
     * based on the comparison result.
     * 
     * @param newValue the new value
     * @param oldValue the old value
     * 
     */
    private void updateResult(Object newValue, Object oldValue) {
        if (newValue == null && oldValue == null) {
            return;
        } else if (newValue != null && oldValue != null) {
            // Both are non-null here; Java resolves this call to the Object overload only when the
            // static types are Object, so values like strings land in the String overload
            // directly, and other types are compared by their toString() text.
            updateResult(newValue.toString(), oldValue.toString());
        } else {
            // Exactly one side is null, which always counts as a change.
            aHasChanged = true;
        }
    }
    
    /**
     * Performs a comparison and updates the {@link #aHasChanged} attribute
     * based on the comparison result.
     * 
     * @param newValue the new value
     * @param oldValue the old value
     * 
     */
    private void updateResult(String newValue, String oldValue) {
        if (!isSame(newValue, oldValue)) {
            aHasChanged = true;
        }
    }
    
    /**
     * Tests if two strings are the same by validating the state of the strings and
     * their content.
     * 
     * @param a the first string.
     * @param b the second string.
     * 
     * @return true if the two strings are the same.
     * 
     */
    private boolean isSame(String a, String b) {
        if (a == null && b == null) {
            return true;
        } else if (a != null && b != null) {
            return (a.equals(b));
        }
        // Exactly one of the strings is null, so they differ.
        return false;
    }
}
