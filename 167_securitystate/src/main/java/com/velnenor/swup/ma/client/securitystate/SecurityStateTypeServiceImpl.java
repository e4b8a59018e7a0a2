/*
 * Resolves a SecurityStateType from device identifiers, given either as key-value pairs or as raw
 * Identifier objects that are first copied into pairs under five fixed names. Resolution tries an
 * explicit SecurityStateType key first. Next it tries a legacy hardware-platform lookup through
 * LegacySecurityStateUtility. Last it maps a SecurityState value through the container of a
 * SecurityStateStorage service found at call time. The first step that applies decides the result,
 * and later steps are not tried even when that step yields empty.
 */
package com.velnenor.swup.ma.client.securitystate;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.shared.KeyValuePair;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.securitystate.SecurityStateContainer;
import com.velnenor.cs.ma.client.api.securitystate.SecurityStateStorage;
import com.velnenor.cs.ma.client.api.securitystate.SecurityStateTypeService;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.fc.domain.securitystate.LegacySecurityStateUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * Finds the SecurityStateType use from either a given SecurityStateType,
 * SecurityState or PackageColor from a legacy platform.
 */
public class SecurityStateTypeServiceImpl implements SecurityStateTypeService {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * This method will analyze the argument and try to find the corresponding SecurityStateType.
     * In case no securityStateType is found, an attempt is made to find the securityStateType from
     * the securityState.
     *
     * @param pIdentifiers, list of identifiers
     *
     * @return Optional SecurityStateType
     */
    @Override
    public Optional<SecurityStateType> findSecurityStateType(Collection<KeyValuePair> pIdentifiers) {
        // An explicit type wins. If this key is present but getByKey finds nothing, the result is
        // empty, with no fallback to the steps below.
        Optional<String> vSecurityStateType = getIdentifier(pIdentifiers, "SecurityStateType");
        if (vSecurityStateType.isPresent()) {
            return Optional.ofNullable(SecurityStateType.getByKey(vSecurityStateType.get()));
        }
        // The HWPlatform value alone decides whether the platform is legacy. For legacy platforms
        // the utility receives the whole identifier collection, and the SecurityState path is
        // skipped.
        if (isLegacyHwPlatform(pIdentifiers)) {
            aLogger.debug("Searching known legacy platforms for a security-state type.");
            return Optional.ofNullable(LegacySecurityStateUtility.findSecurityStateType(pIdentifiers));
        }
        Optional<String> vSecurityState = getIdentifier(pIdentifiers, "SecurityState");
        if (vSecurityState.isPresent()) {
            Optional<SecurityStateContainer> vContainer = getSecurityStates();
            // A missing storage service and an empty container both end here in the info log and
            // an empty result.
            if (vContainer.isPresent() && !vContainer.get().isEmpty()) {
                return vContainer.get().getSecurityStateType(vSecurityState.get());
            } else {
                aLogger.info("Failed to retrieve SecurityStateType with the following Security State: " +
                        vSecurityState);
            }
        }
        return Optional.empty();
    }

    private boolean isLegacyHwPlatform(Collection<KeyValuePair> pIdentifiers) {
        return LegacySecurityStateUtility.isLegacyHwPlatform(getIdentifier(pIdentifiers, "HWPlatform"));
    }

    /**
     * Linear scan that stops at the first pair whose key matches exactly, with case counted, so
     * later duplicates are ignored. A null value is treated as if the key were absent.
     */
    private Optional<String> getIdentifier(Collection<KeyValuePair> pIdentifiers, String pIdentiferKey) {
        for(KeyValuePair vKeyValuePair : pIdentifiers) {
            if(vKeyValuePair.getKey().equals(pIdentiferKey)) {
                return Optional.ofNullable(vKeyValuePair.getValue());
            }
        }
        return Optional.empty();
    }

    /**
     * The storage is looked up on every call, so the result follows whichever service is available
     * at that moment. When no service is found, the result is empty.
     */
    private Optional<SecurityStateContainer> getSecurityStates() {
        SecurityStateStorage vSecurityStateStorage =
                LookupServices.getService(SecurityStateTypeServiceImpl.class, SecurityStateStorage.class);
        if (vSecurityStateStorage != null) {
            return Optional.of(vSecurityStateStorage.getSecurityStateContainer());
        }
        return Optional.empty();
    }

    @Override
    public Optional<SecurityStateType> findSecurityStateType(List<Identifier> pIdentifierList) {
        // Only these five names are carried over, and every other identifier is dropped before
        // resolution. A name that appears several times contributes only its first occurrence.
        Collection<KeyValuePair> vCollection = new ArrayList<>();
        getFromRawIdentifier(pIdentifierList, "SecurityStateType", "SecurityStateType")
                .ifPresent(vCollection::add);
        getFromRawIdentifier(pIdentifierList, "SecurityState", "SecurityState")
                .ifPresent(vCollection::add);
        getFromRawIdentifier(pIdentifierList, "HWPlatform", "HWPlatform")
                .ifPresent(vCollection::add);
        getFromRawIdentifier(pIdentifierList, "Color", "Color")
                .ifPresent(vCollection::add);
        getFromRawIdentifier(pIdentifierList, "SW_AID", "SW_AID")
                .ifPresent(vCollection::add);

        return findSecurityStateType(vCollection);
    }

    /**
     * Matches the identifier name exactly and rewraps its value under the new key. For example,
     * Identifier HWPlatform=X becomes the pair HWPlatform=X, since every caller here passes the
     * same name for both keys.
     */
    private Optional<KeyValuePair> getFromRawIdentifier(List<Identifier> pList, String pKey, String pNewIdentifierKey) {
        for (Identifier vIdentifier : pList) {
            if (vIdentifier.getName().equals(pKey)) {
                return Optional.of(new KeyValuePair(pNewIdentifierKey, vIdentifier.getValue()));
            }
        }
        return Optional.empty();
    }
}
