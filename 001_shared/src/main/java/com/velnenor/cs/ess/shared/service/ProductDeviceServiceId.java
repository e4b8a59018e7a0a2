/*
 * Identifies a product service by model name, logic type and security state type, and converts it
 * to and from one dash-separated string. serialize joins the three parts in that order, and
 * deserialize splits such a string back into a new instance, so the two work as a pair.
 */
package com.velnenor.cs.ess.shared.service;

import com.velnenor.cs.ess.shared.service.security.SecurityStateType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProductDeviceServiceId {
    private static final char SEPARATOR = '-';

    /**
     * Both leading groups are greedy, so the last two dashes split the string: "A-B-C-COMMERCIAL"
     * gives model "A-B", logic type "C" and state "COMMERCIAL". A logic type that holds a dash
     * therefore does not survive a round trip.
     */
    private static final Pattern DESERIALIZE_PATTERN = Pattern.compile("^(.*)-(.*)-(.*)$");

    private static final int MODEL_NAME_INDEX = 1;

    private static final int LOGIC_TYPE_KEY_INDEX = 2;

    private static final int SECURITY_STATE_TYPE_KEY_INDEX = 3;

    private final String aModelName;

    private final String aLogicType;

    private final SecurityStateType aSecurityStateType;

    /**
     * Leaves the security state type null, and serialize and toString both dereference it.
     */
    public ProductDeviceServiceId() {
        aModelName = "";
        aLogicType = "";
        aSecurityStateType = null;
    }

    public ProductDeviceServiceId(String pModelName, String pLogicType, SecurityStateType pSecurityStateType) {
        aModelName = pModelName;
        aLogicType = pLogicType;
        aSecurityStateType = pSecurityStateType;
    }

    public String getModelName() {
        return aModelName;
    }

    public String getLogicType() {
        return aLogicType;
    }

    public SecurityStateType getSecurityStateType() {
        return aSecurityStateType;
    }

    /**
     * For model "X1", logic type "L" and COMMERCIAL the result is "X1-L-COMMERCIAL". The enum
     * constant name is written, not its key or display name.
     */
    public String serialize() {
        StringBuilder vBuilder = new StringBuilder(aModelName);
        vBuilder.append(SEPARATOR);
        vBuilder.append(aLogicType);
        vBuilder.append(SEPARATOR);
        vBuilder.append(aSecurityStateType.name());
        return vBuilder.toString();
    }

    public static ProductDeviceServiceId deserialize(String pData) {
        Matcher vMatcher = DESERIALIZE_PATTERN.matcher(pData);
        if (!vMatcher.matches()) {
            throw new IllegalArgumentException("The product device service id can not be unserialized: " + pData);
        }
        // valueOf throws IllegalArgumentException unless the third part is an exact constant name,
        // so "commercial" is rejected.
        SecurityStateType vSecurityStateType = SecurityStateType.valueOf(vMatcher
                .group(SECURITY_STATE_TYPE_KEY_INDEX));
        String vLogicType = vMatcher.group(LOGIC_TYPE_KEY_INDEX);
        String vModelName = vMatcher.group(MODEL_NAME_INDEX);
        return new ProductDeviceServiceId(vModelName, vLogicType, vSecurityStateType);
    }

    @Override
    public String toString() {
        return "ProductDeviceServiceId [serialize()=" + serialize() + "]";
    }
}
