package com.velnenor.swup.ma.client.uiresources.configuration;

import com.velnenor.cs.ma.client.api.InstructionState;
import com.velnenor.cs.ma.client.api.product.MarketName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class UIResource.
 */
public class UIResource {

    /**
     * The Constant type, phone.
     */
    public static final String TYPE_PHONE = "phone";

    /**
     * The Constant type, tablet.
     */
    public static final String TYPE_TABLET = "tablet";

    /**
     * The Constant type, accessory.
     */
    public static final String TYPE_ACCESSORY = "accessory";

    /**
     * The Constant type, default.
     */
    public static final String TYPE_DEFAULT = TYPE_PHONE;

    /**
     * The Constant type, projector.
     */
    public static final String TYPE_PROJECTOR = "projector";

    /**
     * The Constant type, agent.
     */
    public static final String TYPE_AGENT = "agent";

    /**
     * The Constant Image folder.
     */
    private static final String IMAGE_FOLDER = "images/";

    /**
     * The internal instruction map.
     */
    private Map<InstructionState, List<Instruction>> aInternalInstructionMap;

    /**
     * The product id.
     */
    private String aProductId;

    /**
     * The image name.
     */
    private String aImageName;

    /**
     * The model ui list.
     */
    private List<ModelUI> aModelUIList;

    /**
     * The market names.
     */
    private List<MarketName> aMarketNames;

    /**
     * The instruction map, with the instruction texts.
     */
    private Map<InstructionState, List<String>> aInstructionMap;

    /**
     * The type.
     */
    private String aType;

    /**
     * Gets the default image path.
     *
     * @return the default image path, null if no default image
     */
    String getDefaultImagePath() {
        // Prefixes the images folder, for example "x.png" becomes "images/x.png".
        return getImageName() != null ? IMAGE_FOLDER + getImageName() : null;
    }

    /**
     * Sets the type.
     *
     * @param aTypeValue the type value
     */
    public void setType(final String aTypeValue) {
        aType = aTypeValue;
    }

    /**
     * Gets the type.
     *
     * @return the type, null if none is set
     */
    String getType() {
        return aType;
    }

    /**
     * Sets the product id.
     *
     * @param aProductIdValue the product id value
     */
    public void setProductId(final String aProductIdValue) {
        aProductId = aProductIdValue;
    }

    /**
     * Gets the product id.
     *
     * @return the product id
     */
    String getProductId() {
        return aProductId;
    }

    /**
     * Sets the image name.
     *
     * @param aImageNameValue the image name value
     */
    public void setImageName(final String aImageNameValue) {
        aImageName = aImageNameValue;
    }

    /**
     * Gets the image name.
     *
     * @return the image name
     */
    private String getImageName() {
        return aImageName;
    }

    /**
     * Get image path from model Name.
     *
     * @param aModelNameValue the model Name
     * @return the image path, retuns null if no image is found
     */
    String getImagePathFromModelName(final String aModelNameValue) {
        // The first model whose name matches wins; a match without its own image falls back to
        // this resource's image, and a match with neither keeps searching.
        for (ModelUI each : getModelUIList()) {
            if (each.getName() != null && each.getName().equals(aModelNameValue)) {
                String aImageName = each.getImageName();
                if (aImageName != null) {
                    return IMAGE_FOLDER + aImageName;
                } else {
                    aImageName = getImageName();
                    if (aImageName != null) {
                        return IMAGE_FOLDER + aImageName;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Get image path from model id.
     *
     * @param aModelIdValue the model id
     * @return the image path, returns null if no image is found
     */
    String getImagePathFromModelId(final String aModelIdValue) {
        // Same lookup as by name, but keyed on the model id.
        for (ModelUI each : getModelUIList()) {
            if (each.getModelId() != null && each.getModelId().equals(aModelIdValue)) {
                String aImageName = each.getImageName();
                if (aImageName != null) {
                    return IMAGE_FOLDER + aImageName;
                } else {
                    aImageName = getImageName();
                    if (aImageName != null) {
                        return IMAGE_FOLDER + aImageName;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Adds the model ui object to the model ui list.
     *
     * @param aModelUIValue the model ui object
     */
    public void addModelUI(final ModelUI aModelUIValue) {
        getModelUIList().add(aModelUIValue);
    }

    /**
     * Gets the model ui list, if no list is set create and return an empty list
     *
     * @return the model ui list
     */
    List<ModelUI> getModelUIList() {
        if (aModelUIList == null) {
            aModelUIList = new ArrayList<ModelUI>();
        }
        return aModelUIList;
    }

    /**
     * Adds the MarketName to the market names list.
     *
     * @param aMarketValue the MarketName object
     */
    public void addMarketName(final MarketName aMarketValue) {
        getMarketNames().add(aMarketValue);
    }

    /**
     * Gets the MarketName list, if no list is set create and return an empty
     * list.
     *
     * @return the market names list
     */
    List<MarketName> getMarketNames() {
        if (aMarketNames == null) {
            aMarketNames = new ArrayList<MarketName>();
        }
        return aMarketNames;
    }

    /**
     * Adds the Instruction.
     *
     * @param aInstructionValue the instruction object
     */
    public void addInstruction(final Instruction aInstructionValue) {
        // Instructions are grouped by state and re-sorted on every add, so the text list always
        // follows sort index order whatever the XML order.
        List<Instruction> aList =
                getInternalInstructionMap().get(aInstructionValue.getState());
        if (aList == null) {
            aList = new ArrayList<Instruction>();
            getInternalInstructionMap().put(aInstructionValue.getState(), aList);
        }
        aList.add(aInstructionValue);
        Collections.sort(aList);
        // The text map is rebuilt from the sorted list, keeping it in step with the internal map.
        getInstructions().put(aInstructionValue.getState(), getInstructionTexts(aList));
    }

    /**
     * Gets the internal instruction map with Instruction object, if not already
     * set create and return an empty map
     *
     * @return the internal instruction map
     */
    private Map<InstructionState, List<Instruction>> getInternalInstructionMap() {
        if (aInternalInstructionMap == null) {
            aInternalInstructionMap = new HashMap<InstructionState, List<Instruction>>();
        }
        return aInternalInstructionMap;
    }

    /**
     * Gets the instructions map. If no map is set create and return an empty
     * map.
     *
     * @return the instruction map
     */
    Map<InstructionState, List<String>> getInstructions() {
        if (aInstructionMap == null) {
            aInstructionMap = new HashMap<InstructionState, List<String>>();
        }
        return aInstructionMap;
    }

    /**
     * Gets the instruction texts.
     *
     * @param aInstructionList the list of instructions objects
     * @return the instructions texts
     */
    private List<String> getInstructionTexts(
            final List<Instruction> aInstructionList) {
        List<String> aInstructionTexts = new ArrayList<String>();
        for (Instruction instruction : aInstructionList) {
            aInstructionTexts.add(instruction.getText());
        }
        return aInstructionTexts;
    }

    @Override
    public String toString() {
        return "UIResource [aProductId=" + aProductId + ", aImageName="
                + aImageName + ", aModelUIList=" + aModelUIList
                + ", aMarketNames=" + aMarketNames + ", aType=" + aType + "]";
    }

}
