package com.velnenor.cs.device.io.generic.servicelogic;

import com.velnenor.cs.ma.domain.identifier.IdentifiersAndFlags;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

/**
 * Reads the identifiers and flags that only one hardware platform has. Service logic bundles
 * register one per platform through {@link ServiceLogicUtility}; the identification looks it up by
 * the device's HW platform.
 */
public interface PlatformIdentificator {

    /**
     * Reads the platform specific identifiers and flags from the device.
     *
     * @param pChannel
     *            the channel to the identified device
     * @return the identifiers and flags read
     * @throws PlatformIdentificationException
     *             if a mandatory identifier cannot be read
     * @throws IOException
     *             on communication errors
     */
    IdentifiersAndFlags getIdentifiersAndFlags(GenericChannel pChannel)
            throws PlatformIdentificationException, IOException;
}
