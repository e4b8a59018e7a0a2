package com.velnenor.cs.ma.client.releasenotes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The release notes of a software update: a heading with the list of new features of the
 * software, an optional operator heading with the operator's own features, and a thank-you text
 * shown when the update is done.
 */
public class ReleaseNotes {

    private final String aHeading;
    private final List<String> aSemcFeatures;
    private final String aOperatorHeading;
    private final List<String> aOperatorFeatures;
    private final String aThankYou;
    private final boolean aSpecificReleaseNotes;

    /**
     * @param pHeading The heading of the release notes, may be null.
     * @param pSemcFeatures The new features of the software; null means none.
     * @param pOperatorHeading The heading of the operator features, may be null.
     * @param pOperatorFeatures The new features of the operator; null means none.
     * @param pThankYou The text thanking the user after the update, may be null.
     * @param pSpecificReleaseNotes True if the release notes were written for this very update,
     *            false if they are general ones.
     */
    public ReleaseNotes(String pHeading, List<String> pSemcFeatures, String pOperatorHeading,
            List<String> pOperatorFeatures, String pThankYou, boolean pSpecificReleaseNotes) {
        aHeading = pHeading;
        aSemcFeatures = copy(pSemcFeatures);
        aOperatorHeading = pOperatorHeading;
        aOperatorFeatures = copy(pOperatorFeatures);
        aThankYou = pThankYou;
        aSpecificReleaseNotes = pSpecificReleaseNotes;
    }

    private static List<String> copy(List<String> pLines) {
        if (pLines == null) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(new ArrayList<String>(pLines));
    }

    /**
     * @return The heading, or null if there is none.
     */
    public String getHeading() {
        return aHeading;
    }

    /**
     * @return The new features of the software, never null.
     */
    public List<String> getSemcFeatures() {
        return aSemcFeatures;
    }

    /**
     * @return The heading of the operator features, or null if there is none.
     */
    public String getOperatorHeading() {
        return aOperatorHeading;
    }

    /**
     * @return The new features of the operator, never null.
     */
    public List<String> getOperatorFeatures() {
        return aOperatorFeatures;
    }

    /**
     * @return The thank-you text, or null if there is none.
     */
    public String getThankYou() {
        return aThankYou;
    }

    /**
     * @return True if the release notes were written for this very update.
     */
    public boolean isSpecificReleaseNotes() {
        return aSpecificReleaseNotes;
    }

    @Override
    public String toString() {
        return "ReleaseNotes [heading=" + aHeading + ", features=" + aSemcFeatures.size()
                + ", operatorFeatures=" + aOperatorFeatures.size() + ", specific="
                + aSpecificReleaseNotes + "]";
    }

}
