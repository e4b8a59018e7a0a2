package com.velnenor.swup.device.io.fxtool.servicelogic.sm6375;

import com.velnenor.cs.device.io.fxtool.FileToPartitionMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Mapper between the file name and partition name
 */
public class FXTSM6375FileToPartitionMapper implements FileToPartitionMapper {

    private static final String USER_DATA_PARTITION = "userdata";

    // device specific
    private static final String ADSPSO_PARTITION_NAME = "dsp";
    private static final String KERNEL_PARTITION_NAME = "boot";
    private static final String RAMPDUMP_PARTITION_NAME = "rdimage";
    private static final String FSG_PARTITION_NAME = "fsg";
    private static final String MODEMST2_PARTITION_NAME = "modemst2";
    private static final String MODEMST1_PARTITION_NAME = "modemst1";
    private static final String TA_PARTITION_NAME = "TA";
    private static final String KEYMASTER_PARTITION_NAME = "keymaster";

    /**
     * Built once per instance; keys are file-name prefixes and values are device partition names.
     * Several files may map to the same partition.
     */
    private Map<String, String> partitionMaps = createMap();

    private static Map<String, String> createMap() {
        Map<String, String> map = new HashMap<>();
        map.put("adspso", ADSPSO_PARTITION_NAME);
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

    /**
     * Utility function to only match the filename prefix
     *
     * @param pFileName filename to be handled
     * @return Partition name
     */
    @Override
    public Optional<String> getPartitionByFileName(String pFileName) {
        if (pFileName != null) {
            // The map is a HashMap, so iteration order is unspecified; if two keys were prefixes
            // of the same file name, which one wins is arbitrary. Keep keys so that none is a
            // prefix of another.
            Optional<Map.Entry<String, String>> opt = partitionMaps.entrySet().stream()
                    .filter(p -> pFileName.startsWith(p.getKey())).findFirst();
            if (opt.isPresent()) {
                return Optional.ofNullable(opt.get().getValue());
            }
        }
        // A null name or one with no matching prefix yields empty rather than throwing.
        return Optional.empty();
    }

}
