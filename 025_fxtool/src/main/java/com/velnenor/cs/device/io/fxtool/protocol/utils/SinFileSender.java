package com.velnenor.cs.device.io.fxtool.protocol.utils;

import com.velnenor.cs.device.io.fxtool.FileToPartitionMapper;
import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.OverrideableParameter;
import com.velnenor.cs.device.io.fxtool.VirtualPartitions;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 *         Static helper class for sending SIN data.
 */
public final class SinFileSender {

    private SinFileSender() {
        // static utility class
    }

    /**
     * Sends a SIN 'partition' (e.g. data in the file).
     *
     * @param pChannel the fxtool channel
     * @param pInputStream the inputstream to the partition.
     * @param pEntryNameInLowerCase the name of the entry in (to know which part of the memory to flash into).
     * @param pTimeout the timeout involved
     * @param pFileSize the size of the partition that is sent in.
     * @param pSecureErase whether the erase type should be secure or not.
     * @param pIsPartitionImage whether the file is treated as a partition image.
     * @param pAvailablePartitions the partitions that are available on device
     * @param pFileToPartitionMapper the partition mapper that helps to guess the partition based on the entry name
     * @param pParameterOverrides Overrides for non-partition related parameters i.e. format
     * @param pVirtualPartitions the virtual partitions that are available in addition to the device partitions
     * @throws IOException if any IO errors occur while sending the SIN file.
     */
    public static void sendFile(FxToolChannel pChannel,
                               InputStream pInputStream,
                               String pEntryNameInLowerCase,
                               int pTimeout,
                               long pFileSize,
                               boolean pSecureErase,
                               boolean pIsPartitionImage,
                               List<String> pAvailablePartitions,
                               FileToPartitionMapper pFileToPartitionMapper,
                               Map<OverrideableParameter, String> pParameterOverrides,
                               VirtualPartitions pVirtualPartitions) throws IOException {
        FileSender.sendFile(pChannel, pInputStream, buildParameters(pEntryNameInLowerCase,
                                                                    pTimeout,
                                                                    pFileSize,
                                                                    pSecureErase,
                                                                    pIsPartitionImage,
                                                                    pAvailablePartitions,
                                                                    pFileToPartitionMapper,
                                                                    pParameterOverrides,
                                                                    pVirtualPartitions));
    }

    /**
     * The single pTimeout is used for both FLASH_TIMEOUT and ERASE_TIMEOUT, while TRANSFER_TIMEOUT
     * stays fixed. A possible resulting string is
     * PARTITION="boot_a";TRANSFER_TIMEOUT="40000";FLASH_TIMEOUT="t";SIZE="n";FORMAT="SIN";ERASE_TYPE="PLAIN";ERASE_TIMEOUT="t";SYNC="NO";
     */
    private static String buildParameters(String pFileName,
                                         int pTimeout,
                                         long pFileSize,
                                         boolean pSecureErase,
                                         boolean pIsPartitionImage,
                                         List<String> pAvailablePartitions,
                                         FileToPartitionMapper pFileToPartitionMapper,
                                         Map<OverrideableParameter, String> pParameterOverrides,
                                         VirtualPartitions pVirtualPartitions) throws IOException {
        return buildPartitionParameter(pFileName,
                                       pIsPartitionImage,
                                       pAvailablePartitions,
                                       pFileToPartitionMapper,
                                       pVirtualPartitions) +
               FileSender.buildTransferTimeoutParameter() +
               FileSender.buildFlashTimeoutParameter(pTimeout) +
               FileSender.buildSizeParameter(pFileSize) +
               buildFormatParameter(pParameterOverrides) +
               buildEraseTypeParameter(pSecureErase, pIsPartitionImage) +
               buildEraseTimeoutParameter(pTimeout) +
               buildSyncParameter();
    }

    static String buildPartitionParameter(String pFileName,
                                          boolean pIsPartitionImage,
                                          List<String> pAvailablePartitions,
                                          FileToPartitionMapper pFileToPartitionMapper,
                                          VirtualPartitions pVirtualPartitions)
            throws IOException {
        // A partition image still gets a __GPT__ parameter when the partition list is empty,
        // because its target does not depend on that list.
        if (pAvailablePartitions.isEmpty() && !pIsPartitionImage) {
            // no partition parameter when the device reports no partitions
            return "";
        } else {
            return FileSender.buildPartitionParameter(pFileName,
                                                      pIsPartitionImage,
                                                      pAvailablePartitions,
                                                      pFileToPartitionMapper,
                                                      pVirtualPartitions);
        }
    }

    private static String buildFormatParameter(Map<OverrideableParameter, String> pParameterOverrides) {
        // A missing or empty FORMAT override falls back to SIN; any other value is inserted as it
        // is, without quoting or escaping.
        String vString = pParameterOverrides.get(OverrideableParameter.FORMAT);
        if (vString != null && !vString.isEmpty()) {
            return OverrideableParameter.FORMAT.name() + "=\"" +  vString + "\";";
        }
        return OverrideableParameter.FORMAT.name() + "=\"SIN\";";
    }

    private static String buildEraseTypeParameter(boolean pSecureErase, boolean pIsPartitionImage) {
        // A partition image is never erased, even when secure erase is requested; the image check
        // takes precedence over pSecureErase.
        if (pIsPartitionImage) {
            return "ERASE_TYPE=\"NONE\";";
        } else if (pSecureErase) {
            return "ERASE_TYPE=\"SECURE\";";
        } else {
            return "ERASE_TYPE=\"PLAIN\";";
        }
    }

    private static String buildSyncParameter() {
        return "SYNC=\"NO\";";
    }

    private static String buildEraseTimeoutParameter(int pTimeout) {
        return "ERASE_TIMEOUT" + "=\"" + pTimeout + "\";";
    }

    private static String buildSyncTimeoutParameter(int pTimeout) {
        return "SYNC_TIMEOUT" + "=\"" + pTimeout + "\";";
    }
}
