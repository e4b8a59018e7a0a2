/*
 * Keeps one SecurityStateContainer in memory and persists it as a JSON file through a
 * SecurityStateGsonConverter. load replaces the held container with whatever the converter reads
 * from the file, with no version upgrade. set accepts only non-null containers that report
 * themselves valid and silently ignores anything else. shutdown sets a flag and then saves; after
 * that, set, clear, getSecurityStateContainer and getSecurityStateType throw
 * IllegalStateException, while save and isEmpty still work.
 */
package com.velnenor.cs.ma.localstorage.gson;

import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.client.api.securitystate.SecurityStateContainer;
import com.velnenor.cs.ma.client.api.securitystate.SecurityStateStorage;
import com.velnenor.cs.ma.fc.domain.securitystate.SecurityStateContainerFactory;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

/**
 * Implementation of SecurityStateStorage which stores the {@link SecurityStateContainer} as a json file.
 */
public class SecurityStateStorageImpl implements SecurityStateStorage {
    private boolean aIsShutdown;
    private final SecurityStateGsonConverter aSecurityStateConverter;
    private final File aSecurityStateInfoFile;
    /**
     * Starts with the factory's default container, so reads before load see a non-null container.
     */
    private SecurityStateContainer aSecurityStateContainer = SecurityStateContainerFactory.createSecurityStateContainer();

    /**
     * Constructs a new SecurityStateStorageImpl.
     *
     * @param pSecurityStateInfoFile used to store the security state information
     */
    public SecurityStateStorageImpl(File pSecurityStateInfoFile) {
        this(new SecurityStateGsonConverter(), pSecurityStateInfoFile);
    }

    /**
     * Constructs a new SecurityStateStorageImpl.
     */
    SecurityStateStorageImpl(SecurityStateGsonConverter pSecurityStateReaderWriter, File pSecurityStateInfoFile) {
        aSecurityStateConverter = pSecurityStateReaderWriter;
        aSecurityStateInfoFile = pSecurityStateInfoFile;
        aIsShutdown = false;
    }

    public void load() throws IOException {
        aSecurityStateContainer = aSecurityStateConverter.read(aSecurityStateInfoFile);
    }

    @Override
    public void save() throws IOException {
        aSecurityStateConverter.write(aSecurityStateContainer, aSecurityStateInfoFile);
    }

    @Override
    public void set(SecurityStateContainer pContainer) {
        throwExceptionIfShutdown();
        if (isValid(pContainer)) {
            aSecurityStateContainer = pContainer;
        }
    }

    @Override
    public void shutdown() throws IOException {
        // The flag is set before saving, so a failing save still leaves the storage shut down.
        aIsShutdown = true;
        save();
    }

    /**
     * Goes through set, so it throws after shutdown and keeps the old container if the factory's
     * container is not valid.
     */
    public void clear() {
        set(SecurityStateContainerFactory.createSecurityStateContainer());
    }

    /**
     * {@inheritDoc}
     *
     * @throws IllegalStateException if this SecurityStateStorage instance is already shutdown
     */
    @Override
    public SecurityStateContainer getSecurityStateContainer() {
        throwExceptionIfShutdown();
        return aSecurityStateContainer;
    }

    /**
     * Calls getSecurityStateContainer rather than reading the field, so the lookup also fails
     * after shutdown; the Optional result comes from the container.
     */
    public Optional<SecurityStateType> getSecurityStateType(String pHWSecurityState) {
        return getSecurityStateContainer().getSecurityStateType(pHWSecurityState);
    }

    void throwExceptionIfShutdown() throws IllegalArgumentException {
        if (aIsShutdown) {
            throw new IllegalStateException("The product storage cannot be used after it has been shut down.");
        }
    }

    private boolean isValid(SecurityStateContainer pSecurityStateContainer) {
        if (pSecurityStateContainer == null) {
            return false;
        }
        return pSecurityStateContainer.isValid();
    }

    public boolean isEmpty() {
        return aSecurityStateContainer.isEmpty();
    }
}
