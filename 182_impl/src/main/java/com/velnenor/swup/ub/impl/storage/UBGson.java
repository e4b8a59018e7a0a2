package com.velnenor.swup.ub.impl.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * G-Son helper functionality for reading and writing json files.
 */
public class UBGson {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final Gson aGson;

    public UBGson() {
        this(false);
    }

    public UBGson(boolean aIgnoreWithoutExposeAnnotation) {

        GsonBuilder gsonBuilder;
        if (aIgnoreWithoutExposeAnnotation) {
            gsonBuilder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
        } else {
            gsonBuilder = new GsonBuilder();
        }

        this.aGson = gsonBuilder.create();
    }

    /**
     * Write a java object to a json file.
     *
     * @param aFileToWrite json File to write to
     * @param aObjectToWrite Java object to write to the Json file
     * @throws IOException failed to write json file
     */
    public void write(File aFileToWrite, Object aObjectToWrite) throws IOException {
        // The old file is removed first; if the write then fails, no earlier version is left on
        // disk.
        if (aFileToWrite.exists() && !aFileToWrite.delete()) {
            throw new IOException("Failed to delete old json output file.");
        }

        try (Writer aJsonFileWriter = new OutputStreamWriter(new FileOutputStream(aFileToWrite),
                "UTF-8")) {
            // Gson reports writer failures as JsonIOException, rethrown here as IOException for
            // callers.
            this.aGson.toJson(aObjectToWrite, aJsonFileWriter);
        } catch (JsonIOException e) {
            String errorString = "Failed to write json object: " + e.getMessage();
            aLogger.error(errorString, e);
            throw new IOException(errorString, e);
        }
    }

    /**
     * Reads a json file and converts it to a Java object.
     *
     * @param aFileToRead File to read json from
     * @param aClassOfT Class of T object
     * @param <T> Type of Generic Object
     * @return A Java Object of type T
     * @throws IOException failed to read json file
     */
    public <T> T read(File aFileToRead, final Class<T> aClassOfT) throws IOException {
        // A missing file gives FileNotFoundException, which callers catching IOException also
        // handle.
        if (aFileToRead.exists()) {
            try (Reader aJsonReader = new InputStreamReader(new FileInputStream(aFileToRead),
                    "UTF-8")) {
                // Returns null for an empty file.
                return this.aGson.fromJson(aJsonReader, aClassOfT);
            } catch (JsonIOException e) {
                String errorString = "Failed to parse the UB information: " + e.getMessage();
                aLogger.error(errorString, e);
                throw new IOException("Failed to parse UB information: " + e.getMessage(), e);
            }
        } else {
            throw new FileNotFoundException(
                    "Cant find the following json file: " + aFileToRead);
        }
    }
}
