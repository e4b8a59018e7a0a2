package com.velnenor.cs.ma.domain.device;

/**
 * This interface describes the different models that are available.
 * It keeps products IMEI and SN apart. If it is not possible to single
 * out a model (other than a type) then there is only the type name.
 *
 * The {@link #isPrototype()} method tells whether the model is a prototype.
 *
 * It is the {@link ModelNumber} of the older code, under its newer name.
 */
public interface ModelIdentifier extends ModelNumber
{
    /**
     * For each implementation of this interface then there is a name to the
     * implementation.
     *
     * @return the model name
     */
    String getTypeName();

    /**
     * If there is a single model that this identifier would be
     * true for then this is that model otherwise this is
     * the same as {@link #getTypeName()}.
     *
     * @return the model as a string
     */
    String getAsString();

    /**
     * Returns a description of the ModelIdentifier.
     *
     * @return a description of the ModelIdentifier
     */
    String toString();

    /**
     * Returns true if a prototype otherwise false.
     *
     * @return true if a prototype, otherwise false.
     */
    boolean isPrototype();
}
