/*
 * Serializes product, security state, service and factory download containers to JSON bytes, and
 * reads the first three back from such bytes, each through its own Gson converter. The writing
 * methods catch an IOException, log a warning and still return whatever bytes were produced, which
 * may be partial or empty; the reading methods let IOException reach the caller. Both directions
 * use the platform default charset, so bytes written here read back correctly only under the same
 * default.
 */
package com.velnenor.cs.ma.localstorage.archive;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.factorydownload.FactoryDownloadContainer;
import com.velnenor.cs.ma.client.api.product.ProductContainer;
import com.velnenor.cs.ma.client.api.securitystate.SecurityStateContainer;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.localstorage.gson.FactoryDownloadGsonConverter;
import com.velnenor.cs.ma.localstorage.gson.ProductGsonConverter;
import com.velnenor.cs.ma.localstorage.gson.SecurityStateGsonConverter;
import com.velnenor.cs.ma.localstorage.gson.ServiceGsonConverter;
import com.velnenor.cs.ma.localstorage.internal.LocalStorageErrorCodes;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collection;

/**
 * Util for converting between POJOs and JSON strings.
 *
 */
class ArchiveJsonUtil {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Fixed entry names, one per JSON kind handled here, kept package-visible so archive code in
     * this package can look entries up by name.
     */
    static final String SERVICES_ENTRY_NAME = "exported_services.json";
    static final String PRODUCTS_ENTRY_NAME = "exported_products.json";
    static final String SECURITY_STATE_ENTRY_NAME = "exported_secstate.json";
    static final String FACTORY_DOWNLOAD_ENTRY_NAME = "factory_download.json";

    private ArchiveJsonUtil() {
    }

    static byte[] toBytes(ProductContainer pProductContainer) {
        ByteArrayOutputStream vOut = new ByteArrayOutputStream();
        ProductGsonConverter vProductToGson = new ProductGsonConverter();
        // Closing the writer at the end of the try flushes the buffered characters into vOut;
        // reading vOut before the close would return incomplete JSON.
        try (Writer vWriter = new BufferedWriter((new OutputStreamWriter(vOut)))) {
            vProductToGson.write(pProductContainer, vWriter);
        } catch (IOException pIOEx) {
            aLogger.warn(LocalStorageErrorCodes.EC_B5_30E,
                    "Could not write the product information due to: " + pIOEx);
        }
        return vOut.toByteArray();
    }

    /**
     * Any parse failure from the converter propagates to the caller without logging, unlike the
     * security state reader.
     */
    static ProductContainer toProductContainer(byte[] pProductsInJson) throws IOException {
        InputStreamReader vInputReader = new InputStreamReader(new ByteArrayInputStream(pProductsInJson));
        ProductGsonConverter vProductGsonConverter = new ProductGsonConverter();
        return vProductGsonConverter.read(vInputReader);
    }

    static byte[] toBytes(SecurityStateContainer pSecurityStateContainer) {
        ByteArrayOutputStream vOut = new ByteArrayOutputStream();
        SecurityStateGsonConverter vSecurityStateToGson = new SecurityStateGsonConverter();
        try (Writer vWriter = new BufferedWriter((new OutputStreamWriter(vOut)))) {
            vSecurityStateToGson.write(pSecurityStateContainer, vWriter);
        } catch (IOException pIOEx) {
            aLogger.warn(LocalStorageErrorCodes.EC_B5_30E,
                    "Could not write the security state information due to: " + pIOEx);
        }
        return vOut.toByteArray();
    }

    /**
     * A read failure is logged with its own error code and then rethrown, so the caller still sees
     * the original exception.
     */
    static SecurityStateContainer toSecurityStateContainer(byte[] pSecStatesInJson) throws IOException {
        InputStreamReader vInputReader = new InputStreamReader(new ByteArrayInputStream(pSecStatesInJson));

        try {
            SecurityStateGsonConverter vGsonConverter = new SecurityStateGsonConverter();
            return vGsonConverter.read(vInputReader);
        } catch (IOException pEx) {
            aLogger.warn(LocalStorageErrorCodes.EC_B5_313, "Could not read the imported security state due to: "
                    + pEx);
            throw pEx;
        }
    }

    /**
     * The reader is closed after parsing whether or not the converter throws; the null start value
     * is returned only if the converter itself returns null.
     */
    static Collection<EssService> toServices(byte[] pServicesInJson) throws IOException {
        ServiceGsonConverter vGsonToServices = new ServiceGsonConverter();
        Collection<EssService> vLocalServices = null;
        try (InputStreamReader vInputReader = new InputStreamReader(new ByteArrayInputStream(pServicesInJson));) {
            vLocalServices = vGsonToServices.read(vInputReader);
        }
        return vLocalServices;
    }

    /**
     * Same pattern as the other toBytes methods: a failure during writing logs a warning and
     * returns the bytes written up to that point instead of throwing.
     */
    static byte[] toBytes(Collection<EssService> pServices) {
        ByteArrayOutputStream vOut = new ByteArrayOutputStream();
        ServiceGsonConverter vServiceToGson = new ServiceGsonConverter();
        try (Writer vWriter = new BufferedWriter((new OutputStreamWriter(vOut)))) {
            vServiceToGson.write(pServices, vWriter);
        } catch (IOException pIOEx) {
            aLogger.warn(LocalStorageErrorCodes.EC_B5_30E,
                    "Could not write the service information due to: " + pIOEx);
        }
        return vOut.toByteArray();
    }

    /**
     * The converter writes into a buffered writer that the try-with-resources closes, so vOut
     * holds the full JSON only after the try block ends.
     */
    static byte[] toBytes(FactoryDownloadContainer pFactoryDownloadContainer) {
        ByteArrayOutputStream vOut = new ByteArrayOutputStream();
        FactoryDownloadGsonConverter vFactoryDownloadToGson = new FactoryDownloadGsonConverter();
        try (Writer vWriter = new BufferedWriter((new OutputStreamWriter(vOut)))) {
            vFactoryDownloadToGson.write(pFactoryDownloadContainer, vWriter);
        } catch (IOException pIOEx) {
            aLogger.warn(LocalStorageErrorCodes.EC_B5_30E,
                    "Could not write the factory download information due to: " + pIOEx);
        }
        return vOut.toByteArray();
    }
}
