package com.velnenor.cs.ma.fc.domain.factorydownload;

import com.velnenor.cs.ma.client.api.factorydownload.File;
import com.velnenor.cs.ma.client.api.factorydownload.ProductService;

import java.util.List;

/**
 * Implementation provided by system.
 *
 */
public class ProductServiceImpl implements ProductService {

    private final String serviceType;
    private final String model;
    private final String securityStateType;
    private final List<File> files;

    /**
     * @param pServiceType the name of the service type
     * @param pModel the model name
     * @param pSecurityStateType the security state type key of the service
     * @param pFiles the files of the service; the list is kept, not copied
     */
    public ProductServiceImpl(String pServiceType, String pModel, String pSecurityStateType,
            List<File> pFiles) {
        serviceType = pServiceType;
        model = pModel;
        securityStateType = pSecurityStateType;
        files = pFiles;
    }

    @Override
    public String getServiceType() {
        return serviceType;
    }

    @Override
    public String getSecurityStateType() {
        return securityStateType;
    }

    @Override
    public String getModel() {
        return model;
    }

    @Override
    public List<File> getFiles() {
        return files;
    }
}
