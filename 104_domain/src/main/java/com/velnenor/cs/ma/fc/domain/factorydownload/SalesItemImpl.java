package com.velnenor.cs.ma.fc.domain.factorydownload;

import com.velnenor.cs.ma.client.api.factorydownload.File;
import com.velnenor.cs.ma.client.api.factorydownload.SalesItem;

import java.util.List;

/**
 * Implementation provided by system.
 *
 */
public class SalesItemImpl implements SalesItem {

    private final String id;
    private final String spc;
    private final String model;
    private final List<File> files;

    /**
     * @param pId the id of the sales item
     * @param pSpc the sales product code of the sales item
     * @param pModel the model name
     * @param pFiles the files of the sales item; the list is kept, not copied
     */
    public SalesItemImpl(String pId, String pSpc, String pModel, List<File> pFiles) {
        id = pId;
        spc = pSpc;
        model = pModel;
        files = pFiles;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getSpc() {
        return spc;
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
