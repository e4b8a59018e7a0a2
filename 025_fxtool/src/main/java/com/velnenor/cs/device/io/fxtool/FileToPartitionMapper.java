package com.velnenor.cs.device.io.fxtool;

import java.util.Arrays;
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

    /**
     * Gives the partition of a map that names the partition of each slot, e.g. {"boot_a",
     * "boot_b"}: the name of the first without its "_a", as the partition parameter builder adds
     * the slot of the file ("_a", or "_b" for an "_other" file) to the name it gets.
     *
     * @param pSlotPartitions the partitions of the slots, the first slot first; may be empty
     * @return the partition to give the builder, or empty if there is none
     */
    static Optional<String> getPartitionOfSlots(String[] pSlotPartitions) {
        return Arrays.stream(pSlotPartitions).findFirst().map(pName -> pName.replaceFirst("_a$", ""));
    }

}
