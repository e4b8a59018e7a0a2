/*
 * Fetches security states from the backend, converts them into a SecurityStateContainer, and
 * stores and saves it in SecurityStateStorage. synchronize runs the listing and the conversion
 * inside one try block, and a doSync flag then decides whether storage is written. A failure while
 * fetching is tolerated when states are already stored. It raises SecurityStateSynchException with
 * CommunicationError only when storage is empty. A failed save raises it with LocalDatabaseError.
 * The aHasLastModifiedHeader flag carries state between calls and decides which Last-Modified
 * value is sent.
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
 * Synchronizes security states with the remote backend and stores the information locally.
 */
public class SecurityStateSynchronizerImpl implements SecurityStateSynchronizer {

    private static final LoggerInterface aLogger =
            LoggingHandler.createLogger();

    private final CommunicationManager aCommunicationManager;
    private final SecurityStateStorage aSecurityStateStorage;

    /**
     * False until a call has seen a stored container with a non-empty Last-Modified value. While
     * it is false an empty string is sent; once true it stays true.
     */
    private boolean aHasLastModifiedHeader = false;

    /**
     * Constructor that takes a {@link CommunicationManager} which will be used in order to
     * communicate with the swup service.
     *
     * @param aCommunicationManager is the {@link CommunicationManager}.
     * @param securityStateStorage the storage to use.
     */
    public SecurityStateSynchronizerImpl(CommunicationManager aCommunicationManager,
                                         SecurityStateStorage securityStateStorage) {
        // Both collaborators are required: null throws NullPointerException here.
        this.aCommunicationManager = Preconditions.checkNotNull(aCommunicationManager);
        this.aSecurityStateStorage = Preconditions.checkNotNull(securityStateStorage);
    }

    @Override
    public void synchronize() throws EmmaException {
        ECSSecurityStateContainer eosSecurityStateContainer = null;
        SecurityStateContainer remoteSecurityStateContainer = null;
        // Cleared when storage should be left untouched: when the listing is null, or when a
        // failure occurs while states are already stored.
        boolean doSync = true;
        try {

            if (aCommunicationManager != null) {
                aLogger.debug("Synchronizing security states from backend");
                Optional<SecurityStateContainer> securityStateContainer =
                                        Optional.ofNullable(aSecurityStateStorage.getSecurityStateContainer());
                // Example: if the stored Last-Modified is "X", the first call still sends an empty
                // string and then sets the flag. The next call sends the Last-Modified of whatever
                // container is stored then.
                eosSecurityStateContainer = aCommunicationManager
                        .listSecurityStates(
                                aHasLastModifiedHeader && securityStateContainer.isPresent()
                                ? securityStateContainer.get().getLastModified()
                                : "");
                // Updated as soon as the listing returns, before the null check and the
                // conversion, so an exception during conversion still leaves the flag set.
                aHasLastModifiedHeader = aHasLastModifiedHeader ||
                        securityStateContainer.isPresent() && StringUtility
                        .isNonEmpty(securityStateContainer.get().getLastModified());

                // A null listing is treated as no changes, and storage keeps its current content.
                if (eosSecurityStateContainer == null) {
                    doSync = false;
                } else {
                    remoteSecurityStateContainer =
                            getSecurityStateContainer(eosSecurityStateContainer);
                }
            } else {
                doSync = false;
            }

            //Any exception is handled here; the stored security states are kept if present.
        } catch (Exception ex) {
            // Catches failures from reading storage, from the listing and from the conversion, and
            // logs the exception's type name and message under EC_A6_BA0.
            aLogger.error(DownloadErrorCodes.EC_A6_BA0,
                    "Failed to synchronize ESS security states information ("
                    + ex.getClass().getTypeName() + ") " + ex.getMessage());
            // When states are already stored, the failure is swallowed and the old data is kept.
            // Only an empty storage turns the failure into an exception for the caller.
            if (!aSecurityStateStorage.isEmpty()) {
                doSync = false;
            } else {
                Status status = new Status(
                        IStatus.ERROR, getClass().getTypeName(),
                        "Security state synchronization failed.", ex);
                throw new SecurityStateSynchException(status, DownloadMessages.CommunicationError);
            }
        }
        if (doSync) {
            // Reached only after a non-null listing has been converted. The container is set
            // before save is called, and a save IOException becomes SecurityStateSynchException
            // with LocalDatabaseError.
            aSecurityStateStorage.set(remoteSecurityStateContainer);
            try {
                aSecurityStateStorage.save();
            } catch (IOException e) {
                aLogger.error(DownloadErrorCodes.EC_A6_BA1,
                        "Failed to save the Security State storage (IOException): "
                                + e.getMessage());

                Status status = new Status(
                        IStatus.ERROR, getClass().getName(),
                        "Security State syncrhonization failed.", e);
                throw new SecurityStateSynchException(status, DownloadMessages.LocalDatabaseError);
            }
        }
    }

    /**
     * Delegates the whole conversion to SecurityStateContainerFactory.create. It has no null check
     * of its own, because synchronize calls it only with a non-null listing.
     */
    private SecurityStateContainer getSecurityStateContainer(
            ECSSecurityStateContainer eosSecurityStateContainer) {

        return SecurityStateContainerFactory.create(eosSecurityStateContainer);
    }
}
