package com.velnenor.cs.ma3.client.emma.ui.servicelist.configure;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIErrorCodes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.ui.IMemento;

/**
 * Keeps track of all file attribute overrides of services.
 */
public class OverrideConfigHistory {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private static final String CONFIGURATION_OVERRIDE_HISTORY = "configurationOverrideHistory";
    /**
     * This is the cap on stored entries. It is enforced only when saving.
     */
    private static final int MAX_ENTRIES = 100;
    
    /**
     * This set is kept in memory only and is not saved or loaded with the memento.
     */
    private final Set<ServiceId> aEnabledIds = new HashSet<>();
    private final Map<ServiceId, OverrideConfigEntry> aIdToConfigMap = new HashMap<>();

    /**
     * Create a history of all file attribute overrides. 
     * @param pRootMemento memento to load the data from. 
     */
    public OverrideConfigHistory(final IMemento pRootMemento) {
        if (pRootMemento != null) {
            IMemento vChild = pRootMemento.getChild(CONFIGURATION_OVERRIDE_HISTORY);
            if (vChild != null) {
                IMemento[] vConfigMementos = vChild.getChildren(OverrideConfigEntry.ELEMENT_NAME);
                for (IMemento vConfigMemento : vConfigMementos) {
                    // A broken entry is logged and skipped, so one bad entry does not stop the
                    // others from loading.
                    try {
                        OverrideConfigEntry vConfig = OverrideConfigEntry.load(vConfigMemento);
                        if (vConfig != null) {
                            set(vConfig);
                        }
                    } catch (Exception pEx) {
                        aLogger.error(EmmaUIErrorCodes.EC_B1_00A, 
                                "Failed to load override configuration: " + pEx.getMessage(), pEx);
                    }
                }
            }
        }
    }
    
    /**
     * Return if Override Config option is checked for a service.
     * @param pServiceId service id
     * @return true if Override option is checked, or false if not.
     */
    public boolean isOverrideChecked(final ServiceId pServiceId) {
        return aEnabledIds.contains(pServiceId);
    }

    /**
     * Check or uncheck Override Config option for a service.
     * @param pServiceId the service 
     * @param pEnabled true for enable, or false for disable.
     */
    public void setOverrideChecked(final ServiceId pServiceId, final boolean pEnabled) {
        if (pEnabled) {
            aEnabledIds.add(pServiceId);
        } else {
            aEnabledIds.remove(pServiceId);
        }
    }
    
    /**
     * Save all attribute overrides.
     * @param pRootMemento memento to save the override history into.
     */
    public void save(final IMemento pRootMemento) {
        // Pruning changes the live map, so entries dropped here are gone from memory as well as
        // from the saved data.
        removeOldEntriesIfTooMany(aIdToConfigMap, MAX_ENTRIES);
        
        IMemento vHistoryMemento = pRootMemento.createChild(CONFIGURATION_OVERRIDE_HISTORY);
        Set<ServiceId> vIdSet = aIdToConfigMap.keySet();
        for (ServiceId vId : vIdSet) {
            OverrideConfigEntry vOverrideConfigEntry = aIdToConfigMap.get(vId);
            IMemento vConfigMemento = vHistoryMemento.createChild(OverrideConfigEntry.ELEMENT_NAME);
            vOverrideConfigEntry.save(vConfigMemento);
        }
    }

    /**
     * Get the override config for the supplied id.
     * @param pServiceId the service id to get configuration for.
     * @return configs map entry.
     */
    OverrideConfigEntry get(final ServiceId pServiceId) {
        return aIdToConfigMap.get(pServiceId); 
    }

    /**
     * Set an override config.
     * @param pConfig the configuration to add.
     */
    void set(final OverrideConfigEntry pConfig) {
        ServiceId vId = pConfig.getServiceId();
        // An entry with no overrides removes the service's stored entry instead of being kept. A
        // service therefore never holds an empty entry.
        if (!pConfig.isEmpty()) {
            aIdToConfigMap.put(vId, pConfig);
        } else {
            aIdToConfigMap.remove(vId);
        }
    }

    /**
     * Remove old entries if there are too many.
     * @param pConfigEntries all config entries.
     * @param pMaxNbr the maximum allowed number of entries.
     */
    static void removeOldEntriesIfTooMany(final Map<ServiceId, OverrideConfigEntry> pConfigEntries, final int pMaxNbr) {
        if (pConfigEntries.size() > pMaxNbr) {
            Collection<OverrideConfigEntry> vEntries = pConfigEntries.values();
            List<OverrideConfigEntry> vEntryList = new ArrayList<>(vEntries);
            // Entries are sorted oldest first by lastUsed, so the removal loop drops the least
            // recently used. For example, 103 entries with a limit of 100 removes the 3 oldest.
            Collections.sort(vEntryList, (pEntry1, pEntry2) -> {
                // Long.compare is avoided here but gives the same result. Entries with equal times
                // keep the order they had in the map.
                if (pEntry1.getLastUsed() > pEntry2.getLastUsed()) {
                    return 1;
                } else if (pEntry1.getLastUsed() < pEntry2.getLastUsed()) {
                    return -1;
                } else {
                    return 0;
                }
            });
            
            int vSize = vEntryList.size();
            int vNbrToRemove = vSize - pMaxNbr;
            for (int vI = 0; vI < vNbrToRemove; vI++) {
                OverrideConfigEntry vOldConfig = vEntryList.get(vI);
                ServiceId vId = vOldConfig.getServiceId();
                pConfigEntries.remove(vId);
            }

            aLogger.info("Removed " + vNbrToRemove + " old config entries.");
        }
    }
    
}
