/*
 * Interface declaring only getters for a product's name, metadata, sync date, platform keys and
 * modified date.
 */
package com.velnenor.cs.ma.client.api.product;

import java.util.Date;

public interface Product {

    String getProductName();

    ProductMetadata getMetadata();

    Date getSynchDate();

    String getPlatformKey();

    String getIntenalUpdatePlatformKey();

    Long getModifiedDate();
}
