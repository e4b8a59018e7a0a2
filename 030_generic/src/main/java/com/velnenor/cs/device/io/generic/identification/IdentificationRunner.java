package com.velnenor.cs.device.io.generic.identification;

import com.velnenor.cs.device.io.generic.servicelogic.PlatformIdentificationException;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.domain.identifier.IdentifiersAndFlags;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.util.Optional;

/**
 * The main interface for a Generic Identification method.
 *
 */
public interface IdentificationRunner {

    /**
     * @return The protocol name for this identification.
     */
    String getProtocolName();

    /**
     * @return The name for this identification runner.
     */
    String getName();

    /**
     * <p>
     * Performs the identification.
     * </p>
     * <p>
     * All method implementations need to be canceled properly when pMonitor.isCanceled() returns
     * <code>true</code>.
     * </p>
     *
     * @param pChannel The channel used for communication.
     * @param pRestarter The restarter.
     * @param pMonitor Use this to report progress and status.
     *
     * @return identification result.
     */
    IdentificationResult runIdentification(GenericChannel pChannel,
                                           IdentificationDeviceRestarter pRestarter,
                                           ProgressMonitor pMonitor);


    /**
     * Returns hardware platform value.
     *
     * @param pPlatform The platform value
     *
     * @return hardware platform.
     */
    Optional<String> getHWPlatform(String pPlatform);


    /**
     * Reads generic identifiers from a given platform.
     *
     * @param pPlatform The platform to read.
     *
     * @return a {@link IdentifiersAndFlags} object containing a list of Generic Identifiers.
     *
     * @throws IOException error on read.
     * @throws PlatformIdentificationException error on build Reading Command
     */
    IdentifiersAndFlags readPlatformSpecificIdentifiers(String pPlatform)
        throws PlatformIdentificationException, IOException;
}
