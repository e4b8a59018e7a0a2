/*
 * Works out a device's security-state type from its key/value properties by trying three sources
 * in order: the "SecurityState" value resolved through the container held by the
 * SecurityStateStorage service, then a direct "SecurityStateType" key, then the legacy-platform
 * utility when the "HWPlatform" value counts as legacy. The Identifier-list overload copies up to
 * five named identifiers into key/value pairs and hands them to the collection overload, so both
 * entry points share one decision path. The class keeps no state between calls, and the storage
 * service is looked up again on every call.
 */
package swup.ma.client.securitystate;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.shared.KeyValuePair;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.client.api.securitystate.SecurityStateContainer;
import com.velnenor.cs.ma.client.api.securitystate.SecurityStateStorage;
import com.velnenor.cs.ma.client.api.securitystate.SecurityStateTypeService;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.fc.domain.securitystate.LegacySecurityStateUtility;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * This class determines the security-state type of a device from its properties.
 */
public class SecurityStateTypeServiceImpl implements SecurityStateTypeService {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    @Override
    public Optional<SecurityStateType> findSecurityStateType(final Collection<KeyValuePair> pProperties) {
        Optional<String> securityState = getIdentifier(pProperties, "SecurityState");
        if (securityState.isPresent()) {
            Optional<SecurityStateContainer> securityStates = getSecurityStates();
            // A usable container gives the final answer, even an empty one, so the later sources
            // are skipped. The code only falls through when the storage service is missing or its
            // container is empty.
            if (securityStates.isPresent() && !securityStates.get().isEmpty()) {
                return securityStates.get().getSecurityStateType(securityState.get());
            }
            aLogger.info("Failed to retrieve SecurityStateType with the following Security State: " + securityState);
        }

        // When this key is present, its result is returned as is; an unknown key gives null from
        // getByKey, which becomes empty without trying the legacy platforms.
        Optional<String> securityStateType = getIdentifier(pProperties, "SecurityStateType");
        if (securityStateType.isPresent()) {
            return Optional.ofNullable(SecurityStateType.getByKey(securityStateType.get()));
        } else if (isLegacyHwPlatform(pProperties)) {
            aLogger.debug("Searching known legacy platforms for a security-state type.");
            // Only this step receives the whole property collection, so keys such as Color or
            // SW_AID can reach it from the list overload.
            return Optional.ofNullable(LegacySecurityStateUtility.findSecurityStateType(pProperties));
        }

        return Optional.empty();
    }

    private boolean isLegacyHwPlatform(final Collection<KeyValuePair> pProperties) {
        Optional<String> hwPlatform = getIdentifier(pProperties, "HWPlatform");
        return LegacySecurityStateUtility.isLegacyHwPlatform(hwPlatform);
    }

    /**
     * Returns the first pair whose key matches exactly (case-sensitive); a matching pair with a
     * null value reads the same as a missing key.
     */
    private Optional<String> getIdentifier(final Collection<KeyValuePair> pProperties, final String pKey) {
        for (KeyValuePair pair : pProperties) {
            if (pair.getKey().equals(pKey)) {
                return Optional.ofNullable(pair.getValue());
            }
        }
        return Optional.empty();
    }

    private Optional<SecurityStateContainer> getSecurityStates() {
        // A new lookup on each call means a storage service registered after this one starts is
        // still found.
        OSGiServiceLookUp serviceLookUp = new OSGiServiceLookUpUtil(SecurityStateTypeServiceImpl.class);
        SecurityStateStorage securityStateStorage = serviceLookUp.getService(SecurityStateStorage.class);
        if (securityStateStorage != null) {
            return Optional.of(securityStateStorage.getSecurityStateContainer());
        }
        return Optional.empty();
    }

    @Override
    public Optional<SecurityStateType> findSecurityStateType(final List<Identifier> pIdentifiers) {
        // Order of insertion does not matter, since each key is later found by name; identifiers
        // with other names are dropped.
        List<KeyValuePair> props = new ArrayList<>();
        getFromRawIdentifier(pIdentifiers, "SecurityStateType", "SecurityStateType")
                .ifPresent(props::add);
        getFromRawIdentifier(pIdentifiers, "SecurityState", "SecurityState")
                .ifPresent(props::add);
        getFromRawIdentifier(pIdentifiers, "HWPlatform", "HWPlatform")
                .ifPresent(props::add);
        getFromRawIdentifier(pIdentifiers, "Color", "Color")
                .ifPresent(props::add);
        getFromRawIdentifier(pIdentifiers, "SW_AID", "SW_AID")
                .ifPresent(props::add);

        return findSecurityStateType((Collection<KeyValuePair>) props);
    }

    /**
     * Copies the first identifier with the given name into a pair keyed by the second name. With
     * both names equal, as in every call here, an identifier named "HWPlatform" becomes the pair
     * ("HWPlatform", its value).
     */
    private Optional<KeyValuePair> getFromRawIdentifier(final List<Identifier> pIdentifiers,
            final String pSoftwareArtifactIdentifierName, final String pAndroidServiceName) {
        for (Identifier identifier : pIdentifiers) {
            if (identifier.getName().equals(pSoftwareArtifactIdentifierName)) {
                return Optional.of(new KeyValuePair(pAndroidServiceName, identifier.getValue()));
            }
        }
        return Optional.empty();
    }
}
