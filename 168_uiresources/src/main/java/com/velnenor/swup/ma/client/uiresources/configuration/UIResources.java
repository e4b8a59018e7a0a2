package com.velnenor.swup.ma.client.uiresources.configuration;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.InstructionState;
import com.velnenor.cs.ma.client.api.product.MarketName;
import com.velnenor.cs.ma.client.api.util.ApiErrorCodes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UIResources contains a collection of UIResource objects and can add new
 * UIResource objects to the collection.
 */
public class UIResources {

    /**
     * Logging interface.
     */
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * The default PHONE resources, this is used if no specific resources can be found for the
     * product.
     */
    private UIResource aDefaultPhoneUIResource;

    /**
     * The default TABLET resources, this is used if no specific resources can be found for the
     * product.
     */
    private UIResource aDefaultTabletUIResource;

    /**
     * The default ACCESSORY resources, this is used if no specific resources can be found for the
     * ACCESSORY.
     */
    private UIResource aDefaultAccessoryUIResource;

    /**
     * The default projector resources.
     */
    private UIResource aDefaultProjectorUIResource;

    /**
     * The default agent resources.
     */
    private UIResource aDefaultAgentUIResource;

    /**
     * The product to UIResource map.
     */
    private Map<String, UIResource> aProductUIResourceMap;

    /**
     * Gets the product uI resource map.
     *
     * @return the product u i resource map
     */
    private Map<String, UIResource> getProductUIResourceMap() {
        if (aProductUIResourceMap == null) {
            aProductUIResourceMap = new HashMap<String, UIResource>();
        }
        return aProductUIResourceMap;
    }

    /**
     * Adds the UIResource.
     *
     * @param aUIResourceValue the UIResources value
     */
    public void add(final UIResource aUIResourceValue) {
        // Resources without a product id are skipped with a warning; a repeated id replaces the
        // earlier entry.
        if (aUIResourceValue.getProductId() == null
                || aUIResourceValue.getProductId().isEmpty()) {
            aLogger.warn(ApiErrorCodes.EC_C5_102, "Empty product id in UIResource");
        } else {
            getProductUIResourceMap().put(aUIResourceValue.getProductId(), aUIResourceValue);
        }
    }

    /**
     * Sets the default phone uI resource.
     *
     * @param aDefaultUIResourceValue the default uI resource value
     */
    public void setDefaultPhoneUIResource(
            final UIResource aDefaultUIResourceValue) {
        aDefaultPhoneUIResource = aDefaultUIResourceValue;
    }

    /**
     * Sets the default tablet uI resource.
     *
     * @param aDefaultUIResourceValue the default uI resource value
     */
    public void setDefaultTabletUIResource(UIResource aDefaultUIResourceValue) {
        aDefaultTabletUIResource = aDefaultUIResourceValue;
    }

    /**
     * Sets the default accessory uI resource.
     *
     * @param aDefaultUIResourceValue the default uI resource value
     */
    public void setDefaultAccessoryUIResource(final UIResource aDefaultUIResourceValue) {
        aDefaultAccessoryUIResource = aDefaultUIResourceValue;
    }

    /**
     * Sets the default projector uI resource.
     *
     * @param aDefaultUIResourceValue the default uI resource value
     */
    public void setDefaultProjectorUIResource(final UIResource aDefaultUIResourceValue) {
        aDefaultProjectorUIResource = aDefaultUIResourceValue;
    }

    /**
     * Sets the default agent uI resource.
     *
     * @param aDefaultUIResourceValue the default uI resource value
     */
    public void setDefaultAgentUIResource(final UIResource aDefaultUIResourceValue) {
        aDefaultAgentUIResource = aDefaultUIResourceValue;
    }

    /**
     * Gets the default ui resource.
     *
     * @param aUIResourcetype the type of the default ui resource (phone, tablet, accessory,
     *            projector, agent)
     * @return the default uI resource, null for an unknown type
     */
    public UIResource getDefaultUIResource(final String aUIResourcetype) {
        // A null type throws a NullPointerException in the switch; the type is always non-null
        // from the lookups here.
        switch (aUIResourcetype) {
            case UIResource.TYPE_PHONE:
                return aDefaultPhoneUIResource;
            case UIResource.TYPE_TABLET:
                return aDefaultTabletUIResource;
            case UIResource.TYPE_ACCESSORY:
                return aDefaultAccessoryUIResource;
            case UIResource.TYPE_PROJECTOR:
                return aDefaultProjectorUIResource;
            case UIResource.TYPE_AGENT:
                return aDefaultAgentUIResource;
            default:
                return null;
        }
    }

    /**
     * Get the image path from product id and model.
     *
     * @param aProductId the product id of the device
     * @param aModel the model of the device, can be modelName or modelID
     * @param aUseDefault true if default should be used if no image is found
     * @return the image path, returns null if no image is found
     */
    public String getImagePathFromModel(String aProductId, String aModel, boolean aUseDefault) {
        UIResource aUIResource = getProductUIResourceMap().get(aProductId);
        if (aUIResource != null) {
            // The model is tried first as a model id, then as a model name.
            String aImagePath = aUIResource.getImagePathFromModelId(aModel);
            if (aImagePath != null) {
                return aImagePath;
            }
            aImagePath = aUIResource.getImagePathFromModelName(aModel);
            if (aImagePath != null) {
                return aImagePath;
            }
        }
        String aType = getTypeFromProdId(aProductId);
        // If the default resource for the type was not configured, this throws a
        // NullPointerException.
        return aUseDefault ? getDefaultUIResource(aType).getDefaultImagePath() : null;
    }

    /**
     * Get a image path from model name.
     *
     * @param aModelName the model name
     * @return the image path, returns the default image path if no image is found
     */
    public String getImagePathFromModelName(String aModelName) {
        // Map iteration order is unspecified, so when several products share a model name, which
        // image wins is undefined.
        for (UIResource uIResource : getProductUIResourceMap().values()) {
            String aImagePath = uIResource.getImagePathFromModelName(aModelName);
            if (aImagePath != null) {
                return aImagePath;
            }
        }
        // Always falls back to the default image and ignores whether a default is wanted.
        return getDefaultUIResource(getTypeFromModelName(aModelName)).getDefaultImagePath();
    }

    /**
     * Gets the market names with the given product id, or return the default value if the market
     * name does not exist.
     *
     * @param aProductId the unique product id
     * @return list of the market names
     */
    public List<MarketName> getMarketNames(final String aProductId) {
        UIResource aUIResource = getProductUIResourceMap().get(aProductId);
        if (aUIResource != null) {
            List<MarketName> aMarketNameList = aUIResource.getMarketNames();
            // An empty list counts as missing, so the product falls back to the default for its
            // type.
            if (!aMarketNameList.isEmpty()) {
                return aMarketNameList;
            }
        }
        String aType = getTypeFromProdId(aProductId);
        return getDefaultUIResource(aType).getMarketNames();
    }

    /**
     * Gets the instruction messages from product id.
     *
     * @param aProductId the product id
     * @return the instruction messages or return the default value if the instruction messages
     *         does not exist.
     */
    public Map<InstructionState, List<String>> getInstructionsFromProdId(final String aProductId) {
        UIResource aUIResource = getProductUIResourceMap().get(aProductId);
        if (aUIResource != null) {
           Map<InstructionState, List<String>> aInstructionMap = aUIResource.getInstructions();
           // An empty map counts as missing, as for market names.
           if (!aInstructionMap.isEmpty()) {
               return aInstructionMap;
           }
        }
        String aType = getTypeFromProdId(aProductId);
        return getDefaultUIResource(aType).getInstructions();
    }

    /**
     * Get the type from the product id. Returns default type "phone" if no type specified.
     *
     * @param aProductId the product id
     * @return type, default "phone" if no type specified
     */
    private String getTypeFromProdId(final String aProductId) {
        UIResource aUIResource = getProductUIResourceMap().get(aProductId);
        if (aUIResource != null) {
           String aType = aUIResource.getType();
           if (aType != null) {
               return aType;
           }
        }
        // Products that are unknown or have no type are treated as phones.
        return UIResource.TYPE_DEFAULT;
    }

    /**
     * Gets the type from the model name. Returns default type "phone" if no model name found.
     *
     * @param aModelName the model name
     * @return type, default "phone" if no model name found.
     */
    private String getTypeFromModelName(final String aModelName) {
        for (UIResource uIResource : getProductUIResourceMap().values()) {
            List<ModelUI> aModelUIlist = uIResource.getModelUIList();
            for (ModelUI modelUI : aModelUIlist) {
                // The first model name that matches with a non-null type decides the result.
                if (modelUI.getName() != null && modelUI.getName().equals(aModelName)) {
                    String aType = uIResource.getType();
                    if (aType != null) {
                        return aType;
                    }
                }
            }
        }
        return UIResource.TYPE_DEFAULT;
    }
}
