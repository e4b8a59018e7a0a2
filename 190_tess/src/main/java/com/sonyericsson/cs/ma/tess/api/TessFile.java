package com.sonyericsson.cs.ma.tess.api;

import com.velnenor.cs.ma.domain.sw.ServiceFile;

/**
 * A file of the service configuration, as it is handed to the service logics (looked up through
 * the configuration with {@code TessFile.class} and the configuration key, e.g. "cAPP_SW").
 * <p>
 * It carries the name, size, version and properties of a {@link ServiceFile}, so it can be passed
 * to every utility that takes a service file. The content is read through the executing
 * configuration.
 */
public interface TessFile extends ServiceFile {

}
