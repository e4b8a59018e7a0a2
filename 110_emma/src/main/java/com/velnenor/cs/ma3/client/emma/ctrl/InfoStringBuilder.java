/*
 * Accumulates display text one entry at a time. Each add method appends a captioned value followed
 * by the platform line separator, and skips the entry entirely when the value is null. build and
 * toString return everything appended so far.
 */
package com.velnenor.cs.ma3.client.emma.ctrl;

import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

class InfoStringBuilder {
    private final StringBuilder aStrBldr = new StringBuilder();

    /**
     * True only until the first append, including a bare line separator.
     */
    boolean isEmpty() {
        if (aStrBldr.length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    void add(String pLine) {
        aStrBldr.append(pLine);
        addLineSeparator();
    }

    /**
     * Produces "caption partId version", dropping the part id and its space when the part id is
     * empty.
     */
    void add(String pCaption, SoftwareComponent pSoftwareComponent) {

        if (pSoftwareComponent != null) {

            String vPartId = pSoftwareComponent.getPartIdOrEmptyString();

            aStrBldr.append(pCaption);
            aStrBldr.append(" ");

            if (!vPartId.isEmpty()) {
                aStrBldr.append(vPartId);
                aStrBldr.append(" ");
            }

            aStrBldr.append(pSoftwareComponent.getVersionOrEmptyString());

            addLineSeparator();
        }

    }

    void add(String pCaption, String pComponentInfo) {

        if (pComponentInfo != null) {
            aStrBldr.append(pCaption);
            // A space is added only after a non-empty caption, so add("", "x") yields just "x".
            if (pCaption != null && !pCaption.isEmpty())
                {aStrBldr.append(" ");}
            aStrBldr.append(pComponentInfo);
            addLineSeparator();
        }

    }

    /**
     * A null condition adds nothing. Otherwise the localized Yes or No follows the caption.
     */
    void addYesNo(String pCaption, Boolean pCondition) {
        if (pCondition != null) {
            aStrBldr.append(pCaption);
            aStrBldr.append(" ");
            if (pCondition) {
                aStrBldr.append(EmmaUIMessages.Yes);
            } else {
                aStrBldr.append(EmmaUIMessages.No);
            }
            addLineSeparator();
        }
    }

    void addLineSeparator() {
        // The separator is read from the line.separator system property on every call, so it
        // matches the running platform.
        aStrBldr.append(System.getProperty("line.separator"));
    }

    String build() {
        return aStrBldr.toString();
    }

    @Override
    public String toString() {
        return build();
    }
}
