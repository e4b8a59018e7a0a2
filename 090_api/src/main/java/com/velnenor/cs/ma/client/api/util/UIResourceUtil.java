package com.velnenor.cs.ma.client.api.util;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.InstructionState;
import com.velnenor.cs.ma.client.api.UIResourceService;
import com.velnenor.cs.ma.client.api.product.MarketName;

import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * This class is a utility class for the {@link UIResourceService}.
 */
public class UIResourceUtil {
    private BundleContext aContext;

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * The constructor with BundleContext.
     *
     * @param pContext The BundleContext
     */
    public UIResourceUtil(BundleContext pContext) {
        aContext = pContext;
    }

    /**
     * Gets the device image from a specified product id.
     *
     * @param pProductId Product id
     * @param pModel Model name
     * @param pDefaultIfMissing Whether a default image should be used if none is found
     * @return The bytes representing the image
     */
    public byte[] getDeviceImageFromProductIdAndModel(String pProductId, String pModel, boolean pDefaultIfMissing) {
        // The check and the call each do their own lookup, so the service can disappear between
        // them and the second lookup can return null. A missing service also logs the error twice,
        // once per lookup.
        if (getService() != null) {
            return getService().getImageResourceFromProductIdAndModel(pProductId, pModel, pDefaultIfMissing);
        }
        // Callers get null, not a default image, whenever the service is missing, even when
        // pDefaultIfMissing is true.
        return null;
    }

    /**
     * Gets a list of MarketName, see
     * {@link UIResourceService#getMarketNames(String)}
     *
     * @param pProductId Product id
     * @return The list of market names
     */
    public List<MarketName> getMarketNames(String pProductId) {
        if (getService() != null) {
            return getService().getMarketNames(pProductId);
        }
        // This is null, not an empty list, when the service is not running.
        return null;
    }


    /**
     * Gets the instructions in a Map with the instruction state as key and a List of instruction-rows as value.
     *
     * @param pProductId Product id
     * @return The Map of instructions
     */
    public Map<InstructionState, List<String>> getInstructions(String pProductId) {
        // This delegates to getInstructionsFromProdId, which takes a product id string, not a
        // Product.
        if (getService() != null) {
            return getService().getInstructionsFromProdId(pProductId);
        }

        return null;
    }

    /**
     * This repeats the OSGi lookup on every call and never releases the reference with
     * ungetService. It returns null, after logging EC_C5_100, when no UIResourceService is
     * registered.
     */
    private UIResourceService getService() {
        ServiceReference<UIResourceService> vServiceReference =
            aContext.getServiceReference(UIResourceService.class);
        if (vServiceReference != null) {
            return aContext.getService(vServiceReference);
        } else {
            aLogger.error(ApiErrorCodes.EC_C5_100, "Service bundle UIResourceService not started");
            return null;
        }
    }

    /**
     * Gets the device image from modelName.
     * @param pModelName Model name
     * @return The image
     */
    public byte[] getDeviceImageFromModelName(String pModelName) {
        if (getService() != null) {
            return getService().getDeviceImageFromModelName(pModelName);
        } else {
            // This returns null when the service is absent, the same as the other methods.
            return null;
        }
    }

}
