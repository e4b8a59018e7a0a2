/*
 * Holds a storage version, a last-modified string, a list of named security states and a
 * synchronization date, and resolves a hardware security state name to its SecurityStateType. The
 * list is created lazily by getSecurityStates, which the lookup, isEmpty and setSecurityStates go
 * through, so these never see a null list.
 */
package com.velnenor.cs.ma.fc.domain.securitystate;

import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.client.api.StorageVersion;
import com.velnenor.cs.ma.client.api.securitystate.SecurityStateContainer;
import com.velnenor.cs.ma.domain.security.SecurityState;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class SecurityStateContainerImpl implements SecurityStateContainer {

    private StorageVersion aStorageVersion;

    private String aLastModified;

    private List<SecurityState> aSecurityState;

    private long aSynchronizationDate;

    public SecurityStateContainerImpl(String pVersion) {
        aStorageVersion = new StorageVersion("");
        aStorageVersion = new StorageVersion(pVersion);
        // -1 marks a synchronization date that has not been set yet.
        aSynchronizationDate = -1;
    }

    public SecurityStateContainerImpl(String pVersion, String pLastModified, List<SecurityState> pSecurityStates) {
        this(pVersion);
        aLastModified = pLastModified;
        // The list is kept as given, not copied, so setSecurityStates later clears and refills
        // that same list object.
        aSecurityState = pSecurityStates;
    }

    public StorageVersion getStorageVersion() {
        return aStorageVersion;
    }

    public String getLastModified() {
        return aLastModified;
    }

    /**
     * Matches names ignoring case and converts the stored type string with
     * SecurityStateType.valueOf, which throws if the string names no constant exactly. With
     * several matches any one may be returned, and no match gives an empty Optional.
     */
    public Optional<SecurityStateType> getSecurityStateType(String pHWSecurityState) {
        return getSecurityStates().stream()
                .filter(vSecurityState -> vSecurityState.getName()
                        .equalsIgnoreCase(pHWSecurityState))
                .map(vSecurityState -> SecurityStateType.valueOf(vSecurityState.getType()))
                .findAny();
    }

    private List<SecurityState> getSecurityStates() {
        if (aSecurityState == null) {
            aSecurityState = new ArrayList<>();
        }
        return aSecurityState;
    }

    private void clear() {
        if (aSecurityState != null) {
            aSecurityState.clear();
        } else {
            aSecurityState = new ArrayList<>();
        }
    }

    public boolean isValid() {
        return true;
    }

    public void setSecurityStates(List<SecurityState> pSecurityStates) {
        // clear keeps the existing list object and empties it before the new entries are appended;
        // a null argument makes addAll throw.
        clear();
        getSecurityStates().addAll(pSecurityStates);
    }

    @Override
    public void setSynchronizationDate(Long pSynchronizationDate) {
        aSynchronizationDate = pSynchronizationDate;
    }

    public boolean isEmpty() {
        return getSecurityStates().isEmpty();
    }

    public long getSynchronizationDate() {
        return aSynchronizationDate;
    }
}
