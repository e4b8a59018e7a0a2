package com.velnenor.cs.ma.localstorage.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.reflect.TypeToken;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.RemoteProductEssService;
import com.velnenor.cs.ma.fc.domain.service.RemoteSoftwareEssService;
import com.velnenor.cs.ma.localstorage.internal.LocalStorageErrorCodes;
import com.velnenor.cs.ma.localstorage.service.LocalProductEssService;
import com.velnenor.cs.ma.localstorage.service.LocalSoftwareEssService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * This class is responsible for reading and writing collection of
 * EssService's to disk as JSON.
 *
 */
public class ServiceGsonConverter {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final Gson aGson;

    private static final double GSON_BUILDER_VERSION = 1.1;

    private final Type aServiceCollectionType;

    /**
     * Instances a new ServiceGsonConverter.
     */
    public ServiceGsonConverter() {
        // EssService is abstract in the stored data, so each concrete subtype must be registered
        // here to be written and read back with its real class.
        RuntimeTypeAdapterFactory<EssService> vEssServiceAdapter = RuntimeTypeAdapterFactory
                .of(EssService.class)
                .registerSubtype(RemoteProductEssService.class).registerSubtype(RemoteSoftwareEssService.class)
                .registerSubtype(LocalSoftwareEssService.class).registerSubtype(LocalProductEssService.class);

        // The declared collection type is passed explicitly on write so the runtime type adapter
        // sees elements as EssService and records their subtype.
        aServiceCollectionType = new TypeToken<Collection<EssService>>() {}.getType();

        GsonBuilder vGsonBuilder = new GsonBuilder();
        vGsonBuilder.registerTypeAdapterFactory(new IterableTypeAdapter());
        vGsonBuilder.registerTypeAdapter(ServiceId.class, new ServiceIdJsonAdapter());
        vGsonBuilder.registerTypeAdapterFactory(vEssServiceAdapter);
        aGson = vGsonBuilder.setVersion( GSON_BUILDER_VERSION ).create();
    }

    /**
     * Saves the collection of EssService to a json file
     *
     * @param pAllServices service information to persist to file
     * @param pJsonFile output file
     * @throws IOException if the output file could not be written to
     */
    public synchronized void write(Collection<EssService> pAllServices, File pJsonFile) throws IOException {
        // The old file is removed before the empty check, so saving an empty collection leaves no
        // file; read then treats the missing file as an empty list.
        if (pJsonFile.exists()) {
            if (!pJsonFile.delete()) {
                throw new IOException("Failed to delete old json output file.");
            }
        }
        if (pAllServices.isEmpty()) {
            aLogger.debug("No services to save, skipping file.");
            return;
        }
        // If writing fails after the delete, the previous file is already gone.
        Writer vWriter = new BufferedWriter(new FileWriter(pJsonFile));
        try {
            write(pAllServices, vWriter);
        } finally {
            vWriter.close();
        }
    }

    /**
     * Saves the collection of EssService to a writer as json
     *
     * @param pServices service information to persist
     * @param pJsonWriter to output to
     * @throws IOException if the output could not be written to
     */
    public void write(Collection<EssService> pServices, Writer pJsonWriter) throws IOException {
        try {
            aGson.toJson(pServices, aServiceCollectionType, pJsonWriter);
        } catch (JsonIOException pJIOEx) {
            String vErrMsg = "Failed to write service information: " + pJIOEx.getMessage();
            aLogger.error(LocalStorageErrorCodes.EC_B5_302, vErrMsg, pJIOEx);
            throw new IOException(vErrMsg, pJIOEx);
        }
    }

    /**
     * Loads collection of EssService from a json file
     *
     * @param pJsonFile json containing a collection of EssService in serialized form
     * @return the read collection of EssService
     * @throws IOException if the input file could not be read
     */
    public Collection<EssService> read(File pJsonFile) throws IOException {
        if (!pJsonFile.exists()) {
            aLogger.debug("No services stored locally.");
            return Collections.emptyList();
        }

        Reader vReader = new BufferedReader(new FileReader(pJsonFile));
        try {
            return read(vReader);
        } finally {
            vReader.close();
        }
    }

    /**
     * Loads collection of EssService from a json reader
     *
     * @param pJsonReader reader to read from
     * @return the read collection of EssService
     * @throws IOException if the input could not be read
     */
    public Collection<EssService> read(Reader pJsonReader) throws IOException {
        try {
            // Assigning to List assumes Gson builds a List for a Collection type, which the
            // default collection handling does.
            List<EssService> vServices = aGson.fromJson(pJsonReader, aServiceCollectionType);
            // Null means empty input; an empty list is returned instead.
            return vServices != null ? checkServices(vServices) : Collections.<EssService>emptyList();
        } catch (JsonIOException pJIOEx) {
            String vErrMsg = "Failed to parse service information: " + pJIOEx.getMessage();
            aLogger.error(LocalStorageErrorCodes.EC_B5_303, vErrMsg, pJIOEx);
            throw new IOException(vErrMsg, pJIOEx);
        }
    }

    /**
     * Checks if the services have the required version and logic type
     *
     * @param pOriginalServices the original services information
     * @return a collection of EssService that have the desired version and a supported type for this library
     */
    private Collection<EssService> checkServices(Collection<EssService> pOriginalServices) {
        List<EssService> vAcceptedServices = new ArrayList<EssService>();

        for (EssService vService : pOriginalServices) {
            if (checkServiceVersion(vService)
                    && checkLogicType(vService)) {
                // Every service that passes both checks is marked accessible before being
                // returned.
                vService.setAccessible(true);
                vAcceptedServices.add(vService);
            }
        }
        return vAcceptedServices;
    }

    /**
     * Checks if the required logic type is supported
     * @param pService service to check
     * @return true if the required logic type is supported otherwise false
     */
    private static boolean checkLogicType(EssService pService) {
        // A null logic type means the service cannot be handled, so it is dropped with a warning.
        if (pService.getLogicType() != null) {
            return true;
        }

        String vMessage = String.format("The service with the service name: %s and id: %s doesn't have a supported logic type and will not be handled by the localstorage",
                pService.getName(), pService.getId().getAsString());
        aLogger.warn(vMessage);
        return false;
    }

    /**
     * Checks if the version of the service file is supported or not
     *
     * @param pService service which the check of the version check is done on.
     * @return true if it passes the comparison test, otherwise false.
     */
    protected boolean checkServiceVersion(final EssService pService) {
        String vServiceVersionString = pService.getVersion();
        // A missing or empty version is treated as too old and the service is dropped.
        if (vServiceVersionString == null || vServiceVersionString.isEmpty()) {
            String vMessage = String.format("The service with the service name: %s and id: %s is to old to be handled by the localstorage",
                    pService.getName(), pService.getId().getAsString());
            aLogger.warn(vMessage);
            return false;
        }

        try {
            // Parsing as float means "1.10" reads as 1.1 and is accepted.
            float vVersion = Float.parseFloat(vServiceVersionString);
            float vAcceptVersion = Float.parseFloat( "1.3" );
            // Accepts versions up to and including 1.3, e.g. "1.2" and "1.3" pass, "1.4" is
            // rejected.
            if (vAcceptVersion >= vVersion) {
                return true;
            } else {
                String vMessage = String.format("The service with the service name: %s and id: %s is to old to be handled by the localstorage",
                        pService.getName(), pService.getId().getAsString());
                aLogger.warn(vMessage);
                return false;
            }
        } catch ( NumberFormatException pException ) {
            aLogger.warn( "Could not check version of following file: " + pService.getName() + " due to: " + pException );
            return false;
        }
    }
}
