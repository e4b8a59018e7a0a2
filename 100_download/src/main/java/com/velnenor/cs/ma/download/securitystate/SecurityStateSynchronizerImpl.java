/*
 * Fetches security states from the ESS backend and replaces the local SecurityStateStorage content
 * with them. synchronize reads the stored container's last-modified value and passes it, or an
 * empty string, to listSecurityStates. A non-null reply is converted through
 * SecurityStateContainerFactory, then set and saved. Backend failures are tolerated while local
 * data exists; only an empty storage or a failed save raises SecurityStateSynchException.
 * aHasLastModifiedHeader persists across calls and controls whether the stored date is sent.
 */
package com.velnenor.cs.ma.download.securitystate;

import com.google.common.base.Preconditions;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.string.StringUtility;
import com.velnenor.cs.ma.client.api.securitystate.SecurityStateContainer;
import com.velnenor.cs.ma.client.api.securitystate.SecurityStateStorage;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.download.internal.DownloadErrorCodes;
import com.velnenor.cs.ma.download.internal.DownloadMessages;
import com.velnenor.cs.ma.fc.core.securitystate.SecurityStateSynchronizer;
import com.velnenor.cs.ma.fc.domain.securitystate.SecurityStateContainerFactory;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.ecs.communication.api.securitystate.ECSSecurityStateContainer;

import java.io.IOException;
import java.util.Optional;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 *
 * Default implementation of the SecurityStateSynchronizer interface.
 *
 */
public class SecurityStateSynchronizerImpl implements SecurityStateSynchronizer {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private final CommunicationManager aCommunicationManager;

    private final SecurityStateStorage aSecurityStateStorage;

    /**
     * Starts false and turns true once a reply from ESS carries a non-empty last-modified value;
     * it is never reset.
     */
    private boolean aHasLastModifiedHeader = false;

    public SecurityStateSynchronizerImpl(final CommunicationManager pCommunicationManager,
                                         final SecurityStateStorage pSecurityStateStorage) {

        // Both dependencies are required; a null argument fails construction with
        // NullPointerException.
        aCommunicationManager = Preconditions.checkNotNull(pCommunicationManager);
        aSecurityStateStorage = Preconditions.checkNotNull(pSecurityStateStorage);

    }

    public void synchronize() throws EmmaException {

        SecurityStateContainer vRemoteContainer = null;
        boolean vSyncOK = false;

        try {
            if (aCommunicationManager != null) {
                aLogger.debug("Synchronizing security states from backend");

                // Optional.of throws NullPointerException if storage has no container; the catch
                // below handles it like a backend failure.
                Optional<SecurityStateContainer> vSecurityStateContainer = Optional.of(
                    aSecurityStateStorage.getSecurityStateContainer());
                // Example: the first call sends "" even if storage holds a date; if that reply
                // carries a date, later calls send the stored date.
                String vProductStorageLastModified = (aHasLastModifiedHeader)?
                    vSecurityStateContainer.get().getLastModified() : "";

                final ECSSecurityStateContainer vECSSecurityStateContainer = aCommunicationManager
                    .listSecurityStates(vProductStorageLastModified);

                // A null reply leaves vSyncOK false, so nothing is set or saved and no error is
                // raised.
                if (vECSSecurityStateContainer != null) {
                    aHasLastModifiedHeader = (aHasLastModifiedHeader || StringUtility.isNonEmpty(vECSSecurityStateContainer.getLastModified()));
                    vRemoteContainer = getSecurityStateContainer(vECSSecurityStateContainer);
                    vSyncOK = true;
                }
            }
        } catch (final Exception pException) {
            // After logging, if storage already holds data the method returns normally with the
            // old states kept, because vSyncOK stays false.
            aLogger.error(DownloadErrorCodes.EC_A6_BA0, "Failed to synchronize ESS security states information ("
                          + pException.getClass().getTypeName() + ") " + pException.getMessage());

            // If there are no local container available, we cannot continue:
            if (aSecurityStateStorage.isEmpty()) {
                final IStatus vStatus = new Status(Status.ERROR, getClass().getTypeName(),
                    "Security state synchronization failed.", pException);
                throw new SecurityStateSynchException(vStatus, DownloadMessages.CommunicationError);
            }
        }

        // Saving happens only after a successful fetch and conversion; a save failure is reported
        // with LocalDatabaseError, unlike fetch failures, which use CommunicationError.
        if (vSyncOK) {
            // Save produced list of security states
            aSecurityStateStorage.set(vRemoteContainer);

            try {
                aSecurityStateStorage.save();

            } catch (final IOException pException) {
                aLogger.error(DownloadErrorCodes.EC_A6_BA1, "Failed to save the Security State storage (IOException): "
                              + pException.getMessage());

                final IStatus vStatus = new Status(Status.ERROR, getClass().getName(),
                    "Security State syncrhonization failed.", pException);
                throw new SecurityStateSynchException(vStatus, DownloadMessages.LocalDatabaseError);
            }
        }
    }


    /**
     * Factory method capable of returning SecurityState container object out of
     * the transport object.
     *
     * @param pListSecurityStates transport object to create container out of.
     * @return Created SecurityState container.
     */
    private SecurityStateContainer getSecurityStateContainer(
        final ECSSecurityStateContainer pListSecurityStates) {

        return SecurityStateContainerFactory.create(pListSecurityStates);
    }

}
