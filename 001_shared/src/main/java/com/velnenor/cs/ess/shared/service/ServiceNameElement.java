/*
 * Elements that can make up a service name; SoftwareServiceNaming combines them in fixed orders.
 */
package com.velnenor.cs.ess.shared.service;

public enum ServiceNameElement {
    MODEL_NAME, APP_SOFTWARE_VERSION, CUSTOMER_NAME, CDF_ID, CDF_REVISION, MSCDF_REVISION, SECURITY_STATE_TYPE, VARIANT, APP_SOFTWARE_VERSION_GEN2, CUSTOMIZATION_NAME, CUSTOMER_ID;
}
