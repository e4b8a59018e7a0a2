package com.sonyericsson.cs.ma3.common.data.serviceclient;

import java.io.Serializable;

/**
 * The criteria of a search for the services of a product and model. A filter value of 0 means no
 * filtering.
 */
public class DataServerUpdateSearchCriteria implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The id of the product. */
    public String aProductId;

    /** The id of the model. */
    public String aModelId;

    /** The id of the phone user. */
    public long aPhoneUserId;

    /** The domain to search in. */
    public long aDomainIdFilter;

    /** The entitlement to search for. */
    public long aEntitlementIdFilter;

    /** The script to search for. */
    public long aScriptIdFilter;

    /**
     * Creates search criteria.
     *
     * @param pProductId the id of the product
     * @param pModelId the id of the model
     * @param pPhoneUserId the id of the phone user
     * @param pDomainIdFilter the domain to search in, 0 for all
     * @param pEntitlementIdFilter the entitlement to search for, 0 for all
     * @param pScriptIdFilter the script to search for, 0 for all
     */
    public DataServerUpdateSearchCriteria(String pProductId, String pModelId, long pPhoneUserId,
            long pDomainIdFilter, long pEntitlementIdFilter, long pScriptIdFilter) {
        aProductId = pProductId;
        aModelId = pModelId;
        aPhoneUserId = pPhoneUserId;
        aDomainIdFilter = pDomainIdFilter;
        aEntitlementIdFilter = pEntitlementIdFilter;
        aScriptIdFilter = pScriptIdFilter;
    }
}
