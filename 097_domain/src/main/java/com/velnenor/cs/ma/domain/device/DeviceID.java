package com.velnenor.cs.ma.domain.device;

/**
 * This is the super type of all IMEI/SN objects. In order to be able to hold which
 * {@link ModelIdentifier model identifier} that they belong to, there is a generic M that is
 * defined as well.
 *
 */
public interface DeviceID<M extends ModelIdentifier>
{
    /**
     * The model of this device ID
     *
     * @return the model this device ID belongs to
     */
    M getModelIdentifier();

    /**
     * Return the ID with the check digit.
     *
     * @return the ID with check digit
     */
    String toStringWithCheckDigit();

    /**
     * Return the ID without the check digit.
     *
     * @return the ID without a check digit
     */
    String toStringWithoutCheckDigit();

    /**
     * {@inheritDoc}
     * This should return the IMEI without a check digit.
     */
    String toString();

}
