package com.velnenor.cs.ma3.serviceclient.core.service;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;
import com.velnenor.cs.ma.domain.service.ServiceRequirement;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Used by the LegacyServiceFactory to parse out requirements from data
 * script identifiers.
 *
 */
class RequirementsParser {
    /**
     * The category match is case-sensitive, for example "scriptproperty" is not recognized.
     */
    static final String SCRIPT_PROPERTY_CATEGORY = "ScriptProperty";
    /** Mapping between DataScript Identifier value and ServiceRequirement. */
    private static final Map<String, ServiceRequirement> aIdValueToRequirementMap =
        new HashMap<String, ServiceRequirement>();
    static {
        // Only this identifier value maps to a requirement; any other ScriptProperty value is
        // ignored.
        aIdValueToRequirementMap.put("RequiresAvailablePhoneStorageCheck10Percent",
                ServiceRequirement.CONFIRM_STORAGE_AT_LEAST_10_PERCENT);
    }

    private RequirementsParser() {
        // Empty
    }

    /**
     * Parses the requirements defined in the given data identifiers.
     * @param identifierList identifiers that may hold requirements.
     * @return a set of requirements. May be empty, never null.
     */
    static Set<ServiceRequirement> parse(DataIdentifier... identifierList) {
        // A set is used, so a requirement that appears more than once is stored once.
        Set<ServiceRequirement> requirements = new HashSet<ServiceRequirement>();
        for (DataIdentifier id : identifierList) {
            if (SCRIPT_PROPERTY_CATEGORY.equals(id.getCategory())) {
                ServiceRequirement requirement = toRequirement(id);
                if (requirement != null) {
                    requirements.add(requirement);
                }
            }
        }
        return requirements;
    }

    /**
     * Tries to parse out a ServiceRequirement from a data identifier.
     * @param id the ID to parse.
     * @return the corresponding requirement or null.
     */
    private static ServiceRequirement toRequirement(final DataIdentifier id) {
        String value = id.getValue();
        // Unknown values return null, and parse skips them.
        return aIdValueToRequirementMap.get(value);
    }

}
