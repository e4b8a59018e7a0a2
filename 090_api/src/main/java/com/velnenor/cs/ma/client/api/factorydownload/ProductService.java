/*
 * Read-only service entry with service type, security state type, model and files.
 */
package com.velnenor.cs.ma.client.api.factorydownload;

import java.util.List;

public interface ProductService {

    String getServiceType();

    String getSecurityStateType();

    String getModel();

    List<File> getFiles();
}
