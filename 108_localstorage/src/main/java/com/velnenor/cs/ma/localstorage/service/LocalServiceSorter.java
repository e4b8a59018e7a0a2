/*
 * Filters local software services by a platform's version rules and returns them ordered from the
 * highest version down. For each service it looks up the meta service and builds a VersionInfo
 * from its software components through the UpdatePlatform chosen by key. It drops services below
 * the minimum version or CDF revision and wraps the rest with their VersionInfo for sorting. The
 * wrapper lets each VersionInfo be computed once and then compared directly.
 */
package com.velnenor.cs.ma.localstorage.service;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.softwarerevisionlogic.logic.CDFRevisionLogic;
import com.sonyericsson.cs.softwarerevisionlogic.logic.RevisionComparisonException;
import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.service.MetaService;
import com.velnenor.cs.ess.shared.service.MetaServices;
import com.velnenor.cs.ess.shared.updateplatform.UpdatePlatform;
import com.velnenor.cs.ess.shared.updateplatform.UpdatePlatforms;
import com.velnenor.cs.ess.shared.updateplatform.VersionInfo;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.cs.ma.localstorage.internal.LocalStorageErrorCodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of {@link ServiceSorter} using local storages for retrieving and sorting List of
 * {@link LocalSoftwareEssService}:s.
 *
 */
public class LocalServiceSorter implements ServiceSorter {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private final UpdatePlatforms aUpdatePlatforms;

    /**
     * Default constructor
     */
    public LocalServiceSorter() {
        // Uses the shared UpdatePlatforms instance; the package-private constructor lets another
        // set of platforms be supplied.
        this(UpdatePlatforms.getInstance());
    }

    /**
     * Constructor using given UpdatePlatforms.
     *
     * @param aPlatforms
     *            the UpdatePlatforms to use.
     */
    LocalServiceSorter(final UpdatePlatforms aPlatforms) {
        aUpdatePlatforms = aPlatforms;
    }

    @Override
    public List<LocalSoftwareEssService> sortServicesByVersionInfo(final String aUpdatePlatformKey,
            final List<LocalSoftwareEssService> aServices,
            final VersionInfo aMinimumVersionInfo,
            final String aCDFRevision) {
        final KeyString key = new KeyString(aUpdatePlatformKey);
        final UpdatePlatform updatePlatform = aUpdatePlatforms.findByKey(key);
        
        // An unknown platform key fails the whole call before any service is examined, after a
        // warning is logged.
        if (updatePlatform == null) {
            aLogger.warn(LocalStorageErrorCodes.EC_B5_30E, "No local UpdatePlatform matching the key '"
                    + key.getValue() + "'");
            throw new IllegalArgumentException("Unsupported platform key: '" + aUpdatePlatformKey + "'.");
        }

        // Sized to the input, the most entries it can receive.
        final List<ServiceComparableByVersionInfo> comparableServices =
                new ArrayList<ServiceComparableByVersionInfo>(aServices.size());
        final MetaServices metaServices = MetaServices.getInstance();

        for (LocalSoftwareEssService service : aServices) {
            boolean isSkipped = false;
            // A service whose meta service key is unknown is skipped.
            final MetaService metaService = metaServices.findByKey(new KeyString(service.getMetaServiceKey()));
            if (metaService == null) {
                aLogger.debug("Skipping service due to unknown meta service (" + service + ")");
                continue;
            }
            // Built with the customization type of the meta service found above.
            final VersionInfo serviceVI = updatePlatform.createFromSoftwareComponents(
                        ISoftwareComponentFactory.toISoftwareComponents(service.getSoftwareComponents()),
                            metaService.getCustomizationType());
            // A null VersionInfo drops the service without any log line.
            if (serviceVI != null) {
                try {
                    if (aMinimumVersionInfo != null) {
                        // A positive result means the minimum is above this service's version, so
                        // the service is skipped, while an equal version is kept. Any exception
                        // from the comparison also skips it.
                        if (aMinimumVersionInfo.compareTo(serviceVI) > 0) {
                            aLogger.debug("Skipping service due to too low version (" + service + ")");
                            continue;
                        }
                    }
                } catch (Exception e) {
                    aLogger.debug("Skipping service due to not being able to compare revisions (" + service
                            + ", Message: " + e.getMessage() + ")");
                    continue;
                }

                // Every component whose type is exactly "CDF" is compared, without stopping at the
                // first, and a single CDF component below aCDFRevision is enough to skip the
                // service. When aCDFRevision is null, no comparison is done.
                for (SoftwareComponent swc : service.getSoftwareComponents()) {
                    if (swc.getType().equals("CDF")) {
                        CDFRevisionLogic revisionLogic = new CDFRevisionLogic();
                        try {
                            if (aCDFRevision != null) {
                                if (revisionLogic.compareRevisions(aCDFRevision, swc.getVersion()) > 0) {
                                    aLogger.debug("Skipping service due to too low version of CDF(" + service + ")");
                                    isSkipped = true;
                                }
                            }
                        } catch (RevisionComparisonException e) {
                            // A revision that cannot be compared is only logged, so the service is
                            // still kept.
                            aLogger.debug("Failed to compare CDF versions: " + e.getMessage());
                        }
                    }
                }
                if (!isSkipped) {
                    comparableServices.add(new ServiceComparableByVersionInfo(service,
                            serviceVI));
                }
            }
        }
        // Sorting ascending and then reversing puts the highest version first. Because the sort is
        // stable, services with equal versions, say A then B in input order, come out as B then A.
        Collections.sort(comparableServices);
        Collections.reverse(comparableServices);

        final List<LocalSoftwareEssService> sortedServices = new ArrayList<LocalSoftwareEssService>();
        for (ServiceComparableByVersionInfo service : comparableServices) {
            sortedServices.add(service.getService());
        }
        return sortedServices;
    }

    /**
     * Pairs a service with the VersionInfo computed for it, so sorting compares stored values
     * instead of rebuilding them.
     */
    static class ServiceComparableByVersionInfo implements Comparable<ServiceComparableByVersionInfo> {

        private final LocalSoftwareEssService aService;
        private final VersionInfo aVersionInfo;

        ServiceComparableByVersionInfo(final LocalSoftwareEssService aService, final VersionInfo aVersionInfo) {
            this.aService = aService;
            this.aVersionInfo = aVersionInfo;
        }

        LocalSoftwareEssService getService() {
            return aService;
        }

        @Override
        public int compareTo(final ServiceComparableByVersionInfo o) {
            // Ties keep VersionInfo's result of zero; no secondary key is used.
            return aVersionInfo.compareTo(o.aVersionInfo);
        }

    }

}
