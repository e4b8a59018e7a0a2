/*
 * Serves market names, instruction texts and device images for products, drawn from an XML
 * configuration shipped on this bundle's classpath. start publishes this object in the OSGi
 * service registry under UIResourceService, and stop withdraws it. The first lookup has the shared
 * ResourceImporter parse the configuration using this bundle's context, and the parsed UIResources
 * is then cached for every later call. Image lookups turn a product id and model, or a model name,
 * into a classpath path and read that resource into a byte array. While the configuration cannot
 * be parsed, all four lookups return null.
 */
package com.velnenor.swup.ma.client.uiresources;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.InstructionState;
import com.velnenor.cs.ma.client.api.UIResourceService;
import com.velnenor.cs.ma.client.api.product.MarketName;
import com.velnenor.cs.ma.client.api.util.ApiErrorCodes;
import com.velnenor.swup.ma.client.uiresources.configuration.ResourceImporter;
import com.velnenor.swup.ma.client.uiresources.configuration.UIResourceException;
import com.velnenor.swup.ma.client.uiresources.configuration.UIResources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * The Class UIResourceServiceImpl.
 */
public class UIResourceServiceImpl implements UIResourceService {

    /**
     * The configuration file name.
     */
    private static final String CONFIGURATION_FILE = "UIResources.xml";

    /**
     *  The aLogger.
     */
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /** Service registration. */
    private ServiceRegistration<UIResourceService> aServiceRegistration;
    
    /** Bundle context */
    private BundleContext aContext;
    
    /** Cached resources. */
    private UIResources aUIResources;
    
    /**
     * Instantiates a new UI resources implementation.
     */
    public UIResourceServiceImpl(BundleContext context) {
        aContext = context;
    }
    
    /**
     * Start.
     */
    public void start() {
        // The null check keeps a second start from registering twice, and the kept handle lets
        // stop withdraw exactly this registration.
        if (aServiceRegistration == null) {
            aServiceRegistration = aContext.registerService(UIResourceService.class, this, null);
        }
    }

    /**
     * Stop.
     */
    public void stop() {
        if (aServiceRegistration != null) {
            aServiceRegistration.unregister();
            // Clearing the handle makes a second stop do nothing and lets a later start register
            // again.
            aServiceRegistration = null;
        }
    }
    
    /**
     * Gets the resource image from the given path
     *
     * @param   path of the image to load.
     * @return  image as bytes.
     */
    private byte[] getImageBytes(String path) {
        try {
            if (path == null) {
                return null;
            }
            // The path is resolved by this class's own loader from the classpath root, for example
            // "images/" plus an image name as built by UIResource.
            InputStream in = getClass().getClassLoader().getResourceAsStream(path);
            // A missing resource yields null, the same result as a null path.
            if (in == null) {
                return null;
            }
            
            ByteArrayOutputStream buffer = null;
            try {
                // The stream is read in 4096-byte chunks until read returns -1, and each chunk is
                // copied only up to bytesRead, so a short final read adds no stale bytes.
                byte[] data = new byte[4096];
                buffer = new ByteArrayOutputStream();
                int bytesRead;
                while ((bytesRead = in.read(data)) != -1) {
                    buffer.write(data, 0, bytesRead);
                }
            } finally {
                // Close failures are only logged, so they cannot replace the read result or an
                // exception already in flight. Closing a ByteArrayOutputStream has no effect, so
                // toByteArray still works below.
                try {
                    if (buffer != null) {
                        buffer.close();
                    }
                } catch (IOException e) {
                    aLogger.error("Failed to close image out file", e);
                }
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    aLogger.error("Failed to close image in file", e);
                }
            }
            
            return buffer.toByteArray();
        } catch (IOException e) {
            // A read failure is logged and treated like a missing image.
            aLogger.error("Failed to read image file", e);
            return null;
        }
    }

    /* 
     * (non-Javadoc)
     * @see com.velnenor.cs.ma.client.api.UIResourceService#getMarketNames(java.lang.String)
     */
    @Override
    public List<MarketName> getMarketNames(String productId) {
        UIResources resources = getUIResources();
        // Otherwise the product's own market names are returned, or those of its type's default
        // resource when it has none.
        return resources == null ? null : resources.getMarketNames(productId);
    }

    /* 
     * (non-Javadoc)
     * @see com.velnenor.cs.ma.client.api.UIResourceService#getInstructionsFromProdId(java.lang.String)
     */
    @Override
    public Map<InstructionState, List<String>> getInstructionsFromProdId(String productId) {
        UIResources resources = getUIResources();
        return resources == null ? null : resources.getInstructionsFromProdId(productId);
    }

    /* 
     * (non-Javadoc)
     * @see com.velnenor.cs.ma.client.api.UIResourceService#getImageResourceFromProductIdAndModel(java.lang.String, java.lang.String, boolean)
     */
    @Override
    public byte[] getImageResourceFromProductIdAndModel(String productId,
                                                        String model,
                                                        boolean useDefault) {
        // The path may be null when no image matches and no default is used, or when the
        // configuration could not be read; getImageBytes then returns null.
        UIResources resources = getUIResources();
        return getImageBytes(resources == null ? null : resources.getImagePathFromModel(productId, model, useDefault));
    }

    @Override
    public byte[] getDeviceImageFromModelName(String modelName) {
        UIResources resources = getUIResources();
        // The configuration searches every product's models for this name. If none has an image,
        // it falls back to the default image of the type owning the name, or of phone.
        return getImageBytes(resources == null ? null : resources.getImagePathFromModelName(modelName));
    }

    /**
     * Lazily parses the configuration on first use; after a parse failure it stays null and is
     * retried on the next call, and the lookups then return null (nothing known).
     */
    private UIResources getUIResources() {
        if (aUIResources == null) {
            try {
                // The importer is a single shared instance, so the context and file name are set
                // again before each parse. The context decides which class loader the Digester
                // uses to create the configuration objects.
                ResourceImporter.getInstance().setContext(aContext);
                ResourceImporter.getInstance().setXmlFileName(CONFIGURATION_FILE);
                aUIResources = ResourceImporter.getInstance().getUIResources();
            } catch (UIResourceException e) {
                // The failure is only logged. aUIResources stays null, so this call returns null
                // and the next call tries the parse again.
                aLogger.error(ApiErrorCodes.EC_C5_101, "Failed to initiate UIResources", e);
            }
        }
        return aUIResources;
    }    
}
