package com.velnenor.swup.device.io.fxtool.servicelogic.sm8150;

import com.velnenor.cs.device.io.fxtool.FileToPartitionMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * FXTSM8150FileToPartitionMapper class provides partition name(s)
 * based on update file name.
 */
public class FXTSM8150FileToPartitionMapper implements FileToPartitionMapper {

    /**
     * File-name prefixes are mapped to partition names. When two entries are listed, they are the
     * partitions of the two slots, for example "kernel" maps to boot_a and boot_b.
     */
    private static final String[] USER_DATA_PARTITION = new String[]{"userdata"};

    private static final String[] ADSPSO_PARTITION_NAME = new String[]{"dsp_a", "dsp_b"};

    private static final String[] KERNEL_PARTITION_NAME = new String[]{"boot_a", "boot_b"};

    private static final String[] BOOTLOADER_PARTITION_NAME = new String[]{"bootloader_a", "bootloader_b"};

    private static final String[] RAMPDUMP_PARTITION_NAME = new String[]{"rdimage_a", "rdimage_b"};

    private static final String[] FSG_PARTITION_NAME = new String[]{"fsg", "fsg_b"};

    private static final String[] MODEMST2_PARTITION_NAME = new String[]{"modemst2", "modemst2_b"};

    private static final String[] MODEMST1_PARTITION_NAME = new String[]{"modemst1", "modemst1_b"};

    private static final String[] TA_PARTITION_NAME = new String[]{"TA"};

    private static final String[] KEYMASTER_PARTITION_NAME = new String[]{"keymaster_a", "keymaster_b"};

    /**
     * This map is filled once per instance and never changed afterwards.
     */
    Map<String, String[]> partitionMaps;

    public FXTSM8150FileToPartitionMapper() {
        partitionMaps = createMap();
    }

    private static Map<String, String[]> createMap() {
        Map<String, String[]> myMap = new HashMap<>();
        myMap.put("adspso", ADSPSO_PARTITION_NAME);
        myMap.put("bootloader", BOOTLOADER_PARTITION_NAME);
        myMap.put("kernel", KERNEL_PARTITION_NAME);
        myMap.put("ramdump", RAMPDUMP_PARTITION_NAME);
        myMap.put("amss_fsg", FSG_PARTITION_NAME);
        myMap.put("amss_fs_2", MODEMST2_PARTITION_NAME);
        myMap.put("amss_fs_1", MODEMST1_PARTITION_NAME);
        myMap.put("emptyta", TA_PARTITION_NAME);
        myMap.put("keymaster64", KEYMASTER_PARTITION_NAME);
        myMap.put("memorystick", USER_DATA_PARTITION);
        return myMap;
    }

    /**
     * @param fileName Name of file in update package that will be used for update.
     * @return Partition name that will be updated, in the slot of the file, or empty if none match.
     */
    @Override
    public Optional<String> getPartitionByFileName(String fileName) {
        // A null name, or a name with no matching prefix, gives empty, never null.
        if (fileName != null) {
            Optional<Map.Entry<String, String[]>> opt = partitionMaps.entrySet().stream()
                    .filter(entry -> fileName.startsWith(entry.getKey()))
                    .findFirst();
            if (opt.isPresent())
                return FileToPartitionMapper.getPartitionOfSlots(opt.get().getValue());
        }
        return Optional.empty();
    }
}
