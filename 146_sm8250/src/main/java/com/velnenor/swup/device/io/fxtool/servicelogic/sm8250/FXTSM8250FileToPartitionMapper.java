/*
 * Maps flash-file names to device partition names by prefix. The constructor builds a fixed table
 * once per instance. getPartitionByFileName returns the partition of the first table key that the
 * file name starts with. It returns empty for a null name or for a name that no key matches.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8250;

import com.velnenor.cs.device.io.fxtool.FileToPartitionMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * This provides an implementation for the map filename --> partition.
 *
 */
public class FXTSM8250FileToPartitionMapper implements FileToPartitionMapper {

    private static final String USER_DATA_PARTITION = "userdata";

    private static final String ADSPSO_PARTITION_NAME = "dsp";

    private static final String KERNEL_PARTITION_NAME = "boot";

    private static final String BOOTLOADER_PARTITION_NAME = "bootloader";

    private static final String RAMPDUMP_PARTITION_NAME = "rdimage";

    private static final String FSG_PARTITION_NAME = "fsg";

    private static final String MODEMST2_PARTITION_NAME = "modemst2";

    private static final String MODEMST1_PARTITION_NAME = "modemst1";

    private static final String TA_PARTITION_NAME = "TA";

    private static final String KEYMASTER_PARTITION_NAME = "keymaster";

    /**
     * Keys are file-name prefixes and values are partition names. No key is a prefix of another
     * key, so at most one entry can match any name.
     */
    private Map<String, String> partitionMaps;

    public FXTSM8250FileToPartitionMapper() {
        partitionMaps = createMap();
    }

    /**
     * Builds a new table on each call. Adding a key that is a prefix of an existing key would make
     * a lookup depend on HashMap iteration order.
     */
    private static Map<String, String> createMap() {

        Map<String, String> map = new HashMap<String, String>();

        map.put("adspso", ADSPSO_PARTITION_NAME);
        map.put("bootloader", BOOTLOADER_PARTITION_NAME);
        map.put("kernel", KERNEL_PARTITION_NAME);
        map.put("ramdump", RAMPDUMP_PARTITION_NAME);
        map.put("amss_fsg", FSG_PARTITION_NAME);
        map.put("amss_fs_2", MODEMST2_PARTITION_NAME);
        map.put("amss_fs_1", MODEMST1_PARTITION_NAME);
        map.put("emptyta", TA_PARTITION_NAME);
        map.put("keymaster64", KEYMASTER_PARTITION_NAME);
        map.put("memorystick", USER_DATA_PARTITION);

        return map;
    }

    @Override
    public Optional<String> getPartitionByFileName(String pFileName) {
        if (pFileName != null) {
            // The match is case-sensitive and by prefix. For example, "kernel_X.sin" matches
            // "kernel" and gives "boot", "amss_fs_1.bin" gives "modemst1", and "Kernel.sin" gives
            // empty.
            java.util.Optional<Map.Entry<String, String>> vPartition = partitionMaps.entrySet()
                    .stream()
                    .filter(p -> pFileName.startsWith(p.getKey()))
                    .findFirst();

            if (vPartition.isPresent()) {
                return Optional.ofNullable(vPartition.get().getValue());
            }
        }
        return Optional.empty();
    }
}
