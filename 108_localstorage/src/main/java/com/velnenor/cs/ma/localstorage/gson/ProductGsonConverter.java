package com.velnenor.cs.ma.localstorage.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.reflect.TypeToken;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.client.api.product.ProductContainer;
import com.velnenor.cs.ma.domain.device.ModelIdentifier;
import com.velnenor.cs.ma.fc.domain.product.ModelImpl;
import com.velnenor.cs.ma.fc.domain.product.ProductContainerFactory;
import com.velnenor.cs.ma.fc.domain.product.ProductContainerImpl;
import com.velnenor.cs.ma.fc.domain.product.ProductImpl;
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
 * This class is responsible for reading and writing ProductContainers to disk as JSON.
 *
 */
public class ProductGsonConverter {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final Gson aGson;
    private final Type aProductContainerType;

    /**
     * Instances a new ProductGsonConverter.
     */
    public ProductGsonConverter() {
        // Product is an interface, so Gson needs a runtime type adapter to know which concrete
        // class to build on read; only ProductImpl is registered, so any other Product
        // implementation cannot be round-tripped.
        RuntimeTypeAdapterFactory<Product> vProductAdapter = RuntimeTypeAdapterFactory
                .of(Product.class)
                .registerSubtype(ProductImpl.class);
        // Same for Model: ModelImpl is the only subtype the adapter can write and read back.
        RuntimeTypeAdapterFactory<Model> vModelAdapter = RuntimeTypeAdapterFactory
                .of(Model.class)
                .registerSubtype(ModelImpl.class);
        // Reading targets the concrete ProductContainerImpl, so read always yields that class
        // regardless of what type was written.
        aProductContainerType = new TypeToken<ProductContainerImpl>() {}.getType();

        GsonBuilder vGsonBuilder = new GsonBuilder();
        vGsonBuilder.registerTypeAdapterFactory(vProductAdapter);
        vGsonBuilder.registerTypeAdapterFactory(vModelAdapter);
        // ModelIdentifier gets its own adapter instead of reflective field-by-field mapping.
        vGsonBuilder.registerTypeAdapter(ModelIdentifier.class, new ModelIdentifierJsonAdapter());
        // The date pattern must stay stable, since files written earlier with this format have to
        // parse again.
        vGsonBuilder.setDateFormat("MMM dd, yyyy, HH:mm:ss a");
        aGson = vGsonBuilder.create();
    }

    /**
     * Saves the product container to a json file
     *
     * @param pProductContainer product container to persist to file
     * @param pJsonFile output file
     * @throws IOException if the output file could not be written to
     */
    public void write(ProductContainer pProductContainer, File pJsonFile) throws IOException {
        // The old file is removed first, so a failed delete aborts before anything is written and
        // the previous contents stay intact.
        if (pJsonFile.exists()) {
            if (!pJsonFile.delete()) {
                throw new IOException("Failed to delete old json output file.");
            }
        }

        // If serialization fails after this point the old file is already gone and a partial file
        // may remain.
        Writer vWriter = new BufferedWriter(new FileWriter(pJsonFile));
        try {
            write(pProductContainer, vWriter);
        } finally {
            vWriter.close();
        }
    }

    /**
     * Saves the product container to a writer as json
     *
     * @param pProductContainer product container to persist
     * @param pJsonWriter to output to
     * @throws IOException if the output could not be written to
     */
    public void write(ProductContainer pProductContainer, Writer pJsonWriter) throws IOException {
        try {
            // Gson wraps writer failures in the unchecked JsonIOException; it is turned into a
            // checked IOException so callers handle it like any other I/O error.
            aGson.toJson(pProductContainer, pJsonWriter);
        } catch (JsonIOException pJIOEx) {
            String vErrMsg = "Failed to write product information: " + pJIOEx.getMessage();
            aLogger.error(LocalStorageErrorCodes.EC_B5_300, vErrMsg, pJIOEx);
            throw new IOException(vErrMsg, pJIOEx);
        }
    }

    /**
     * Loads a product container from a json file
     *
     * @param pJsonFile json containing a product container in serialized form
     * @return the read product container
     * @throws IOException if the input file could not be read
     */
    public ProductContainer read(File pJsonFile) throws IOException {
        // A missing file is not an error: it means nothing has been saved yet, so an empty
        // container is returned.
        if (!pJsonFile.exists()) {
            aLogger.debug("No products stored locally.");
            return ProductContainerFactory.createProductContainer();
        }

        Reader vReader = new BufferedReader(new FileReader(pJsonFile));
        try {
            return read(vReader);
        } finally {
            vReader.close();
        }
    }

    /**
    * Loads a product container from a json reader
    *
    * @param pJsonReader reader to read from
    * @return the read product container
    * @throws IOException if the input could not be read
    */
   public ProductContainer read(Reader pJsonReader) throws IOException {
       try {
           // Only JsonIOException is caught; malformed JSON raises JsonSyntaxException, which
           // propagates unchecked.
           ProductContainer vProductContainer = aGson.fromJson(pJsonReader, aProductContainerType);
           // Gson returns null for empty input, so an empty file also yields an empty container
           // rather than null.
           return vProductContainer != null ? vProductContainer : ProductContainerFactory.createProductContainer();
       } catch (JsonIOException pJIOEx) {
           String vErrMsg = "Failed to parse product information: " + pJIOEx.getMessage();
           aLogger.error(LocalStorageErrorCodes.EC_B5_301, vErrMsg, pJIOEx);
           throw new IOException("Failed to parse product information: " + pJIOEx.getMessage(), pJIOEx);
       }
   }
}
