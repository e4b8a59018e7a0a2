package com.velnenor.cs.device.io.servicelogic.repo;

import java.io.IOException;
import java.util.List;

/**
* A ServiceLogicRepo interface allows to get an iterable list of a symbolic name bundles.
*/
public interface ServiceLogicRepo {

    /**
    * List all available bundles in this repository.
    * @return A list of ServiceLogicBundle.
    */
    List<ServiceLogicBundle> listAll() throws IOException;

    /**
    * Human readable name of this Repo
    */
    String getName() throws IOException;
}
