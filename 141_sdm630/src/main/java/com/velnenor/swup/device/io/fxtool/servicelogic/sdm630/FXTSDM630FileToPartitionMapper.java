/*
 * Maps a software file name to the names of the device partitions it belongs to. It tests the name
 * against fixed prefixes in turn and passes the matching name array to
 * FileToPartitionMapper.getPartitionOfSlots. Most arrays hold an A and a B slot name, while TA and
 * userdata hold one entry each. The class keeps no instance state, so a new instance per run
 * behaves the same as a shared one.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm630;

import com.velnenor.cs.device.io.fxtool.FileToPartitionMapper;

import java.util.Optional;

public class FXTSDM630FileToPartitionMapper implements FileToPartitionMapper {

    private static final String[] USER_DATA_PARTITION = {"userdata"};

    private static final String[] ADSPSO_PARTITION_NAME = {
	"dsp_a",
	"dsp_b"
    };

    private static final String[] KERNEL_PARTITION_NAME = {
	"boot_a",
	"boot_b"
    };

    private static final String[] BOOTLOADER_PARTITION_NAME = {
	"bootloader_a",
	"bootloader_b"
    };

    private static final String[] RAMPDUMP_PARTITION_NAME = {
	"rdimage_a",
        "rdimage_b"
    };

    private static final String[] FSG_PARTITION_NAME = {
        "fsg",
        "fsg_b"
    };

    private static final String[] MODEMST2_PARTITION_NAME = {
        "modemst2",
        "modemst2_b"
    };

    private static final String[] MODEMST1_PARTITION_NAME = {
        "modemst1",
        "modemst1_b"
    };

    private static final String[] TA_PARTITION_NAME = {
	"TA"
    };

    private static final String[] KEYMASTER_PARTITION_NAME = {
        "keymaster_a",
        "keymaster_b"
    };

    @Override
    public Optional<String> getPartitionByFileName(String fileName) {

        // Unmatched names yield empty, never null; a null fileName throws
        // NullPointerException.
        String[] result = new String[0];

        // Tests run in order and the first matching prefix wins. String.startsWith is
        // case-sensitive, so "Kernel.img" matches nothing. No current prefix begins another, but a
        // new one that does must go before the shorter one.
        if (fileName.startsWith("adspso")) {

            result = ADSPSO_PARTITION_NAME;

        } else if (fileName.startsWith("bootloader")) {

            result = BOOTLOADER_PARTITION_NAME;

        } else if (fileName.startsWith("kernel")) {

            result = KERNEL_PARTITION_NAME;

	} else if (fileName.startsWith("ramdump")) {

            result = RAMPDUMP_PARTITION_NAME;

        } else if (fileName.startsWith("amss_fsg")) {

            // "amss_fsg.bin" matches here, while "amss_fs_2..." and "amss_fs_1..." differ at the
            // eighth character and fall through to the next two branches.
            result = FSG_PARTITION_NAME;

        } else if (fileName.startsWith("amss_fs_2")) {

            result = MODEMST2_PARTITION_NAME;

        } else if (fileName.startsWith("amss_fs_1")) {

            result = MODEMST1_PARTITION_NAME;

        } else if (fileName.startsWith("emptyta")) {

            result = TA_PARTITION_NAME;

	} else if (fileName.startsWith("keymaster64")) {

            result = KEYMASTER_PARTITION_NAME;

	} else if (fileName.startsWith("memorystick")) {

            result = USER_DATA_PARTITION;

        }

        // For example, "kernel.elf" gives {"boot_a","boot_b"}, "emptyta.img" gives {"TA"}, and an
        // unmatched name passes the empty array.
        return FileToPartitionMapper.getPartitionOfSlots(result);
    }
}
