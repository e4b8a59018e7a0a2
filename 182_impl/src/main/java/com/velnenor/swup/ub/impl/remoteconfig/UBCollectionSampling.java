/*
 * Holds the collection sampling fraction as a numerator and denominator pair read from JSON.
 */
package com.velnenor.swup.ub.impl.remoteconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UBCollectionSampling {

    @SerializedName("numerator")
    @Expose
    private final int aNumerator;
    @SerializedName("denominator")
    @Expose
    private final int aDenominator;

    public UBCollectionSampling(int aNumerator, int aDenominator) {
        this.aNumerator = aNumerator;
        this.aDenominator = aDenominator;
    }

    /**
     * Calculates and returns sample value for collection sampling.
     *
     * @return sample value decimal number
     */
    public double getSampleValue() {

        // Casting both sides to double avoids integer division, so 1/4 gives 0.25, not 0. A zero
        // denominator gives Infinity or NaN instead of throwing, and isCollectionSamplingOn treats
        // those values as sampling off.
        return (double) aNumerator / (double) aDenominator;
    }
}
