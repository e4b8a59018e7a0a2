package com.velnenor.cs.ma.localstorage.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.factorydownload.FactoryDownloadContainer;
import com.velnenor.cs.ma.client.api.factorydownload.SalesItem;
import com.velnenor.cs.ma.fc.domain.factorydownload.SalesItemImpl;
import com.velnenor.cs.ma.localstorage.internal.LocalStorageErrorCodes;

import java.io.IOException;
import java.io.Writer;

/**
 * This class acts as a writer of factory download container into json based on GSON.
 */
public class FactoryDownloadGsonConverter
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final Gson aGson;

    /**
     * Creates new instance of FactoryDownloadGsonConverter
     */
    public FactoryDownloadGsonConverter()
    {
        // Lets Gson write a SalesItem field with its runtime subtype so SalesItemImpl fields are
        // kept in the json.
        RuntimeTypeAdapterFactory<SalesItem> vSalesItemAdapter =
                RuntimeTypeAdapterFactory.of(SalesItem.class).registerSubtype(SalesItemImpl.class);
        GsonBuilder vGsonBuilder = new GsonBuilder();
        vGsonBuilder.registerTypeAdapterFactory(vSalesItemAdapter);

        aGson = vGsonBuilder.create();
    }

    /**
     * Writes the given factory download container to a given writer.
     *
     * @param pFactoryDownloadContainer the container to write
     * @param pWriter the writer to write to
     * @throws IOException if the json cannot be written
     */
    public void write(final FactoryDownloadContainer pFactoryDownloadContainer, final Writer pWriter)
            throws IOException
    {
        try
        {
            aGson.toJson(pFactoryDownloadContainer, pWriter);
        }
        catch (JsonIOException pJIOEx)
        {
            String vErrMsg = "Failed to write factory download information: " + pJIOEx.getMessage();
            aLogger.error(LocalStorageErrorCodes.EC_B5_300, vErrMsg, pJIOEx);
            throw new IOException(vErrMsg, pJIOEx);
        }
    }
}
