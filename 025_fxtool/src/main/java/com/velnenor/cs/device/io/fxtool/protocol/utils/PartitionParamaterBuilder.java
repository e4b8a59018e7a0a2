package com.velnenor.cs.device.io.fxtool.protocol.utils;

import com.google.common.annotations.VisibleForTesting;
import com.velnenor.cs.device.io.fxtool.FileToPartitionMapper;
import com.velnenor.cs.device.io.fxtool.VirtualPartitions;
import com.velnenor.cs.device.io.fxtool.protocol.PartitionNameException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 *         Supporting class that builds the partition parameter for sending sin files.
 */
public class PartitionParamaterBuilder {
    private static final String UNDERSCORE = "_";
    private static final String SECONDARY_SLOT_INDICATOR = "_other";
    private static final String DOT = ".";

    /**
     * The slot the file is to be installed on.
     */
    private enum PartitionSlot {
        NOT_B("_a"),
        SLOT_B("_b");

        final String aSlotRepresentation;

        PartitionSlot(String pSlotRepresentation) {
            aSlotRepresentation = pSlotRepresentation;
        }

        String getSlotRepresentation() {
            return aSlotRepresentation;
        }
    }


    /**
     * Creates a partition parameter name from a given filename.
     * <p>
     * The partition is guessed from the filename (excluding extension). Its parts are mapped to partition names
     * using the given partition mapper. The slot information is also determined from this initial filename.
     *<p>
     * If no partition can be associated with the given filename an exception is raised.
     *
     * @param pFileName the filename to guess the partition from
     * @param pAvailablePartitions the available partitions on device
     * @param pFileToPartitionMapper the partition mapper takes a input a (guessed) filename and outputs a partition
     * @param pVirtualPartitions the virtual partitions that are matched in addition to the device partitions
     * @return the partition parameter that can be set in memory
     * @throws PartitionNameException if no partition can be associated with the filename
     */
    public static String getPartitionFromFileName(String pFileName,
                                                   List<String> pAvailablePartitions,
                                                   FileToPartitionMapper pFileToPartitionMapper,
                                                   VirtualPartitions pVirtualPartitions)
            throws PartitionNameException {
        // remove file extension
        String vNameWithoutFileExtension = getNameWithoutFileExtension(pFileName);
        // find subnames by splitting (iterating) on _
        // So a_j_p_g1 will generate candidates: a_j_p_g1 - a_j_p - a_j - a
        List<String> vPartitionCandidates = findCandidates(vNameWithoutFileExtension);
        // the mapping can add further candidates
        vPartitionCandidates.addAll(map(vPartitionCandidates, pFileToPartitionMapper));

        // the slot is determined from the initial filename
        PartitionSlot vSlot = detectSlot(vNameWithoutFileExtension);
        // for the candidates, set the slot content - and do a second match for each candidate
        List<String> vAllCandidates = slotify(vPartitionCandidates, vSlot);

        // Virtual partitions are appended after the device partitions, so a device partition wins
        // when both would match the same candidate.
        List<String> vAllPartitions = addVirtualPartitionsToDevicePartitions(pAvailablePartitions, pVirtualPartitions);
        // match candidates to the available partitions on device
        Optional<String> vPartition = matchPartition(vAllCandidates, vAllPartitions);
        if (vPartition.isPresent()) {
            return vPartition.get();
        }

        // no match found, raise exception
        throw new PartitionNameException(String.format("Could not build parameter for: %n" +
                                                       "File name:%s%n" +
                                                       "Using Candidates:%s%n" +
                                                       "Available Partitions:%s",
                                                        pFileName,
                                                        vAllCandidates,
                                                        pAvailablePartitions));
    }

    /**
     * Candidate order takes priority over partition order: the first candidate with any
     * case-insensitive match decides, and the device's spelling of the name is returned.
     */
    private static Optional<String> matchPartition(List<String> pAllCandidates, List<String> pAllPartitions) {
        for (String vCandidate : pAllCandidates) {
            for (String vPartition : pAllPartitions) {
                if (vPartition.equalsIgnoreCase(vCandidate)) {
                    return Optional.ofNullable(vPartition);
                }
            }
        }
        return Optional.empty();
    }

    private static List<String> addVirtualPartitionsToDevicePartitions(List<String> pAvailablePartitions,
                                                                       VirtualPartitions pVirtualPartitions) {
        List<String> vAllPartitions = new ArrayList<String>(pAvailablePartitions);
        vAllPartitions.addAll(pVirtualPartitions.getVirtualPartitions());
        return vAllPartitions;
    }

    /**
     * Each candidate is tried with the slot suffix before its bare form, e.g. with slot NOT_B,
     * [boot_other, boot] becomes [boot_other_a, boot_other, boot_a, boot].
     */
    private static List<String> slotify(List<String> vPartitionCandidates, PartitionSlot vSlot) {
        List<String> vAllCandidates = new LinkedList<>();
        for (String vSubCandidate : vPartitionCandidates) {
            vAllCandidates.add(vSubCandidate + vSlot.getSlotRepresentation());
            vAllCandidates.add(vSubCandidate);
        }
        return vAllCandidates;
    }

    /**
     * Maps candidate names to partition names using the specified partition mapping.
     *
     * @param pFileNamePartitionCandidates the candidate names to map
     * @param pFileToPartitionMapper the mapping containing the mappings partition candidate names to partition names
     * @return the partition names found
     */
    public static Collection<String> map(List<String> pFileNamePartitionCandidates,
                                         FileToPartitionMapper pFileToPartitionMapper) {
        // LinkedHashSet drops duplicate mapped names while keeping the order of the candidates
        // that produced them.
        Set<String> vNewPartitionCandidates = new LinkedHashSet<>();
        pFileNamePartitionCandidates.forEach(
                pCand -> pFileToPartitionMapper.getPartitionByFileName(pCand).ifPresent(
                                vNewPartitionCandidates::add));
        return vNewPartitionCandidates;
    }

    /**
     * Returns the partition slot to use for a file candidate.
     *
     * @param pFileCandidate the file candidate to find the slot for
     * @return the partition slot matched
     */
    private static PartitionSlot detectSlot(String pFileCandidate) {
        // Any occurrence of "_other" in the name selects slot _b; every other name, including
        // names with no slot marker, gets _a.
        if (pFileCandidate.contains(SECONDARY_SLOT_INDICATOR)) {
            return PartitionSlot.SLOT_B;
        } else {
            return PartitionSlot.NOT_B;
        }
    }

    /**
     * Finds partition candidates based on a filename.
     *
     * This can be done by splitting the file candidate repeatedly on
     * the last segment that is located after the last _
     *
     * @param pFilename the filename to find file partition candidates for
     * @return an list of file partition candidates for a filename
     */
    @VisibleForTesting
    public static List<String> findCandidates(String pFilename) {
        // Always returns at least the full name. For example, a_j_p_g1 yields a_j_p_g1, a_j_p,
        // a_j, a, from longest to shortest.
        List<String> vCandidates = new LinkedList<>();
        String vFilenamePart = pFilename;
        while (true) {
            vCandidates.add(vFilenamePart);

            int vLastIndexOfUnderscore = vFilenamePart.lastIndexOf(UNDERSCORE);
            // The check is > 0 rather than >= 0, so a leading underscore is never cut off and an
            // empty candidate is never produced; for example, _x stays as the single candidate _x.
            if (vLastIndexOfUnderscore > 0) {
                vFilenamePart = vFilenamePart.substring(0, vLastIndexOfUnderscore);
            } else {
                break;
            }
        }
        return vCandidates;
    }

    private static String getNameWithoutFileExtension(String pFileName) throws PartitionNameException {
        // Only the last dot is removed, so boot.img.sin becomes boot.img. A name with no dot, or
        // one that begins with its only dot, is rejected.
        int vExtPosition = pFileName.lastIndexOf(DOT);
        if (vExtPosition > 0) {
            return pFileName.substring(0, vExtPosition);
        } else {
            throw new PartitionNameException("The following File name is missing an file extension: " + pFileName);
        }
    }
}
