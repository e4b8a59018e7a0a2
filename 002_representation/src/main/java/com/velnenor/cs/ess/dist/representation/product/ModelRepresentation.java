package com.velnenor.cs.ess.dist.representation.product;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Representation of a Model.
 * 
 */
@XmlRootElement(name = "model")
@XmlType(propOrder = { "modelId", "name", "modelNumbers" })
public class ModelRepresentation
{
    private String aModelId;
    private String aName;
    // This starts as an empty list only for instances made by the no-argument constructor. The
    // other constructor replaces it with whatever it is given, null included.
    private List<ModelNumberRepresentation> aModelNumbers = new ArrayList<ModelNumberRepresentation>();

    /**
     * Default constructor needed by JAXB implementation.
     */
    ModelRepresentation()
    {
        // Nothing to do.
    }

    /**
     * Creates a new instance using the given model id, name and model numbers
     * to initialize its data field.
     * 
     * @param pModelId
     *            the modelId of this model, can be null.
     * @param pModelName
     *            the name of this model
     * @param pModelNumbers
     *            model numbers associated with this model.
     */
    public ModelRepresentation(String pModelId, String pModelName, List<ModelNumberRepresentation> pModelNumbers)
    {
        aModelId = pModelId;
        aName = pModelName;
        // The caller's list is kept by reference and not copied, so later changes to it appear in
        // this model.
        this.aModelNumbers = pModelNumbers;
    }

    /**
     * Returns the ModelId of this model.
     */
    @XmlElement(name = "modelId")
    public String getModelId()
    {
        // The constructor documents that the model id may be null, and JAXB omits a null element
        // when marshalling.
        return aModelId;
    }

    /**
     * Sets the ModelId of this model.
     * 
     * @param pModelId
     *            the modelId of this model.
     */
    public void setModelId(String pModelId)
    {
        aModelId = pModelId;
    }

    /**
     * Returns the Name of this model.
     */
    @XmlElement(name = "name")
    public String getName()
    {
        return aName;
    }

    /**
     * Sets the Name of this model.
     * 
     * @param pName
     *            the name of this model.
     */
    public void setName(String pName)
    {
        aName = pName;
    }

    /**
     * Returns the ModelNumbers Entry.
     */
    @XmlElementWrapper(name = "model-numbers")
    @XmlElement(name = "model-number")
    public List<ModelNumberRepresentation> getModelNumbers()
    {
        // Returns the live list, so callers that add to it change what is serialised.
        return aModelNumbers;
    }

    /**
     * Sets the ModelNumbers entry
     * 
     * @param pModelNumbers
     *            a list of ModelNumbers associated with this model.
     */
    public void setModelNumbers(List<ModelNumberRepresentation> pModelNumbers)
    {
        // Replaces the list by reference, and null is accepted.
        this.aModelNumbers = pModelNumbers;
    }

    @Override
    public String toString()
    {
        return "ModelRepresentation [aModelId=" + aModelId + ", aName=" + aName + ", aNumbers=" + aModelNumbers + "]";
    }
}
