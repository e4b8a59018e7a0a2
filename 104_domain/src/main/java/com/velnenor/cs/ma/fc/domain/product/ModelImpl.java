/*
 * Holds one product model: its id, name, link to a hardware variant id, aliases, sync and
 * modification stamps, and an end-of-support flag. The full constructor rejects a missing name or
 * variant id, while the no-argument constructor leaves every field null. Equality and hashing use
 * the variant id, model id and name, and equals also compares the end-of-support flag when the
 * name is set.
 */
package com.velnenor.cs.ma.fc.domain.product;

import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.ModelName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ModelImpl implements Model
{
    private String aModelId;
    private ModelName aModelName;
    private String aHwVariantId;
    private Date aSyncDate;
    private Long aModifiedDate;
    private List<String> aAliases;
    private Boolean aIsModelEOS;

    public ModelImpl()
    {
    }

    public ModelImpl(final String pModelId,
                     final String pModelName,
                     final String pHwVariantId,
                     final List<String> pAliases,
                     final Date pSynchronizationDate,
                     final Long pModifiedDate,
                     final Boolean pIsModelEOS)
    {
        aHwVariantId = pHwVariantId;
        aModelId = pModelId;
        aModifiedDate = pModifiedDate;
        aModelName = new ModelName(pModelName);
        aSyncDate = pSynchronizationDate;
        aAliases = pAliases;
        aIsModelEOS = pIsModelEOS;
        // Only the name and the variant id are required; a null model id, alias list, date or flag
        // is accepted.
        if (pModelName == null || pHwVariantId == null)
        {
            throw new IllegalArgumentException("A model has to have a name and a link(ID) towards a hw variant id");
        }
    }

    @Override
    public String getModelId()
    {
        return aModelId;
    }

    /**
     * Returns the ModelName built from the constructor's name string, or null after the
     * no-argument constructor.
     */
    public ModelName getName()
    {
        return aModelName;
    }

    @Override
    public String getHwVariantId()
    {
        return aHwVariantId;
    }

    public void setModelId(final String pModelId)
    {
        // A null or empty id is ignored and the previous id stays.
        if (pModelId != null && !pModelId.isEmpty())
        {
            aModelId = pModelId;
        }
    }

    public Date getSyncDate()
    {
        return aSyncDate;
    }

    public Long getModifiedDate()
    {
        return aModifiedDate;
    }

    @Override
    public int hashCode()
    {
        // The flag, dates and aliases are left out of the hash, so objects that equals treats as
        // equal still hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((aHwVariantId == null) ? 0 : aHwVariantId.hashCode());
        result = prime * result + ((aModelId == null) ? 0 : aModelId.hashCode());
        result = prime * result + ((aModelName == null) ? 0 : aModelName.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Exact class comparison means an instance of a subclass never equals a ModelImpl.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        ModelImpl other = (ModelImpl)obj;
        if (aHwVariantId == null)
        {
            if (other.aHwVariantId != null)
            {
                return false;
            }
        }
        else if (!aHwVariantId.equals(other.aHwVariantId))
        {
            return false;
        }
        if (aModelId == null)
        {
            if (other.aModelId != null)
            {
                return false;
            }
        }
        else if (!aModelId.equals(other.aModelId))
        {
            return false;
        }
        if (aModelName == null)
        {
            if (other.aModelName != null)
            {
                return false;
            }
        }
        else
        {
            if (!aModelName.equals(other.aModelName))
            {
                return false;
            }
            // A null end-of-support flag only equals another null flag.
            if (aIsModelEOS == null ? other.aIsModelEOS != null : !aIsModelEOS.equals(other.aIsModelEOS))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString()
    {
        return "ModelImpl [aModelId=" + aModelId + ", aModelName=" + aModelName + ", aHwVariantId=" + aHwVariantId
                       + ", aSyncDate=" + aSyncDate + ", aModifiedDate=" + aModifiedDate + "]"
                       + ", aIsModelEOS=" + aIsModelEOS;
    }

    public List<String> getAliases()
    {
        // The list is created on first access and stored, so changes to the returned list change
        // the model; when the constructor received a list, that same list is returned.
        if (aAliases == null)
        {
            aAliases = new ArrayList<String>();
        }
        return aAliases;
    }

    public void setHwVariantId(final String pHWId)
    {
        aHwVariantId = pHWId;
    }

    public boolean isEos()
    {
        // A flag that was never set, for example after the no-argument constructor, counts as false.
        return Boolean.TRUE.equals(aIsModelEOS);
    }

}
