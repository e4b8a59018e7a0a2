package com.sonyericsson.cs.ma3.common.data.serviceclient;

/**
 * A configuration attribute whose value is a file of the service.
 */
public class DataFileAttribute extends DataConfigurationAttribute {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a file attribute.
     *
     * @param pFileSynch the file
     */
    public DataFileAttribute(DataFileSynch pFileSynch) {
        super(pFileSynch);
    }

    /**
     * @return the file
     */
    @Override
    public DataFileSynch getAttributeValue() {
        return (DataFileSynch) super.getAttributeValue();
    }
}
