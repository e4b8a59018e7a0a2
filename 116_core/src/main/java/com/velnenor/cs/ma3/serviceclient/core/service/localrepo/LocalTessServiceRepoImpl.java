/*
 * Builds the composition of a downloaded script service from the local database so it can run
 * offline. getServiceComposition loads the service record and compiles its code to find which
 * configuration keys the code uses, filtering the configuration attributes with that set. It then
 * adds one file attribute for each file-synch entry after checking the file's stored content
 * against its verification code. Database errors become DataAccessException, a missing service or
 * file that fails verification becomes ServiceUnavailableException, and code that does not compile
 * becomes ServiceCorruptException.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.localrepo;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.sonyericsson.cs.ma.tess.engine.GroovyClassCreator;
import com.sonyericsson.cs.ma.tess.engine.scanner.ClassScanner;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataConfigurationAttribute;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileAttribute;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileSynch;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataServiceComposition;
import com.velnenor.cs.generic.collection.MapUtils;
import com.velnenor.cs.ma.domain.service.LegacyServiceId;
import com.velnenor.cs.ma.fc.core.dao.DataAccessException;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma.fc.domain.blob.LocalBlobRepository;
import com.velnenor.cs.ma.fc.domain.service.ServiceCorruptException;
import com.velnenor.cs.ma.fc.localdb.blob.LocalFileVerifier;
import com.velnenor.cs.ma.fc.localdb.extension.LocalDbFacade;
import com.velnenor.cs.ma.fc.localdb.extension.vo.ConfigurationVO;
import com.velnenor.cs.ma.fc.localdb.extension.vo.ServiceVO;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;
import com.velnenor.cs.ma3.serviceclient.core.synch.ServiceUnavailableException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.script.ScriptException;

/**
 * Repository for tess services and its tess property files.
 */
public class LocalTessServiceRepoImpl implements LocalTessServiceRepo {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private final LocalDbFacade aLocalDb;
    private final LocalFileVerifier aFileVerifier;

    /**
     * Constructor.
     *
     * @param localDb The local database.
     * @param localBlobRepository The local blob repository.
     */
    public LocalTessServiceRepoImpl(LocalDbFacade localDb, LocalBlobRepository localBlobRepository) {
        aLocalDb = localDb;
        // The verifier wraps the blob repository and is used only by isFileAvailableLocally.
        aFileVerifier = new LocalFileVerifier(localBlobRepository);
    }

    @Override
    public DataServiceComposition getServiceComposition(LegacyServiceId logicId)
            throws DataAccessException, ServiceUnavailableException, ServiceCorruptException {
        final ServiceVO service;
        try {
            // An SQLException is rethrown as DataAccessException with the original as its cause.
            service = aLocalDb.getService(logicId);
        }
        catch (SQLException e) {
            throw new DataAccessException("Failed to read service from local database: " + e.getMessage(), e);
        }
        aLogger.debug("About to retrieve local service: " + logicId);

        if (service == null) {
            throw new ServiceUnavailableException("Attempting to get a local service that hasn't been "
                    + "downloaded.");
        }
        // The stored type name is normalised before valueOf, for example "Foo Bar" becomes
        // "FOO_BAR". Locale.ENGLISH keeps upper-casing independent of the default locale, and a
        // name with no matching constant makes valueOf throw IllegalArgumentException out of this
        // method.
        ServiceType serviceType = ServiceType.valueOf(
                service.getServiceType().getName().replace(" ", "_").toUpperCase(Locale.ENGLISH));

        // The filter is applied to the map returned by getAttributes(); the putAll below calls
        // getAttributes() again, so the filtering shows in the result only if both calls return
        // the same map.
        filterFiles(service.getCode(), service.getConfiguration().getAttributes(), serviceType);
        //Add the files
        Map<String,DataConfigurationAttribute> attributes = new HashMap<>();
        ConfigurationVO configuration = service.getConfiguration();

        attributes.putAll(configuration.getAttributes());
        // File entries are put after the plain attributes, so a file key equal to an attribute key
        // replaces that attribute.
        for (Map.Entry<String,DataFileSynch> fileSynch : configuration.getFileSynchAttributes().entrySet()) {
            DataFileSynch dataFileSynch = fileSynch.getValue();
            // A single file that is missing or fails verification aborts the whole call, and no
            // partial composition is returned.
            if (!isFileAvailableLocally(dataFileSynch)) {
                throw new ServiceUnavailableException("Corrupt local file. Please restart the application.");
            }
            DataFileAttribute fileAttribute = new DataFileAttribute(dataFileSynch);
            attributes.put(fileSynch.getKey(),fileAttribute);
        }

        // The script id and domain id come from logicId, and every other field comes from the
        // stored service record.
        return new DataServiceComposition(logicId.getScriptId(),
                service.getConfiguration().getId(), attributes, service.getCode(),
                service.getServiceType().getName(), service.getName(),
                service.getDescription(), logicId.getDomainId(),
                service.getDomainName(), service.getPidfId(), service.isOnlineOnly(), service.isTestVersion(),
                service.getDataIdentifiers(), service.getLastModifiedDate());
    }

    /**
     * The local class compiles the code in its constructor and takes the keys of the class
     * scanner's configuration-key field map for the given type as the names to keep. A compile
     * failure is logged and rethrown as ServiceCorruptException with code -37 before any filtering
     * happens.
     */
    private static void filterFiles(String code, Map<String,DataConfigurationAttribute> attributes,
            ServiceType type) throws ServiceCorruptException {
        /**
         * Filter out the attributes that are not used by the service source code.
         */
        class FilterField {
            final Set<String> aFieldNames;
            FilterField(String code) throws ServiceCorruptException {
                Class<?> tessClass;
                try {
                    tessClass = new GroovyClassCreator(code).parse();
                }
                catch (ScriptException e) {
                    aLogger.error(CoreErrorCodes.EC_A3_037, "Failed to compile tess logic", e);
                    throw new ServiceCorruptException("The service is invalid (cannot be compiled).", -37, e);
                }
                ClassScanner classScanner = new ClassScanner(tessClass);
                //Use the filtering algorithm from MapUtils to filter out the non used fields
                aFieldNames = classScanner.getConfigurationKeyFieldMap(type).keySet();
            }
        }
        MapUtils.filterMap(attributes, new FilterField(code).aFieldNames);
    }

    /**
     * Returns false when the database has no row for the file. Otherwise it compares the blob
     * content for the file's content id with the verification code stored in the database, and it
     * wraps an SQLException as DataAccessException.
     */
    boolean isFileAvailableLocally(DataFileSynch dataFileSynch) throws DataAccessException {
        try {
            if (aLocalDb.getFile(dataFileSynch) == null) {
                return false;
            }
            long verificationCode = aLocalDb.getFileContentVerificationCode(dataFileSynch);
            FileContentId fileContentId =
                    new FileContentId(dataFileSynch.getFileContentInfoId());
            return aFileVerifier.checkVerificationCodeOk(fileContentId, verificationCode);
        }
        catch (SQLException e) {
            throw new DataAccessException("Failed to read file from local DB: " + e.getMessage(), e);
        }
    }
}
