package com.velnenor.swup.device.io.fxtool.servicelogic.sm4350;

import com.velnenor.cs.device.io.fxtool.FileToPartitionMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Implementation of the mapping SM4350
 */
public class FXTSM4350FileToPartitionMapper implements FileToPartitionMapper {

    private static final String USER_DATA_PARTITION = "userdata";

    private static final String ADSPSO_PARTITION_NAME = "dsp";

    private static final String KERNEL_PARTITION_NAME = "boot";

    private static final String RAMPDUMP_PARTITION_NAME = "rdimage";

    private static final String FSG_PARTITION_NAME = "fsg";

    private static final String MODEMST2_PARTITION_NAME = "modemst2";

    private static final String MODEMST1_PARTITION_NAME = "modemst1";

    private static final String TA_PARTITION_NAME = "TA";

    private static final String KEYMASTER_PARTITION_NAME = "keymaster";

    private Map<String, String> partitionMaps;

    public FXTSM4350FileToPartitionMapper() {
        partitionMaps = createMap();
    }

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

    @Override
    public Optional<String> getPartitionByFileName(String pFileName) {

        // A null file name maps to no partition.
        if (pFileName != null) {
            // Matches by prefix, for example "kernel_X.sin" maps to "boot". HashMap order is
            // unspecified, so a name that matches two keys could map to either; the current keys
            // do not overlap as prefixes.
            Optional<Map.Entry<String, String>> first = partitionMaps.entrySet().stream()
                    .filter(p -> pFileName.startsWith(p.getKey())).findFirst();

            if (first.isPresent())
                return Optional.ofNullable(first.get().getValue());
        }
        return Optional.empty();
    }
}
