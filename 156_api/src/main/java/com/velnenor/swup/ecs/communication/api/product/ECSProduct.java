/*
 * Read-only view of a product, identified by ID, with a numeric last-modified time.
 */
package com.velnenor.swup.ecs.communication.api.product;

public interface ECSProduct {
    String getId();

    String getName();

    String getUpdatePlatformKey();

    long getLastModified();
}
