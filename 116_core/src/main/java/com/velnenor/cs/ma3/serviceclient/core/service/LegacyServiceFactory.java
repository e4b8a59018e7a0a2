/*
 * Builds LegacyService objects from data script wrappers. Models, sales items and requirements are
 * drawn from the script's identifier list. When no revision is given for a script that is not
 * server-side, the software revision is looked up in the local database. Repair and update scripts
 * are packaged into a MatchingUpdateServices along with a recommendation translated from the
 * update option. createDataScriptWrapper goes the other way, rebuilding a wrapper from a stored
 * ServiceVO so it can pass through createService again.
 */
package com.velnenor.cs.ma3.serviceclient.core.service;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFile;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileProperty;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileSynch;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataScript;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataScriptListInfo;
import com.velnenor.cs.ma3.serviceclient.core.service.UpdateOption;
import com.velnenor.cs.ma.domain.service.LegacyServiceId;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.domain.service.Service;
import com.velnenor.cs.ma.domain.service.ServiceRequirement;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.core.service.MatchingUpdateServices;
import com.velnenor.cs.ma.fc.core.service.UpdateRecommendation;
import com.velnenor.cs.ma.fc.localdb.DataScriptWrapper;
import com.velnenor.cs.ma.fc.localdb.extension.LocalDbFacade;
import com.velnenor.cs.ma.fc.localdb.extension.LocalDbFacadeImpl;
import com.velnenor.cs.ma.fc.localdb.extension.vo.ServiceVO;
import com.velnenor.cs.ma3.serviceclient.core.device.session.MatchingUpdateScripts;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A factory for services.
 */
public class LegacyServiceFactory {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Both category names are matched case-insensitively against identifier categories.
     */
    private static final String MODEL_IDENTIFIER = "model";
    private static final String SALES_ITEM_IDENTIFIER = "SalesItem";

    private LegacyServiceFactory() {
    }

    /**
     * Creates a new {@link LegacyService} from the given DataScript. Note that DataScripts may have
     * a different signature on the server side versus in the local database. In particular the
     * latter lacks the revision attribute. This information may be passed in the revision field to
     * achieve a uniform behavior of the resulting Service object.
     *
     * @param dataScript
     *            the DataScript to extend into a {@link LegacyService}.
     * @param revision If non null this value will be used as the software revision for the returned
     *            LegacyService.
     * @return a service based on the contents in the DataScript.
     */
    public static LegacyService createService(DataScriptWrapper dataScript,
            String revision) {
        String name = dataScript.getScriptName();

        String version = revision;

        // Server-side scripts without a revision keep a null revision; only local scripts fall
        // back to the database lookup.
        if (revision == null && !dataScript.isServerSide()) {
            aLogger.debug("Getting SW rev from local db");
            // Can still be null when the service is not stored locally or has no revision file.
            version = getLocalVersion(dataScript);
        }

        DataIdentifier[] identifierList = dataScript.getIdentifiers();

        // Models are deduplicated and sorted, while sales items are sorted but keep duplicates.
        List<String> models = getIdentifierValues(MODEL_IDENTIFIER, identifierList);
        List<SalesItem> salesItems = getSalesItems(identifierList);

        ServiceType type = ServiceType.toServiceType(dataScript.getServiceName());
        String domain = dataScript.getDomainName();
        long modifiedDate = dataScript.getServiceLastModified();
        String description = dataScript.getClientDescription();
        boolean isTest = dataScript.isTestScript();

        // Unlike the model and sales item lookups, RequirementsParser matches its category with
        // exact case.
        Set<ServiceRequirement> requirements =
                RequirementsParser.parse(identifierList);

        // The constructor derives the service id from the wrapper, so the wrapper itself is passed
        // along as well as its extracted values.
        LegacyService service =
                new LegacyService(
                        name, salesItems, models, type, domain, modifiedDate, description, isTest,
                        dataScript, version, requirements);
        return service;
    }

    /**
     * Creates {@link MatchingUpdateServices} for the given {@link MatchingUpdateScripts}.
     *
     * @param updateScripts
     *            the matching {@link MatchingUpdateScripts} to convert into
     *            {@link MatchingUpdateServices}.
     * @return the {@link MatchingUpdateServices} representing the given {@link MatchingUpdateScripts}.
     */
    public static MatchingUpdateServices createMatchingUpdates(
            MatchingUpdateScripts updateScripts) {

        // A null input yields an empty result rather than null.
        if (updateScripts == null) {
            return new MatchingUpdateServices();
        } else {

            List<Service> services = new LinkedList<Service>();

            // The same revision is applied to both the repair and the update service. When it is
            // null, createService looks in the local database only if the wrapper reports it is
            // not server-side.
            String revision = updateScripts.getSoftwareRevision();

            // handle recovery
            if (updateScripts.isRepairAvailable()) {
                // The repair service is added before the update service, so the list holds zero,
                // one or two entries, with repair first.
                DataScriptListInfo dataScriptListInfo = updateScripts.getRepairScriptListInfo();
                LegacyService recoveryService =
                        createService(new DataScriptWrapper(dataScriptListInfo), revision);
                aLogger.debug("Service revision (repair): "
                        + recoveryService.getSoftwareRevision());
                services.add(recoveryService);
            }

            // handle update
            if (updateScripts.isUpdateAvailable()) {
                DataScriptListInfo dataScriptListInfo = updateScripts.getUpdateScriptInfo();
                LegacyService updateService =
                        createService(new DataScriptWrapper(dataScriptListInfo), revision);
                aLogger.debug("Service revision (update): "
                        + updateService.getSoftwareRevision());
                services.add(updateService);
            }

            UpdateOption updateOption = updateScripts.getUpdateOption();
            UpdateRecommendation updateRecommendation = translateUpdateRecommendation(updateOption);

            MatchingUpdateServices matchingUpdateServices =
                    new MatchingUpdateServices(services, revision, updateRecommendation);
            return matchingUpdateServices;
        }
    }

    static UpdateRecommendation translateUpdateRecommendation(
            UpdateOption updateOption) {

        UpdateRecommendation updateRecommendation = null;

        // Handled before the switch, because switching on a null enum throws NullPointerException.
        if (updateOption == null) {
            aLogger.debug("Update Option: null");
            updateRecommendation = UpdateRecommendation.UNKOWN;
            aLogger.debug("Update Recommendation: "
                    + updateRecommendation.toString());
            return updateRecommendation;
        }

        switch (updateOption) {
            case AVAILABLE:
                updateRecommendation = UpdateRecommendation.UPDATE_AVAILABLE;
                break;
            case REINSTALL:
                // A reinstall option is reported as the product being up to date.
                updateRecommendation = UpdateRecommendation.PRODUCT_UP_TO_DATE;
                break;
            default:
                // Any option other than AVAILABLE or REINSTALL maps to UNKOWN.
                updateRecommendation = UpdateRecommendation.UNKOWN;
        }

        aLogger.debug("Update Option: " + updateOption.toString());
        aLogger.debug("Update Recommendation: "
                + updateRecommendation.toString());

        return updateRecommendation;
    }

    /**
     * Gets the version of the local service instance if it exists.
     *
     * @param dataScript
     *            the dataScript whose version to retrieve.
     * @return the version number or null if it does not exist.
     */
    private static String getLocalVersion(DataScriptWrapper dataScript) {

        LegacyServiceId serviceId = dataScript.getServiceId();

        String version = getVersionFromLocalTessService(serviceId);

        return version;

    }

    /**
     * Looks up the stored service by id and walks every synched file and each of its properties.
     * The first property whose category is "RevisionIdentifier" sets the version to that file's
     * version name. Later matches, including a second such property on the same file, are logged
     * as errors and ignored. Which file wins depends on the map's iteration order.
     */
    private static String getVersionFromLocalTessService(LegacyServiceId serviceId) {

        String version = null;

        LocalDbFacade localDbFacade = null;

        try {
            localDbFacade = LocalDbFacadeImpl.getInstance();

            ServiceVO serviceVO = localDbFacade.getService(serviceId);

            if (serviceVO == null) {
                // No locally stored service means no revision, so null is returned.
                return version;
            }

            Map<String, DataFileSynch> fileSynchAttributes =
                    serviceVO.getConfiguration().getFileSynchAttributes();

            for (Map.Entry<String, DataFileSynch> dataFileSynchEntry
                    : fileSynchAttributes.entrySet()) {


                DataFileSynch dataFileSynch = dataFileSynchEntry.getValue();
                DataFile dataFile = localDbFacade.getFile(dataFileSynch);

                DataFileProperty[] fileProperties = dataFile.getFileProperties();

                for (DataFileProperty property : fileProperties) {

                    String name = dataFile.getFileName();

                    if ("RevisionIdentifier".equals(property.aFilePropertyCategoryName)) {
                        if (version == null) {
                            aLogger.debug("Found RevisionIdentifier on <"
                                    + name + "> version:" + dataFile.aFileVersionName);
                            version = dataFile.aFileVersionName;
                        } else {
                            aLogger.error(CoreErrorCodes.EC_A3_075,
                                    "RevisionIdentifer already found, ignoring <"
                                            + name + "> version:" + dataFile.aFileVersionName);
                        }
                    }
                }

            }

        } catch (Exception e) {
            // Exceptions are logged only at debug level; a version found before the failure is
            // still returned.
            aLogger.debug("Failed to get version: " + e.getMessage());
        }
        return version;
    }

    /**
     * An identifier becomes a sales item when its category is "SalesItem" in any case; its value
     * is paired with its client description. The items are sorted by SalesItem's natural order,
     * and an empty array gives an empty list.
     */
    static List<SalesItem> getSalesItems(final DataIdentifier[] identifierList) {

        List<SalesItem> salesItems = new ArrayList<SalesItem>();
        for (DataIdentifier identifier : identifierList) {
            if (SALES_ITEM_IDENTIFIER.equalsIgnoreCase(identifier.getCategory())) {
                String value = identifier.getValue();
                String description = identifier.aClientDescription;
                salesItems.add(new SalesItem(value, description));
            }
        }

        Collections.sort(salesItems);
        return salesItems;
    }

    /**
     * Reads the category and value fields directly. Repeated values are dropped with a linear
     * contains check, and the result is sorted. For example, the values "B", "a", "B" give ["B",
     * "a"], since uppercase letters sort before lowercase ones.
     */
    static List<String> getIdentifierValues(final String identifier,
            final DataIdentifier[] identifierList) {

        List<String> identifierValues = new ArrayList<String>();
        for (DataIdentifier id : identifierList) {
            if (identifier.equalsIgnoreCase(id.aIdentifierCategory)) {
                String value = id.aIdentifierValue;
                if (!identifierValues.contains(value)) {
                    identifierValues.add(value);
                }
            }
        }

        Collections.sort(identifierValues);
        return identifierValues;
    }

    /**
     * Creates a list of services from the given list of data scripts.
     *
     * @param scriptList a list of data scripts converted into services.
     * @return a list of services
     */
    public static List<Service> createServices(List<DataScriptWrapper> scriptList) {
        // Keeps the input order. Each script is given a null revision, so local scripts get their
        // revision from the database.
        List<Service> serviceList = new ArrayList<Service>(scriptList.size());
        for (DataScriptWrapper wrappedScript : scriptList) {
            serviceList.add(createService(wrappedScript, null));
        }

        return serviceList;
    }

    /**
     * Creates a new {@link DataScriptWrapper} from the given ServiceVO.
     *
     * @param serviceVO
     *            the service to convert into a {@link DataScriptWrapper}.
     * @return the wrapper containing the data stored inside the provided {@link ServiceVO}.
     */

    public static DataScriptWrapper createDataScriptWrapper(ServiceVO serviceVO) {

        Date serverSyncTime = null;
        long syncTime = serviceVO.getSynchronizationTime();
        // A sync time of zero or less is treated as never synced and leaves the date null.
        if (syncTime > 0) {
            serverSyncTime = new Date(syncTime);
        }

        LegacyServiceId serviceId = serviceVO.getServiceId();
        DataIdentifier[] dataIdentifiers = serviceVO.getDataIdentifiers();

        // The positional arguments not taken from serviceVO are fixed at 0L or null.
        DataScript dataScript = new DataScript(
                serviceId.getScriptId(),
                serviceId.getDomainId(),
                serviceVO.getName(),
                serviceVO.getDescription(),
                serviceVO.isOnlineOnly(),
                0L,
                0L,
                null,
                dataIdentifiers,
                0L,
                serviceVO.getDomainName(),
                serviceVO.getServiceType().getName(),
                serviceVO.isTestVersion(),
                serviceVO.getLastModifiedDate()
                );

        // The wrapper carries the server sync date, which may be null.
        return new DataScriptWrapper(dataScript, serverSyncTime);
    }
}
