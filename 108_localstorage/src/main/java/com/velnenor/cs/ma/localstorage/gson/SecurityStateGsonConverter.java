package com.velnenor.cs.ma.localstorage.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.reflect.TypeToken;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.securitystate.SecurityStateContainer;
import com.velnenor.cs.ma.fc.domain.securitystate.SecurityStateContainerFactory;
import com.velnenor.cs.ma.fc.domain.securitystate.SecurityStateContainerImpl;
import com.velnenor.cs.ma.localstorage.internal.LocalStorageErrorCodes;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;

/**
 * This class is responsible for reading and writing SecurityStateContainers to disk as JSON.
 */
public class SecurityStateGsonConverter {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final Gson aGson;

    private final Type aSecurityStateType;

    /**
     * Instances a new SecurityStateGsonConverter.
     */
    public SecurityStateGsonConverter() {
        // Reads always produce the concrete SecurityStateContainerImpl.
        aSecurityStateType = new TypeToken<SecurityStateContainerImpl>() {}.getType();

        GsonBuilder vGsonBuilder = new GsonBuilder();
        // A plain Gson instance: no custom adapters, so the container is mapped field by field by
        // reflection.
        aGson = vGsonBuilder.create();
    }

    /**
     * Saves the security state container to a json file.
     *
     * @param pSecuritystateContainer security state container to persist to file
     * @param pJsonFile output file
     * @throws IOException if the output file could not be written to
     */
    public void write(SecurityStateContainer pSecuritystateContainer, File pJsonFile) throws IOException {
        // Deleting first means a failed delete aborts before writing and leaves the old file in
        // place.
        if (pJsonFile.exists()) {
            if (!pJsonFile.delete()) {
                throw new IOException("Failed to delete old security state json output file.");
            }
        }

        // Once the old file is deleted, a failed write can leave no file or a partial one.
        Writer vWriter = new BufferedWriter(new FileWriter(pJsonFile));
        try {
            write(pSecuritystateContainer, vWriter);
        } finally {
            vWriter.close();
        }
    }

    /**
     * Saves the security state container to a writer as json.
     *
     * @param pSecuritystateContainer security state container to persist
     * @param pJsonWriter writer to output to
     * @throws IOException if the output could not be written to
     */
    public void write(SecurityStateContainer pSecuritystateContainer, Writer pJsonWriter) throws IOException {
        try {
            // Writer failures come as unchecked JsonIOException and are rethrown as checked
            // IOException.
            aGson.toJson(pSecuritystateContainer, pJsonWriter);
        } catch (JsonIOException pJIOEx) {
            String vErrMsg = "Failed to write Security State information: " + pJIOEx.getMessage();
            aLogger.error(LocalStorageErrorCodes.EC_B5_300, vErrMsg, pJIOEx);
            throw new IOException(vErrMsg, pJIOEx);
        }
    }

    /**
     * Loads a security state container from a json file.
     *
     * @param pJsonFile json containing a security state container in serialized form
     * @return the read security state container
     * @throws IOException if the input file could not be read
     */
    public SecurityStateContainer read(File pJsonFile) throws IOException {
        // A missing file means nothing stored yet; an empty container is returned instead of an
        // error.
        if (!pJsonFile.exists()) {
            aLogger.debug("No security states were stored locally.");
            return SecurityStateContainerFactory.createSecurityStateContainer();
        }

        Reader vReader = new BufferedReader(new FileReader(pJsonFile));
        try {
            return read(vReader);
        } finally {
            vReader.close();
        }
    }

    /**
    * Loads a security state container from a json reader.
    *
    * @param pJsonReader reader to read from
    * @return the read security state container
    */
   public SecurityStateContainer read(Reader pJsonReader) throws IOException {
       try {
           // Only JsonIOException is caught; malformed JSON propagates as an unchecked
           // JsonSyntaxException.
           SecurityStateContainer vSecurityStateContainer = aGson.fromJson(pJsonReader, aSecurityStateType);
           // Empty input makes Gson return null, which is replaced by an empty container.
           return vSecurityStateContainer == null ? SecurityStateContainerFactory.createSecurityStateContainer() : vSecurityStateContainer;
       } catch (JsonIOException pJIOEx) {
           String vErrMsg = "Failed to parse security state information: " + pJIOEx.getMessage();
           aLogger.error(LocalStorageErrorCodes.EC_B5_301, vErrMsg, pJIOEx);
           throw new IOException("Failed to parse product information: " + pJIOEx.getMessage(), pJIOEx);
       }
   }
}
