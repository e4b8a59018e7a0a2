/*
 * Gives, for each kind of software service name, the ordered name elements that make it up. Each
 * constant's constructor builds its element list once, and getElements hands that list out.
 */
package com.velnenor.cs.ess.shared.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum SoftwareServiceNaming {
    COMMERCIAL_SW_SERVICE(ServiceNameElement.MODEL_NAME, ServiceNameElement.CUSTOMER_NAME, ServiceNameElement.CDF_ID),
    COMMERCIAL_SW_SERVICE_VERSION(ServiceNameElement.MODEL_NAME, ServiceNameElement.CUSTOMER_NAME,
            ServiceNameElement.CDF_ID, ServiceNameElement.APP_SOFTWARE_VERSION),
    CA_SW_SERVICE(ServiceNameElement.MODEL_NAME, ServiceNameElement.APP_SOFTWARE_VERSION,
            ServiceNameElement.CUSTOMER_NAME, ServiceNameElement.CDF_ID, ServiceNameElement.CDF_REVISION,
            ServiceNameElement.VARIANT, ServiceNameElement.SECURITY_STATE_TYPE),
    CA_SW_SERVICE_GEN2(ServiceNameElement.MODEL_NAME, ServiceNameElement.APP_SOFTWARE_VERSION_GEN2,
            ServiceNameElement.CUSTOMER_NAME, ServiceNameElement.VARIANT, ServiceNameElement.SECURITY_STATE_TYPE,
            ServiceNameElement.CUSTOMER_ID),
    CA_MSCDF_SW_SERVICE(ServiceNameElement.MODEL_NAME, ServiceNameElement.CDF_ID, ServiceNameElement.MSCDF_REVISION,
            ServiceNameElement.SECURITY_STATE_TYPE),
    COMMERCIAL_SW_SERVICE_GEN2(ServiceNameElement.MODEL_NAME, ServiceNameElement.CUSTOMIZATION_NAME),
    COMMERCIAL_SW_SERVICE_VERSION_GEN2(ServiceNameElement.MODEL_NAME, ServiceNameElement.CUSTOMIZATION_NAME,
            ServiceNameElement.APP_SOFTWARE_VERSION_GEN2);

    /**
     * Filled only in the constructor, in the order of the constructor arguments.
     */
    private final List<ServiceNameElement> aElements = new ArrayList<>();

    /**
     * Taking the first element on its own means every constant has at least one element.
     */
    SoftwareServiceNaming(final ServiceNameElement pFirst, final ServiceNameElement... pRest) {
        aElements.add(pFirst);
        aElements.addAll(Arrays.asList(pRest));
    }

    /**
     * Returns the constant's own list, not a copy, so a change made through it is seen by every
     * later caller.
     */
    public List<ServiceNameElement> getElements() {
        return aElements;
    }
}
