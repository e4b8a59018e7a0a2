package com.velnenor.cs.ma.localstorage.service;

import com.velnenor.cs.ma.fc.domain.service.EveService;
import com.velnenor.cs.ma.fc.domain.service.ServiceFileInfo;

import java.util.Date;

/**
 * A service stored locally, with its file infos and the date it was last synchronized.
 */
public interface LocalService extends EveService {

    public Iterable<ServiceFileInfo> getFileInfos();

    public Date getSynchronizationDate();

    /** 
     * Replaces an {@link ServiceFileInfo} element with another.
     * @param replacedFI the element to be replaced
     * @param newFI the replacing element
     */
    public void replace(ServiceFileInfo replacedFI, ServiceFileInfo newFI);
}
