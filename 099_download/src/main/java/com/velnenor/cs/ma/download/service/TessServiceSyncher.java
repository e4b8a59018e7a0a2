package com.velnenor.cs.ma.download.service;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.sonyericsson.cs.ma.tess.engine.GroovyClassCreator;
import com.sonyericsson.cs.ma.tess.engine.scanner.ClassScanner;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataConfigurationAttribute;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileSynch;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileSynchSecure;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataProdIdentificationFormula;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataServiceComposition;
import com.velnenor.cs.generic.collection.MapUtils;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.service.LegacyServiceId;
import com.velnenor.cs.ma.download.communication.ScriptResourceGetter;
import com.velnenor.cs.ma.download.communication.TessServerFacade;
import com.velnenor.cs.ma.download.file.BlobSynchronizer;
import com.velnenor.cs.ma.download.file.DownloadFileException;
import com.velnenor.cs.ma.download.internal.DownloadErrorCodes;
import com.velnenor.cs.ma.download.internal.DownloadMessages;
import com.velnenor.cs.ma.fc.core.dao.DataAccessException;
import com.velnenor.cs.ma.fc.domain.service.ServiceCorruptException;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.cs.ma.fc.domain.service.match.ServiceProductMatcherFactory;
import com.velnenor.cs.ma.fc.localdb.DataScriptWrapper;
import com.velnenor.cs.ma.fc.localdb.LocalDbProdIdFormula;
import com.velnenor.cs.ma.fc.localdb.extension.LocalDbFacade;
import com.velnenor.cs.ma.fc.localdb.extension.LocalDbFacadeImpl;
import com.velnenor.cs.ma.fc.localdb.extension.vo.ConfigurationVO;
import com.velnenor.cs.ma.fc.localdb.extension.vo.ServiceVO;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.script.ScriptException;

/**
 * Represents a synchronizer for a Tess service.
 */
public class TessServiceSyncher
{
    /** Logging specialization. */
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /** For getting resources from server. */
    private final ScriptResourceGetter aScriptResourceGetter;

    /** The interface to the local database. */
    private final LocalDbFacade aLocalDb;

    /** For synching Tess files. */
    private final TessFileSyncher aFileSyncher;

    /**
     * Creates an instance.
     *
     * @param aScriptResourceGetter
     *            For getting resources from server.
     * @param aFileSynchronizer
     *            For downloading the service script files to the local server.
     */
    public TessServiceSyncher(
            ScriptResourceGetter aScriptResourceGetter,
            BlobSynchronizer aFileSynchronizer)
    {
        this.aScriptResourceGetter = aScriptResourceGetter;
        this.aLocalDb = LocalDbFacadeImpl.getInstance();
        this.aFileSyncher = new TessFileSyncher(aScriptResourceGetter, aFileSynchronizer, aLocalDb);
    }

    /**
     * Downloads a Tess service.
     *
     * This method will use the facade to get the service composition from the server.
     * Based on this info, it will fetch the configuration files and store the information
     * in the local database.
     *
     * @param aNotifierInfo
     *            Contains information about which service should be synchronized.
     * @param aProgressMonitor
     *            For progress information to user while downloading a relatively big file to the terminal.
     *
     * @return The synchronized service.
     *
     * @throws ServiceSynchronizationException
     *             Thrown if a certain error occurs.
     * @throws Ma3ServerException
     *             Thrown if a certain error occurs.
     * @throws DownloadFileException
     *             Thrown if a certain error occurs.
     * @throws ServiceCorruptException
     *             Thrown if a certain error occurs.
     */
    public ServiceVO downloadServiceComposition(
            DataScriptWrapper aNotifierInfo,
            ProgressMonitor aProgressMonitor)
                    throws ServiceSynchronizationException,
                    Ma3ServerException,
                    DownloadFileException,
                    ServiceCorruptException
    {
        TessServerFacade factory = new TessServerFacade(aScriptResourceGetter);
        final LegacyServiceId serviceId = aNotifierInfo.getServiceId();

        aLogger.debug("About to synchronize service: " + aNotifierInfo.getScriptName()
                + ", " + serviceId);

        // Taken before any network or file work, so the stored synchronization time is when the
        // sync started, not when it finished.
        Date syncTime = new Date();

        // The network work is done at the start, before any files are synch'd
        DataServiceComposition serviceComposition;
        try
        {
            serviceComposition = factory.getService(aNotifierInfo);
            // A null composition means the server no longer offers this service, so the local copy
            // is deleted by service id before error code 9 is raised.
            if (serviceComposition == null)
            {
                aLocalDb.deleteService(serviceId);
                throw new ServiceSynchronizationException(DownloadMessages.ServiceNotAccessibleAnymore,
                        Integer.valueOf(9));
            }
            else if (!isServiceStillAccessible(serviceComposition))
            {
                // The composition exists but no longer matches the product, so the local entry is
                // looked up and removed by its local id. When nothing is stored locally, only the
                // exception is thrown.
                ServiceVO service = aLocalDb.getService(serviceId);
                if (service != null)
                {
                    long localDbId = service.getLocalId();
                    aLocalDb.deleteServiceByLocalId(localDbId);
                }
                throw new ServiceSynchronizationException(DownloadMessages.ServiceNotAccessibleAnymore,
                        Integer.valueOf(9));
            }
        }
        catch (Ma3ServerException e)
        {
            // If the service is not found the implication is the same as if the product mismatch
            throw new ServiceSynchronizationException(DownloadMessages.ServiceNotAccessibleAnymore,
                    Integer.valueOf(-30));
        }
        catch (SQLException e)
        {
            // An SQLException here can come from the local delete calls or from the formula lookup
            // in isServiceStillAccessible, and both are reported as a corrupt local DB.
            String errorMessage = "Detected corrupt local DB when attempting to read "
                    + "information about Tess service: " + e.getMessage();
            aLogger.fatal(DownloadErrorCodes.EC_A6_001, errorMessage, e);
            throw new DataAccessException(errorMessage, e);
        }

        // Derives the enum constant name from the server's display type: "Foo Bar" becomes
        // "FOO_BAR", with ENGLISH fixed so the result does not depend on the default locale. An
        // unknown name makes valueOf throw IllegalArgumentException, which escapes this method
        // unchecked.
        ServiceType serviceType = ServiceType.valueOf(serviceComposition.getServiceType()
                .replace(" ", "_")
                .toUpperCase(Locale.ENGLISH));

        // Filter out via groovy parsing
        filterFiles(serviceComposition.getCode(), serviceComposition.getAttributes(), serviceType);

        List<DataFileSynchSecure> filesToSync = new ArrayList<DataFileSynchSecure>();
        // The raw double cast gets past generics so the map values can be walked as DataFileSynch;
        // each one is then cast to DataFileSynchSecure, and a value of any other type makes the
        // loop throw ClassCastException.
        for (DataFileSynch cf : (Collection<DataFileSynch>) (Collection) serviceComposition.getFileAttributes().values())
        {
            filesToSync.add((DataFileSynchSecure)cf);
        }

        // Files are synchronized before the service row is inserted, so a failed download leaves
        // the local DB without the new service entry.
        aFileSyncher.synchFiles(filesToSync, aProgressMonitor);

        ServiceVO sc = convertServiceObjectToValueObject(serviceComposition, syncTime);

        // Insert the information into the local DB.
        try
        {
            // The insert happens only after all files are synchronized; when it fails, the files
            // have already been written.
            aLocalDb.insertService(sc);
        }
        catch (SQLException e)
        {
            String errorMessage = "Detected corrupt local DB when attempting to update "
                    + "downloaded Tess service: " + e.getMessage();
            aLogger.fatal(DownloadErrorCodes.EC_A6_002, errorMessage, e);
            throw new DataAccessException(errorMessage, e);
        }

        return sc;
    }

    /**
     * Filters the configuration attributes, keeping only those whose keys are
     * configuration keys of the compiled service script.
     *
     * @param aServiceCode
     *            The code for the service to be synched.
     * @param aFileMap
     *            Attributes for getting the files from the server.
     * @param aServiceType
     *            The type of the service being checked.
     *
     * @throws ServiceCorruptException
     *             Thrown if a certain error occurs.
     */
    private static void filterFiles(String aServiceCode,
            Map<String, DataConfigurationAttribute> aFileMap,
            ServiceType aServiceType)
                    throws ServiceCorruptException
    {
        // Compiles the service code to find its configuration key fields. A compile failure is
        // reported as a corrupt service with code -37.
        final GroovyClassCreator groovyClassCreator = new GroovyClassCreator(aServiceCode);

        Class<?> serviceClass;
        try
        {
            serviceClass = groovyClassCreator.parse();
        }
        catch (ScriptException e)
        {
            aLogger.error(CoreErrorCodes.EC_A3_037, "Failed to compile tess logic", e);
            throw new ServiceCorruptException("The service is invalid (cannot be compiled).",
                    -37,
                    e);
        }
        ClassScanner filter = new ClassScanner(serviceClass);

        // Removes from aFileMap, in place, every entry whose key is not a configuration key field
        // for this service type. The caller's map, which is the composition's own attribute map,
        // is changed.
        MapUtils.filterMap(aFileMap, filter.getConfigurationKeyFieldMap(aServiceType).keySet());
    }

    /**
     * Checks if a Tess service is still accessible.
     *
     * @param aServiceComposition
     *            Contains the information to be checked if still accessible.
     *
     * @return A boolean indicating if a Tess service is still accessible.
     *
     * @throws SQLException
     *             Thrown if a certain error occurs.
     */
    private static boolean isServiceStillAccessible(DataServiceComposition aServiceComposition)
            throws SQLException
    {
        DataIdentifier[] dataIdentifiers = aServiceComposition.getDataIdentifier();
        List<Identifier> identifiers = toIdentiferList(dataIdentifiers);

        DataProdIdentificationFormula formula;
        // When no formula is stored for the pidf id, the service counts as not accessible and
        // matching is skipped.
        formula = LocalDbProdIdFormula.getFormula(aServiceComposition.getPidfId());
        boolean equal = false;
        if (formula != null)
        {
            // The same identifiers are passed both to build the matcher and as the list being
            // matched; the result is true only when the formula-based matcher accepts them.
            equal = ServiceProductMatcherFactory.createMatcher(formula, dataIdentifiers)
                    .isMatching(identifiers);
        }

        return equal;
    }

    /**
     * Converts a list of data identifiers to the corresponding domain object.
     *
     * @param aDataIdentifiers
     *            Data identifiers.
     *
     * @return A list of data identifiers in domain object.
     */
    static List<Identifier> toIdentiferList(DataIdentifier[] aDataIdentifiers)
    {
        // Keeps the input order, one Identifier per element. An empty array gives an empty list,
        // and a null array throws NullPointerException.
        List<Identifier> identifiers = new ArrayList<Identifier>();
        for (DataIdentifier dataIdentifier : aDataIdentifiers)
        {
            String category = dataIdentifier.aIdentifierCategory;
            String value = dataIdentifier.aIdentifierValue;
            identifiers.add(new Identifier(category, value));
        }
        return identifiers;
    }

    /**
     * Converts a service object to the local DB object one.
     *
     * @param aServiceComposition
     *            Service object to be converted.
     * @param aSyncTime
     *            Time to store as the time of sync (stored in the local DB).
     *
     * @return The service object converted to local DB object one.
     */
    private static ServiceVO convertServiceObjectToValueObject(
            DataServiceComposition aServiceComposition,
            Date aSyncTime)
    {
        ConfigurationVO configurationVO = new ConfigurationVO();
        configurationVO.setId(aServiceComposition.getConfigurationId());
        // The attributes stored here are the map already trimmed by filterFiles, since the same
        // map object is reused.
        configurationVO.setAttributes(aServiceComposition.getAttributes());

        final LegacyServiceId serviceId = new LegacyServiceId(
                aServiceComposition.getServiceId(),
                aServiceComposition.getDomainId());
        ServiceVO scVO = new ServiceVO(serviceId);
        scVO.setCode(aServiceComposition.getCode());
        scVO.setConfiguration(configurationVO);
        // Unlike the type used for filtering, this one is built with toServiceType from the
        // untransformed server string.
        scVO.setServiceType(com.velnenor.cs.ma.domain.service.ServiceType.toServiceType(
                aServiceComposition.getServiceType()));
        scVO.setDescription(aServiceComposition.getServiceDescription());
        scVO.setDomainName(aServiceComposition.getDomainName());
        scVO.setName(aServiceComposition.getServiceName());
        scVO.setOnlineOnly(aServiceComposition.isOnlineOnly());
        scVO.setPidfId(aServiceComposition.getPidfId());
        scVO.setTestVersion(aServiceComposition.isTestVersion());
        scVO.setDataIdentifiers(aServiceComposition.getDataIdentifier());
        scVO.setLastModifiedDate(aServiceComposition.getLastUpdated());
        // Stored as epoch milliseconds.
        scVO.setSynchronizationTime(aSyncTime.getTime());

        return scVO;
    }

}
