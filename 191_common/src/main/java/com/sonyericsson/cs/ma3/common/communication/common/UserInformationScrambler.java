package com.sonyericsson.cs.ma3.common.communication.common;

import com.sonyericsson.cs.ma3.common.data.client.DataUserRegistrationInfo;
import com.sonyericsson.cs.ma3.common.security.Scrambler;

/**
 * Scrambles the personal texts of a user's registration information before it is sent, and
 * descrambles them when received. The user name (the login key), password and numeric fields are
 * left as they are.
 */
public final class UserInformationScrambler {

    /**
     * Private constructor, only static methods.
     */
    private UserInformationScrambler() {
        // Nothing to do
    }

    /**
     * Scrambles the personal texts of the registration information, in place.
     *
     * @param pInfo the registration information
     * @param pScrambler the scrambler to use
     */
    public static void scramble(DataUserRegistrationInfo pInfo, Scrambler pScrambler) {
        pInfo.setFirstName(pScrambler.scramble(pInfo.getFirstName()));
        pInfo.setLastName(pScrambler.scramble(pInfo.getLastName()));
        pInfo.setEmail(pScrambler.scramble(pInfo.getEmail()));
        pInfo.setOfficePhone(pScrambler.scramble(pInfo.getOfficePhone()));
        pInfo.setMobilePhone(pScrambler.scramble(pInfo.getMobilePhone()));
        pInfo.setTitle(pScrambler.scramble(pInfo.getTitle()));
        pInfo.setCompany(pScrambler.scramble(pInfo.getCompany()));
        pInfo.setStreet(pScrambler.scramble(pInfo.getStreet()));
        pInfo.setZipCode(pScrambler.scramble(pInfo.getZipCode()));
        pInfo.setCity(pScrambler.scramble(pInfo.getCity()));
        pInfo.setBuilding(pScrambler.scramble(pInfo.getBuilding()));
        pInfo.setUserDescription(pScrambler.scramble(pInfo.getUserDescription()));
    }

    /**
     * Descrambles the personal texts of registration information scrambled by
     * {@link #scramble(DataUserRegistrationInfo, Scrambler)}, in place.
     *
     * @param pInfo the registration information
     * @param pScrambler the scrambler to use
     */
    public static void descramble(DataUserRegistrationInfo pInfo, Scrambler pScrambler) {
        pInfo.setFirstName(pScrambler.descramble(pInfo.getFirstName()));
        pInfo.setLastName(pScrambler.descramble(pInfo.getLastName()));
        pInfo.setEmail(pScrambler.descramble(pInfo.getEmail()));
        pInfo.setOfficePhone(pScrambler.descramble(pInfo.getOfficePhone()));
        pInfo.setMobilePhone(pScrambler.descramble(pInfo.getMobilePhone()));
        pInfo.setTitle(pScrambler.descramble(pInfo.getTitle()));
        pInfo.setCompany(pScrambler.descramble(pInfo.getCompany()));
        pInfo.setStreet(pScrambler.descramble(pInfo.getStreet()));
        pInfo.setZipCode(pScrambler.descramble(pInfo.getZipCode()));
        pInfo.setCity(pScrambler.descramble(pInfo.getCity()));
        pInfo.setBuilding(pScrambler.descramble(pInfo.getBuilding()));
        pInfo.setUserDescription(pScrambler.descramble(pInfo.getUserDescription()));
    }
}
