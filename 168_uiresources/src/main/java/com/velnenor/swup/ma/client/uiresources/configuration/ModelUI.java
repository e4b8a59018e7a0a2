package com.velnenor.swup.ma.client.uiresources.configuration;

/**
 * The Class ModelUI.
 */
public class ModelUI {

    /** The model id. */
    private String aModelId;

    /** The name. */
    private String aName;

    /** The image name. */
    private String aImageName;

    /**
     * Sets the model id.
     *
     * @param aModelId the new model id
     */
    public void setModelId(String aModelId) {
        this.aModelId = aModelId;
    }

    /**
     * Gets the model id.
     *
     * @return the model id
     */
    public String getModelId() {
        return aModelId;
    }

    /**
     * Sets the name.
     *
     * @param aName the new name
     */
    public void setName(String aName) {
        this.aName = aName;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return aName;
    }

    /**
     * Sets the image name.
     *
     * @param aImageName the new image name
     */
    public void setImageName(String aImageName) {
        this.aImageName = aImageName;
    }

    /**
     * Gets the image name.
     *
     * @return the image name
     */
    public String getImageName() {
        return aImageName;
    }

    /**
     * Used only for logging and debugging; includes all three fields.
     */
    @Override
    public String toString() {
        return "ModelUI [aModelId=" + aModelId + ", aName=" + aName + ", aImageName=" + aImageName
                + "]";
    }

}
