package com.velnenor.cs.ma3.client.emma.ui.model;

import org.eclipse.core.runtime.PlatformObject;

/**
 * Model of a progress bar.
 */
public class ProgressModel extends PlatformObject implements Cloneable {
    // Instance variables
    private int aMaxValue;
    /**
     * Percent is derived from current and max and cached, so every change to either must go
     * through updateCurrentPercent.
     */
    private int aCurrentValue;
    private int aCurrentValueInPercent;
    private boolean aIsIndeterminate;
    private boolean aIsAvailable;
    private String aDescription;
    /**
     * Estimated seconds left: -1 means no information, 0 means almost finished.
     */
    private int aTimeLeft;

    /**
     * Constructs a new instance of the {@link ProgressModel} class.
     */
    public ProgressModel() {
        aIsIndeterminate = false;
        aIsAvailable = false;
        aDescription = "";//$NON-NLS-1$

        aTimeLeft = -1;
    }

    /**
     * Constructs a new instance of the {@link ProgressModel} class.
     *
     * @param pAvailable whether the progress bar is available or not.
     * @param pIndeterminate the progress is indeterminate or not.
     * @param pMaxValue the maximum progress value.
     * @param pCurrent the current progress value.
     * @param pDescription the description of the progress.
     * @param pSecondsLeft indicate the estimated time left of the operation. -1 = no info. 0 = almost finished.
     */
    ProgressModel(boolean pAvailable, boolean pIndeterminate, int pMaxValue, int pCurrent, String pDescription,
            int pSecondsLeft) {
        aIsAvailable = pAvailable;
        aIsIndeterminate = pIndeterminate;
        aMaxValue = pMaxValue;
        aCurrentValue = pCurrent;
        aDescription = pDescription;
        aTimeLeft = pSecondsLeft;
        // The package constructor recomputes the cached percent so a clone starts consistent with
        // its values.
        updateCurrentPercent();
    }

    /**
     * Sets whether the progress bar is available or not. If the progress bar is not available then it should be hidden.
     *
     * @param pExists whether the progress bar is available or not.
     */
    public void setAvailable(boolean pExists) {
        aIsAvailable = pExists;
    }

    /**
     * Checks whether the progress bar data is available or not.
     *
     * @return true then the progress bar data is available else it is unknown and the progress bar should not be visible.
     */
    public boolean isAvailable() {
        return aIsAvailable;
    }

    /**
     * Sets whether the progress is indeterminate or not.
     *
     * @param pIsIndeterminate whether the progress is indeterminate or not.
     */
    public void setIndeterminate(boolean pIsIndeterminate) {
        aIsIndeterminate = pIsIndeterminate;
    }

    /**
     * Checks whether the progress is indeterminate or not.
     *
     * @return true if the progress is indeterminate.
     */
    public boolean isIndeterminate() {
        return aIsIndeterminate;
    }

    /**
     * Sets the maximum progress value.
     *
     * @param pMaxValue the maximum progress value.
     * @return true if the percent changes after recalculation.
     */
    public boolean setMax(int pMaxValue) {
        // An unchanged max skips recalculation and reports no change.
        if (aMaxValue != pMaxValue) {
            aMaxValue = pMaxValue;
            return updateCurrentPercent();
        }
        return false;
    }

    /**
     * Gets the maximum progress value.
     *
     * @return the maximum progress value.
     */
    public int getMax() {
        return aMaxValue;
    }

    /**
     * Sets the current progress value.
     *
     * @param pCurrentValue the current progress value.
     * @return true if the percent changes after recalculation.
     */
    public boolean setCurrent(int pCurrentValue) {
        aCurrentValue = pCurrentValue;
        return updateCurrentPercent();
    }

    /**
     * Gets the current progress value.
     *
     * @return the current progress value.
     */
    public int getCurrent() {
        return aCurrentValue;
    }

    /**
     * Gets the current progress value in percent.
     *
     * @return the current progress value between [0, 100].
     */
    public int getCurrentInPercent() {
        return aCurrentValueInPercent;
    }

    /**
     * Gets the progress description.
     *
     * @return the progress description.
     */
    public String getDescription() {
        return aDescription;
    }

    /**
     * Sets the description of the progress.
     *
     * @param pDescription the description of the progress.
     */
    public void setDescription(String pDescription) {
        // Null is stored as an empty string so getDescription never returns null.
        if (pDescription != null) {
            aDescription = pDescription;
        } else {
            aDescription = "";//$NON-NLS-1$
        }
    }

    /**
     * Updates the current progress value in percent.
     *
     * @return true if there was a change in percent otherwise false.
     */
    protected boolean updateCurrentPercent() {
        // A max of zero gives 0 percent rather than dividing by zero. Otherwise the result is
        // rounded and capped at 100, e.g. current 7, max 9 gives 77.8, rounded to 78; current 12,
        // max 10 gives 120, capped to 100. A negative ratio is not clamped.
        if (aMaxValue != 0) {
            int vNewPercent = Math.round((float) aCurrentValue / aMaxValue * 100f);
            if (vNewPercent > 100) {
                vNewPercent = 100;
            }
            if (vNewPercent != aCurrentValueInPercent) {
                aCurrentValueInPercent = vNewPercent;
                return true;
            }
            return false;
        } else {
            if (aCurrentValueInPercent != 0) {
                aCurrentValueInPercent = 0;
                return true;
            }
            return false;
        }
    }

    /**
     * Clones this progress model.
     *
     * @return The clone object.
     *
     */
    @Override
    public ProgressModel clone() {
        // Built through the constructor, which recomputes the percent, instead of Object.clone.
        return new ProgressModel(aIsAvailable, aIsIndeterminate, aMaxValue, aCurrentValue, aDescription, aTimeLeft);
    }

    @Override
    public String toString() {
        return "Progress:\n"//$NON-NLS-1$
                + "\tavailable: " + aIsAvailable//$NON-NLS-1$
                + "\n\tvalue: " + aCurrentValue//$NON-NLS-1$
                + "\n\tmax: " + aMaxValue//$NON-NLS-1$
                + "\n\tindeterminate: " + aIsIndeterminate//$NON-NLS-1$
                + "\n\tdescription: " + aDescription//$NON-NLS-1$
                + "\n\ttime left: " + aTimeLeft; //$NON-NLS-1$
    }

    /**
     * Max becomes work done so far plus remaining work, e.g. current 30 with 70 remaining gives
     * max 100 and 30 percent. With no progress yet, the remaining work alone is the max.
     */
    public void setRemaining(int pRemainingWork) {
        if (aCurrentValue > 0) {
            setMax(aCurrentValue + pRemainingWork);
        } else {
            setMax(pRemainingWork);
        }
    }

    public void timeLeft(int pRemainingSeconds) {
        aTimeLeft = pRemainingSeconds;
    }

    /**
     * Returns the int field widened to long, so -1 still means no information.
     */
    public long getTimeLeft() {
        return aTimeLeft;
    }

}
