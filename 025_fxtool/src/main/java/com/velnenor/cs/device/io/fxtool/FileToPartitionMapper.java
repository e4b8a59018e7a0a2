package com.velnenor.cs.device.io.fxtool;

import java.util.Optional;

/**
 * The mapper which maps the filename to the partition name.
 */
public interface FileToPartitionMapper {

    /**
     * Returns the name of the partition the file should be decrypted against. If not found then
     * it returns an empty optional.
     *
     * @param pFileName the name of the file to send
     * @return the name of the partition the file should be decrypted against
     */
    Optional<String> getPartitionByFileName(String pFileName);

}
