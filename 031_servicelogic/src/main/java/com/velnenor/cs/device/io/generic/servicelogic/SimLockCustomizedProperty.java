package com.velnenor.cs.device.io.generic.servicelogic;

/**
 * SIM Lock Customized Property values list
 */
public enum SimLockCustomizedProperty {
    /**
     * Option not set
     */
    NO_SET("Not Set"),

    /**
     * SIM lock not customized
     */
    NO("No"),

    /**
     * SIM lock customized
     */
    YES("Yes"),

    /**
     * Not applicable
     */
    N_A("N/A");

    /**
     * Display text shown in the UI and matched by getMatchingProperty.
     */
    private final String aName;

    private SimLockCustomizedProperty(String name) {
        aName = name;
    }

    /**
     * Return the name of the Sim lock customized property which will be disclosed in the UI.
     *
     * @return The <code>String</code> value of the property.
     */
    public String getName() {
        return aName;
    }

    /**
     * Method to get the instance of the enum value based on the Name.
     *
     * @param simlockProperty
     *            The name of the property
     * @return The property corresponding to the name, or <code>null</code> if the name was not valid.
     */
    public static SimLockCustomizedProperty getMatchingProperty(String simlockProperty) {
        for (SimLockCustomizedProperty simlockProp : SimLockCustomizedProperty.values()) {
            // Matching ignores case and returns the first hit; a null argument never matches, so
            // the result is null.
            if (simlockProp.getName().equalsIgnoreCase(simlockProperty)) {
                return simlockProp;
            }
        }
        return null;
    }

    /**
     * Check if SIM Lock Customized should be applied.
     *
     * @param simlockProperty The <code>SimLockCustomizedProperty</code> SimLock Property that will be checked if
     *            we should apply
     * @return <code>boolean</code> Returns false if NO was sent, TRUE otherwise.
     */
    public static boolean isSimLockCustomized(SimLockCustomizedProperty simlockProperty) {
        // A null argument throws NullPointerException from the switch.
        switch (simlockProperty) {
        case NO:
            return false;
        default:
            return true;
        }
    }
}
