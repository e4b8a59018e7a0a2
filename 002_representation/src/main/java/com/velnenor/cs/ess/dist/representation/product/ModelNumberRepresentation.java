package com.velnenor.cs.ess.dist.representation.product;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Representation of a Model Number.
 * 
 */
@XmlRootElement(name = "model-number")
@XmlType(propOrder = { "number", "type" })
public class ModelNumberRepresentation
{
    // The propOrder on the class writes number before type, so changing either getter's name means
    // updating propOrder too.
    private String aNumber;

    private Type aType;

    /**
     * Enum for type of model number
     */
    public static enum Type
    {
        /**
         * JAXB writes the constant name, so renaming a constant changes the XML that clients
         * receive and accept.
         */
        TAC, MC
    };

    /**
     * Default constructor needed by JAXB implementation.
     */
    ModelNumberRepresentation()
    {
        // Nothing to do.
    }

    /**
     * Creates a new instance using the given number and type to initialize its
     * data field.
     * 
     * @param pNumber
     *            the productNumber of this model.
     * @param pType
     *            the modelNumber type TAC/MC.
     */
    public ModelNumberRepresentation(String pNumber, Type pType)
    {
        // Nothing here checks that the number's format matches its type, so any string is accepted
        // with either type.
        aNumber = pNumber;
        aType = pType;
    }

    /**
     * Returns the Number entry.
     */
    @XmlElement(name = "number")
    public String getNumber()
    {
        return aNumber;
    }

    /**
     * Sets the Number entry.
     * 
     * @param pNumber
     *            the productNumber of this model.
     */
    void setNumber(String pNumber)
    {
        aNumber = pNumber;
    }

    /**
     * Returns the Type of this model number.
     */
    @XmlElement(name = "type")
    public Type getType()
    {
        return aType;
    }

    /**
     * Sets the Type of this model number
     * 
     * @param pType
     *            the type of modelNumber TAC/MC.
     */
    void setType(Type pType)
    {
        aType = pType;
    }

    @Override
    public String toString()
    {
        return "ModelNumberRepresentation [aNumber=" + aNumber + ", aType=" + aType + "]";
    }
}
