package com.velnenor.cs.device.io.servicelogic.repo;

import java.io.IOException;
import java.util.List;

import org.osgi.framework.BundleContext;

/**
* A ServiceLogicListing interface allows to get an iterable list of ServiceLogicRepo
*/
public interface ServiceLogicListing {

    /**
    * List the repos.
     *
     * @param context The context of the current service.
     *
    */
    List<ServiceLogicRepo> listRepos(BundleContext context) throws IOException;

}
