package com.velnenor.cs.ess.dist.representation.product;

import com.velnenor.cs.ess.dist.representation.Link;
import com.velnenor.cs.ess.dist.representation.Representation;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Representation for a Product.
 * 
 */
@XmlRootElement(name = "product")
@XmlType(propOrder = { "id",
                       "version",
                       "name",
                       "projectName",
                       "models",
                       "marketNames",
                       "updatePlatformKey",
                       "iconLink",
                       "selfLink" })
public class ProductRepresentation extends Representation
{
    // Field order does not matter for the XML, because the class propOrder fixes the order of
    // elements. Any new property must be added there, or JAXB will reject the class.
    private Link aSelfLink;
    private Link aIconLink;
    private String aId;
    private Long aVersion;
    private String aName;
    private String aProjectName;
    private List<ModelRepresentation> aModels;
    private List<MarketNameRepresentation> aMarketNames;
    private String aUpdatePlatformKey;

    /**
     * Default constructor needed by JAXB implementation.
     */
    ProductRepresentation()
    {
        // Nothing to do.
    }

    /**
     * Creates a new instance using version as version label and
     * pProductSelfLink as selfLink.
     * 
     * @param pId
     *            the id of this product.
     * @param pVersion
     *            the version of this product.
     * @param pName
     *            the customer name of this product.
     * @param pProjectName
     *            the EMMA project name of this product.
     * @param pModels
     *            the models list for this product.
     * @param pMarketNames
     *            the market Names list for this product.
     * @param pUpdatePlatformKey
     *            the update platform key for this product.
     * @param pProductSelfLink
     *            the self link of this product.
     * @param pProductIconLink
     *            the icon link of this product.
     */
    public ProductRepresentation(String pId,
            Long pVersion,
            String pName,
            String pProjectName,
            List<ModelRepresentation> pModels,
            List<MarketNameRepresentation> pMarketNames,
            String pUpdatePlatformKey,
            Link pProductSelfLink,
            Link pProductIconLink)
    {
        // Every argument is stored as given. Both lists are kept by reference with no copying, and
        // nothing is checked for null.
        aId = pId;
        aVersion = pVersion;
        aName = pName;
        aProjectName = pProjectName;
        aModels = pModels;
        aMarketNames = pMarketNames;
        aUpdatePlatformKey = pUpdatePlatformKey;
        aSelfLink = pProductSelfLink;
        aIconLink = pProductIconLink;
    }

    /**
     * Returns the Id of this product.
     */
    @XmlAttribute(name = "id")
    public String getId()
    {
        return aId;
    }

    public void setId(String pId)
    {
        aId = pId;
    }

    /**
     * Returns the Version of this product.
     */
    @XmlAttribute(name = "version")
    public Long getVersion()
    {
        return aVersion;
    }

    public void setVersion(Long pVersion)
    {
        aVersion = pVersion;
    }

    /**
     * Returns the customer name of this product.
     */
    @XmlElement(name = "name")
    public String getName()
    {
        return aName;
    }

    // Name, project name and update platform key have package-private setters, so code outside
    // this package can set them only through the constructor.
    void setName(String pName)
    {
        aName = pName;
    }

    /**
     * Returns the project name of this product.
     */
    @XmlElement(name = "project-name")
    public String getProjectName()
    {
        return aProjectName;
    }

    void setProjectName(String pProjectName)
    {
        aProjectName = pProjectName;
    }

    /**
     * Returns the models entry of this product.
     */
    @XmlElementWrapper(name = "models")
    @XmlElement(name = "model")
    public List<ModelRepresentation> getModels()
    {
        // Returns the stored list itself, so callers share it with this object.
        return aModels;
    }

    public void setModels(List<ModelRepresentation> pModels)
    {
        this.aModels = pModels;
    }

    /**
     * Returns the MarketNames entry of this product.
     */
    @XmlElementWrapper(name = "market-names")
    @XmlElement(name = "market-name")
    public List<MarketNameRepresentation> getMarketNames()
    {
        return aMarketNames;
    }

    public void setMarketNames(List<MarketNameRepresentation> pMarketNames)
    {
        this.aMarketNames = pMarketNames;
    }

    /**
     * Returns the IconLink of this product.
     */
    @XmlElement(name = "link")
    public Link getIconLink()
    {
        return aIconLink;
    }

    public void setIconLink(Link pIconLink)
    {
        aIconLink = pIconLink;
    }

    /**
     * Returns the UpdatePlatformKey of the product.
     */
    @XmlElement(name = "update-platform-key")
    public String getUpdatePlatformKey()
    {
        return aUpdatePlatformKey;
    }

    void setUpdatePlatformKey(String pUpdatePlatformKey)
    {
        aUpdatePlatformKey = pUpdatePlatformKey;
    }

    /**
     * Returns the link reference pointing to this product.
     */
    @XmlElement(name = "selflink")
    public Link getSelfLink()
    {
        // Placed last in the output by propOrder, after the icon link.
        return aSelfLink;
    }

    /**
     * Sets the self link of this product.
     * 
     * @param pSelfLink
     *            the self link for this product.
     */
    public void setSelfLink(Link pSelfLink)
    {
        aSelfLink = pSelfLink;
    }
}
