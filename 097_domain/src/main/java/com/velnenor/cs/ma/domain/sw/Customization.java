/*
 * Holds an id, a name and a list of sales items as a value object. Equality and hash code both use
 * all three fields, so two instances with equal fields behave as the same key in maps and sets.
 */
package com.velnenor.cs.ma.domain.sw;

import com.velnenor.cs.ma.domain.service.SalesItem;

import java.util.List;

public class Customization {

    private final String aId;
    private final List<SalesItem> aSalesItems;
    private String aName;

    /**
     * The list is kept as passed, not copied, so later changes the caller makes to it show through
     * getSalesItems and change the results of equals and hashCode.
     */
    public Customization(String aId, String aName, List<SalesItem> aSalesItems) {
	this.aId = aId;
	this.aSalesItems = aSalesItems;
	this.aName = aName;
    }

    public String getId() {
	return aId;
    }

    public String getName() {
	return aName;
    }

    public List<SalesItem> getSalesItems() {
	return aSalesItems;
    }

    /**
     * @return the same value as {@link #getName()}
     */
    public String getCustomer() {
	return aName;
    }

    @Override
    public String toString() {
	return "Customization [aId=" + aId + ", aName=" + aName + ", aSalesItems=" + aSalesItems + "]";
    }

    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	// Null fields hash to 0, matching equals, which treats two null fields as equal.
	result = prime * result + ((aId == null) ? 0 : aId.hashCode());
	result = prime * result + ((aName == null) ? 0 : aName.hashCode());
	result = prime * result + ((aSalesItems == null) ? 0 : aSalesItems.hashCode());
	return result;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	{
	    return true;
	}
	if (obj == null)
	{
	    return false;
	}
	if (getClass() != obj.getClass())
	{
	    return false;
	}
	final Customization other = (Customization) obj;
	if (aId == null)
	{
	    if (other.aId != null)
	    {
		return false;
	    }
	} else if (!aId.equals(other.aId))
	{
	    return false;
	}
	if (aName == null)
	{
	    if (other.aName != null)
	    {
		return false;
	    }
	} else if (!aName.equals(other.aName))
	{
	    return false;
	}
	if (aSalesItems == null)
	{
	    if (other.aSalesItems != null)
	    {
		return false;
	    }
	} else if (!aSalesItems.equals(other.aSalesItems))
	{
	    return false;
	}
	return true;
    }

}
