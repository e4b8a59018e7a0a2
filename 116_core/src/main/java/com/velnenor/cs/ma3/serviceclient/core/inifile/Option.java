/*
 * Holds one option name and an optional value; the name is fixed, and setValue can replace the
 * value. Equality needs equal names and equal values, and a missing value matches only another
 * missing one. The hash uses the name alone, so equal options hash alike.
 */
package com.velnenor.cs.ma3.serviceclient.core.inifile;

public class Option {

    private final String aName;
    private String aValue;

    public Option(String pName,
                  String pValue) {
        aName = pName;
        aValue = pValue;
    }

    public String getName() {
        return aName;
    }

    public String getValue() {
        return aValue;
    }

    public boolean hasValue() {
        if (aValue!=null) {
            return true;
        }
        else {
            return false;
        }
    }

    public void setValue(String pValue) {
        aValue = pValue;
    }

    @Override
    public String toString() {
        // A missing value prints as "null".
        return aName + " = " + aValue;
    }

    @Override
    public int hashCode() {
        return aName.hashCode();
    }

    @Override
    public boolean equals(Object pObject) {
        if (pObject instanceof Option) {
            Option vOtherOption = (Option)pObject;
            if (!vOtherOption.getName().equals(this.getName())) {
                return false;
            }
            else {
                if (!vOtherOption.hasValue() && this.hasValue()) {
                    return false;
                }
                else if (this.hasValue()) {
                    // Both options have a value here, because the branch above caught the case
                    // where only this one does.
                    return vOtherOption.getValue().equals(this.getValue());
                }
                // Reached only when this option has no value, so it equals another option with the
                // same name only if that one also has no value.
                return !vOtherOption.hasValue();
            }
        }
        else {
            return false;
        }
    }

}
