package com.velnenor.swup.ma.client.bundle.repo;

import java.io.IOException;
import java.util.List;

/**
 * Source of installable bundles; a listing is read through this interface, and reads may fail with
 * IOException at any call.
 */
public interface BundleRepo {

    /**
    * List all bundles in the repo.
    *
    * @return listing of bundles in the repo
    * @throws IOException
    */
    List<? extends RepoBundle> listAll() throws IOException;

    /**
    * Name of the repo.
    *
    * @return name of the repo
    * @throws IOException
    */
    String getName() throws IOException;

}
