package com.velnenor.cs.device.io.fxtool.protocol.utils;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.FileToPartitionMapper;
import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.OverrideableParameter;
import com.velnenor.cs.device.io.fxtool.VirtualPartitions;
import com.velnenor.cs.device.io.fxtool.protocol.logging.FxToolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.ta.TAFileSender;
import com.velnenor.cs.device.io.generic.servicelogic.FileSendResult;
import com.velnenor.cs.generic.file.ZipFileProgressReporting;
import com.velnenor.cs.ma.domain.ta.ModifyTAUnit;
import com.velnenor.cs.ma.domain.ta.TAFileParser;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * The ZipFileSender class contains different logics for sending zip files using
 * the Sony FxTool protocol.
 *
 */
@SuppressWarnings( "PMD.GodClass" )
public class ZipFileSender
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** Value used to calculate timeout. */
    private static final int TIMEOUT_PER_HALF_GB = 120000;

    /** Size value used to calculate timeout. */
    private static final int HALF_GB_SIZE = 500000000;

    /**
     * This is set by sendFileInZipFile for each entry and read straight after by the caller to
     * decide whether the entry's result is kept. It is shared instance state, so one instance must
     * not send two zips at once, and it must be read before the next entry is sent.
     */
    private boolean aIsIncludedInFileResult;

    private static final String NO_FILES_SENT_WARNING = "Neither .SIN nor .TA files were sent.";

    /**
     * Sends a zip file including raw and sin files. Uses {@link InputStream}
     * rather than a {@link ZipFile}.
     *
     * @param pProtocol
     *            The protocol to send the file with.
     * @param pChannel
     *            The channel to send the file with.
     * @param pInputStream
     *            The input stream to use.
     * @param pTAFileSender
     *            The TA file sender to use when sending ta files.
     * @param pTAFileParser
     *            The TA file parser to use when preparing the TA file.
     * @param pModifyTAUnit
     *            The class used to modify the TA unit.
     * @param pFilesToExclude
     *            A String List containing names of the files that shall be
     *            excluded. May be null.
     * @param pUseSecureErase
     *            true if secure erase is supported and a secure erase of UserData will be performed.
     * @param pIsPartitionImage
     *            true if the file is a partition image.
     * @param pMinimumTimeout
     *            the minimum timeout in milliseconds. The timeout will increase with
     *            bigger file size.
     * @param pAvailablePartitions
     *            the available partitions in the current device.
     * @param pFileToPartitionMapper
     *            the mapping between file with name prefix and partition.
     * @param pParameterOverrides
     *            a map with all declared overrideable parameters.
     * @param pVirtualPartitions
     *            The MTP extracted virtual partitions.
     * @return A list containing the result for each file that was sent. If the
     *         list is empty either no files have been
     *         sent or those file have been excluded or not supported.
     * @throws IOException
     *             thrown if any problem occurs
     */
    public List<FileSendResult> sendZipFile( final FxToolProtocol pProtocol,
                                             final GenericChannel pChannel,
                                             final InputStream pInputStream,
                                             final TAFileSender pTAFileSender,
                                             final TAFileParser pTAFileParser,
                                             final ModifyTAUnit pModifyTAUnit,
                                             final List<String> pFilesToExclude,
                                             final boolean pUseSecureErase,
                                             final boolean pIsPartitionImage,
                                             final int pMinimumTimeout,
                                             final List<String> pAvailablePartitions,
                                             final FileToPartitionMapper pFileToPartitionMapper,
                                             final Map<OverrideableParameter, String> pParameterOverrides,
                                             final VirtualPartitions pVirtualPartitions )
          throws IOException
    {
        ZipEntry vCurrentZipEntry;
        List<FileSendResult> vFileSendResults = new ArrayList<>();
        // The ZipInputStream wraps the caller's stream and is deliberately not closed here,
        // because closing it would also close pInputStream.
        @SuppressWarnings( "resource" )
        // The caller provides the stream and will thus close it.
        ZipInputStream vZipInputStream = new ZipInputStream( pInputStream );

        // Entries are handled strictly in stream order, and each one must be fully handled before
        // the next is read, because the stream cannot go back.
        while ((vCurrentZipEntry = vZipInputStream.getNextEntry()) != null) {
            // Find and save the file entry name to see
            // what kind of file we're handling.
            final String vEntryNameInLowerCase = vCurrentZipEntry.getName().toLowerCase( Locale.ENGLISH );

            // Entries on the exclusion list are neither sent nor counted, but their bytes are
            // still skipped by closeEntry.
            if (!doExcludeFile( pFilesToExclude, vEntryNameInLowerCase )) {
                Optional<FileSendResult> vFileSendResult = sendZipEntry( pProtocol,
                                                                         pChannel,
                                                                         vCurrentZipEntry,
                                                                         vZipInputStream,
                                                                         pTAFileSender,
                                                                         pTAFileParser,
                                                                         pModifyTAUnit,
                                                                         pUseSecureErase,
                                                                         pIsPartitionImage,
                                                                         pMinimumTimeout,
                                                                         pAvailablePartitions,
                                                                         pFileToPartitionMapper,
                                                                         pParameterOverrides,
                                                                         pVirtualPartitions );
                // The flag reflects the entry just handled. An entry whose type is not supported
                // sets it to false, so it is left out of the results even though its transfer was
                // timed.
                if (aIsIncludedInFileResult && vFileSendResult.isPresent()) {
                    vFileSendResults.add( vFileSendResult.get() );
                }
            }

            // Closing the entry skips any bytes the sender did not read. This lets getNextEntry
            // start at the next entry header, also for excluded and unsupported entries.
            vZipInputStream.closeEntry();
        }

        // An empty result is logged as a warning and is not an error. It also comes up when every
        // entry was excluded or of a type that is not supported.
        if (vFileSendResults.isEmpty()) {
            aLogger.warn( FxToolErrorCodes.EC_F5_00A, NO_FILES_SENT_WARNING );
        }

        return vFileSendResults;
    }

    /**
     * Sends a zip file including raw and sin files. This method uses a
     * {@link ZipFile} rather than a {@link InputStream}.
     *
     * @param pProtocol
     *            The protocol to send the file with.
     * @param pChannel
     *            The channel to send the file with.
     * @param pZipFile
     *            The zip file to use.
     * @param pZipFileProgressReporting
     *            The progress reporting to use when increasing progress while
     *            sending zip file.
     * @param pTAFileSender
     *            The TA file sender to use when sending TA files.
     * @param pTAFileParser
     *            The TA file parser to use when preparing the TA file.
     * @param pModifyTAUnit
     *            The class used to modify the TA unit.
     * @param pFilesToExclude
     *            A String List containing names of the files that shall be
     *            excluded. May be null
     * @param pUseSecureErase
     *            true if secure erase is supported and a secure erase of UserData will be performed.
     * @param pMinimumTimeout
     *            the minimum timeout. The timeout will increase with
     *            bigger file size.
     * @param pAvailablePartitions
     *            the available partitions in the current device.
     * @param pFileToPartitionMapper
     *            the mapping between file with name prefix and partition.
     * @param pParameterOverrides
     *            a map with all declared overrideable parameters.
     * @param pVirtualPartitions
     *            The MTP extracted virtual partitions.
     * @return A list containing the result for each file that was sent. If the
     *         list is empty either no files have been
     *         sent or those file have been excluded or not supported.
     * @throws IOException
     *             thrown if any problem occurs
     */
    public List<FileSendResult> sendZipFile( final FxToolProtocol pProtocol,
                                             final GenericChannel pChannel,
                                             final ZipFile pZipFile,
                                             final ZipFileProgressReporting pZipFileProgressReporting,
                                             final TAFileSender pTAFileSender,
                                             final TAFileParser pTAFileParser,
                                             final ModifyTAUnit pModifyTAUnit,
                                             final List<String> pFilesToExclude,
                                             final boolean pUseSecureErase,
                                             final int pMinimumTimeout,
                                             final List<String> pAvailablePartitions,
                                             final FileToPartitionMapper pFileToPartitionMapper,
                                             final Map<OverrideableParameter, String> pParameterOverrides,
                                             final VirtualPartitions pVirtualPartitions )
          throws IOException
    {
        // Unlike the stream variant, this one cannot send partition images, because false is
        // always passed for pIsPartitionImage.
        List<FileSendResult> vFileSendResults = new ArrayList<>();

        // @formatter:off
        List<ZipEntry> vZipEntryList = pZipFile.stream()
                                               .collect(Collectors.toList());

        for (ZipEntry vZipEntry : vZipEntryList) {
            // This lower-cases with the default locale, while the stream variant uses
            // Locale.ENGLISH. The matching itself ignores case.
            if (!doExcludeFile( pFilesToExclude, vZipEntry.getName().toLowerCase() )) {
                // Each entry gets its own input stream, closed once that entry has been sent, so
                // one entry's stream never stays open into the next.
                try (@SuppressWarnings( "resource" )
                InputStream vInputStream = pZipFile.getInputStream( vZipEntry )) {
                    Optional<FileSendResult> vFileSendResult = sendZipEntry( pProtocol,
                                                                             pChannel,
                                                                             vZipEntry,
                                                                             vInputStream,
                                                                             pTAFileSender,
                                                                             pTAFileParser,
                                                                             pModifyTAUnit,
                                                                             pUseSecureErase,
                                                                             false,
                                                                             pMinimumTimeout,
                                                                             pAvailablePartitions,
                                                                             pFileToPartitionMapper,
                                                                             pParameterOverrides,
                                                                             pVirtualPartitions );
                    if (aIsIncludedInFileResult && vFileSendResult.isPresent()) {
                        vFileSendResults.add( vFileSendResult.get() );
                    }
                }
            }
            else {
                // Excluded entries are reported as done so that overall progress still reaches the
                // total. Sent entries are expected to report progress while they are being sent.
                pZipFileProgressReporting.increaseProgressForEntry( vZipEntry );
            }
        }
        // @formatter:on

        if (vFileSendResults.isEmpty()) {
            aLogger.warn( FxToolErrorCodes.EC_F5_00B, NO_FILES_SENT_WARNING );
        }

        return vFileSendResults;
    }


    /**
     * Sends files in a zip file. Uses {@link ZipInputStream} rather than a
     * {@link ZipFile}.
     *
     * @param pProtocol
     *            The protocol to send with.
     * @param pChannel
     *            The channel to send with.
     * @param pInputStream
     *            The {@link InputStream} to use.
     * @param pTAFileSender
     *            The TA file sender to use when sending TA files.
     * @param pTAFileParser
     *            The TA file parser to use when preparing the TA file.
     * @param pModifyTAUnit
     *            The class used to modify the TA unit.
     * @param pFilesToSend
     *            A String {@link List} containing names of the files that
     *            shall be included. May be null.
     * @param pTimeout
     *            The timeout in milliseconds.
     * @param pAvailablePartitions
     *            the available partitions in the current device.
     * @param pFileToPartitionMapper
     *            the mapping between file with name prefix and partition.
     * @param pParameterOverrides
     *            a map with all declared overrideable parameters.
     * @param pVirtualPartitions
     *            The MTP extracted virtual partitions.
     * @return List of FileSendResult for each file that has been sent.
     * @throws IOException
     *             thrown if any problem occurs
     */
    public List<FileSendResult> sendFilesInZipFile( final FxToolProtocol pProtocol,
                                                    final GenericChannel pChannel,
                                                    final InputStream pInputStream,
                                                    final TAFileSender pTAFileSender,
                                                    final TAFileParser pTAFileParser,
                                                    final ModifyTAUnit pModifyTAUnit,
                                                    final List<String> pFilesToSend,
                                                    final int pTimeout,
                                                    final List<String> pAvailablePartitions,
                                                    final FileToPartitionMapper pFileToPartitionMapper,
                                                    final Map<OverrideableParameter, String> pParameterOverrides,
                                                    final VirtualPartitions pVirtualPartitions )
          throws IOException
    {
        ZipEntry vCurrentZipEntry;
        List<FileSendResult> vFileSendResults = new ArrayList<>();

        @SuppressWarnings( "resource" )
        // The calling method close the stream.
        ZipInputStream vZipInputStream = new ZipInputStream( pInputStream );

        // Only entries named in pFilesToSend are sent, the reverse of sendZipFile. A null list
        // sends nothing.
        while ((vCurrentZipEntry = vZipInputStream.getNextEntry()) != null) {

            // Find and save the file entry name to see
            // what kind of file we're handling.
            final String vEntryNameInLowerCase = vCurrentZipEntry.getName()
                                                                 .toLowerCase( Locale.ENGLISH );

            if (doIncludeFile( pFilesToSend, vEntryNameInLowerCase )) {
                // For a streamed entry the size may be -1 when the local header does not hold it.
                // That value is passed on as is.
                long vFileSize = vCurrentZipEntry.getSize();

                FileSendResult vFileSendResult = new FileSendResult( vEntryNameInLowerCase, vFileSize );
                vFileSendResult.fileSendStart();

                // Here the caller's pTimeout is used as given, with no size-based scaling, and
                // secure erase and partition image are always off.
                sendFileInZipFile( pProtocol,
                                   pChannel,
                                   pTAFileSender,
                                   pTAFileParser,
                                   pModifyTAUnit,
                                   pTimeout,
                                   vZipInputStream,
                                   vEntryNameInLowerCase,
                                   vCurrentZipEntry.getSize(),
                                   false,
                                   false,
                                   pAvailablePartitions,
                                   pFileToPartitionMapper,
                                   pParameterOverrides,
                                   pVirtualPartitions );

                // The stop time is recorded only after a normal return. If the send throws, the
                // exception propagates and no result is added.
                vFileSendResult.fileSendStop();
                if (aIsIncludedInFileResult) {
                    vFileSendResults.add( vFileSendResult );
                }
            }

            vZipInputStream.closeEntry();
        }

        if (vFileSendResults.isEmpty()) {
            aLogger.warn( FxToolErrorCodes.EC_F5_00E, NO_FILES_SENT_WARNING );
        }

        return vFileSendResults;

    }

    /**
     * Sends files in a zip file. Uses a {@link ZipFile} rather than a
     * {@link InputStream}.
     *
     * @param pProtocol
     *            The protocol to send with.
     * @param pChannel
     *            The channel to send with.
     * @param pZipFile
     *            The {@link ZipFile} to use.
     * @param pZipFileProgressReporting
     *            The progress reporting to use when increasing progress while sending zip file.
     * @param pTAFileSender
     *            The TA file sender to use when sending TA files.
     * @param pTAFileParser
     *            The TA file parser to use when preparing the TA file.
     * @param pModifyTAUnit
     *            The class used to modify the TA unit.
     * @param pFilesToSend
     *            A String {@link List} containing names of the files that
     *            shall be included. May be null.
     * @param pTimeout
     *            The timeout in milliseconds.
     * @param pAvailablePartitions
     *            the available partitions in the current device.
     * @param pFileToPartitionMapper
     *            the mapping between file with name prefix and partition.
     * @param pParameterOverrides
     *            a map with all declared overrideable parameters.
     * @param pVirtualPartitions
     *            The MTP extracted virtual partitions.
     * @return List of FileSendResult for each file that has been sent.
     * @throws IOException
     *             thrown if any problem occurs
     */
    public List<FileSendResult> sendFilesInZipFile( final FxToolProtocol pProtocol,
                                                    final GenericChannel pChannel,
                                                    final ZipFile pZipFile,
                                                    final ZipFileProgressReporting pZipFileProgressReporting,
                                                    final TAFileSender pTAFileSender,
                                                    final TAFileParser pTAFileParser,
                                                    final ModifyTAUnit pModifyTAUnit,
                                                    final List<String> pFilesToSend,
                                                    final int pTimeout,
                                                    final List<String> pAvailablePartitions,
                                                    final FileToPartitionMapper pFileToPartitionMapper,
                                                    final Map<OverrideableParameter, String> pParameterOverrides,
                                                    final VirtualPartitions pVirtualPartitions )
          throws IOException
    {
        List<FileSendResult> vFileSendResults = new ArrayList<>();

        // @formatter:off
        List<ZipEntry> vZipEntryList = pZipFile.stream()
                                               .collect(Collectors.toList());

        // Entries are sent in the order the zip file lists them in its central directory.
        for (ZipEntry vZipEntry : vZipEntryList) {
            if (doIncludeFile( pFilesToSend, vZipEntry.getName().toLowerCase( Locale.ENGLISH ) )) {
                long vFileSize = vZipEntry.getSize();
                FileSendResult vFileSendResult = new FileSendResult( vZipEntry.getName()
                                                                              .toLowerCase( Locale.ENGLISH ),
                                                                     vFileSize );
                vFileSendResult.fileSendStart();

                try (@SuppressWarnings( "resource" )
                InputStream vInputStream = pZipFile.getInputStream( vZipEntry )) {
                    sendFileInZipFile( pProtocol,
                                       pChannel,
                                       pTAFileSender,
                                       pTAFileParser,
                                       pModifyTAUnit,
                                       pTimeout,
                                       vInputStream,
                                       vZipEntry.getName().toLowerCase( Locale.ENGLISH ),
                                       vZipEntry.getSize(),
                                       false,
                                       false,
                                       pAvailablePartitions,
                                       pFileToPartitionMapper,
                                       pParameterOverrides,
                                       pVirtualPartitions );
                }
                vFileSendResult.fileSendStop();
                if (aIsIncludedInFileResult) {
                    vFileSendResults.add( vFileSendResult );
                }
            }
            else {
                // Entries not chosen still move progress forward, so the reported total stays
                // complete.
                pZipFileProgressReporting.increaseProgressForEntry( vZipEntry );
            }
        }
        // @formatter:on

        if (vFileSendResults.isEmpty()) {
            aLogger.warn( FxToolErrorCodes.EC_F5_00C, NO_FILES_SENT_WARNING );
        }

        return vFileSendResults;
    }

    /**
     * A null exclusion list means nothing is excluded, and null items in the list are ignored. The
     * first match decides.
     */
    private static boolean doExcludeFile( final List<String> pFilesToExclude,
                                          final String pCurrentFileName )
    {
        // Check if the file name (zip entry name) is in the list of files to exclude.
        if (pFilesToExclude == null) {
            return false;
        }

        // Iterate through the file names to exclude to see if the given file
        // name should be excluded.
        for (String vFileToExclude : pFilesToExclude) {
            if (vFileToExclude != null) {
                if (match( vFileToExclude, pCurrentFileName )) {
                    aLogger.debug( "Found zip file entry to exlude: " + pCurrentFileName );
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A null inclusion list means nothing is included, the opposite default to doExcludeFile. Null
     * items in the list are ignored.
     */
    private static boolean doIncludeFile( final List<String> pFilesToSend,
                                          final String pCurrentFileName )
    {
        // Check if the file name (zip entry name) is in the list of files that could be sent.
        if (pFilesToSend == null) {
            return false;
        }

        // Iterate through the file names to include to see if the given file
        // name should be sent.
        for (String vFileToSend : pFilesToSend) {
            if (vFileToSend != null) {
                if (match( vFileToSend, pCurrentFileName )) {
                    aLogger.debug( "Found zip file entry to send: " + pCurrentFileName );
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * pFileName must not be null, and callers filter nulls first. Matching ignores case in both
     * the exact and the prefix form.
     */
    private static boolean match( final String pFileName,
                                  final String pCurrentFileName )
    {
        // If file names are identical then they match.
        if (pFileName.equalsIgnoreCase( pCurrentFileName )) {
            return true;
        }
        // If the file name end in asterisks (*) then only check the file name prefix.
        if (pFileName.endsWith( "*" )) {
            // Only the last '*' is cut off, so "boot*" matches "boot.sin" and "bootloader.img",
            // while a '*' elsewhere in the name is taken literally. A bare "*" gives an empty
            // prefix, which matches every entry.
            String vFileNamePrefix = pFileName.substring( 0, pFileName.lastIndexOf( '*' ) )
                                              .toLowerCase( Locale.ENGLISH );

            // If the current file name starts with the file name prefix then they match.
            if (pCurrentFileName.toLowerCase( Locale.ENGLISH ).startsWith( vFileNamePrefix )) {
                return true;
            }
        }
        // If not matching in any way then return false (None matching).
        return false;
    }

    /**
     * The type is chosen from the name's extension alone. The order is TA, then raw (.bin, .img,
     * .mbn), then SIN, so each name gets at most one sender. The flag is set before sending, so it
     * is already true if the send throws.
     */
    private void sendFileInZipFile( final FxToolProtocol pProtocol,
                                    final GenericChannel pChannel,
                                    final TAFileSender pTAFileSender,
                                    final TAFileParser pTAFileParser,
                                    final ModifyTAUnit pModifyTAUnit,
                                    final int pTimeout,
                                    final InputStream pZipInputStream,
                                    final String pEntryNameInLowerCase,
                                    final long pEntryFileSize,
                                    final boolean pSecureErase,
                                    final boolean pIsPartitionImage,
                                    final List<String> pAvailablePartitions,
                                    final FileToPartitionMapper pFileToPartitionMapper,
                                    final Map<OverrideableParameter, String> pParameterOverrides,
                                    final VirtualPartitions pVirtualPartitions )
          throws IOException
    {
        // Check if the zip entry is a ta file and send it if so.
        if (pEntryNameInLowerCase.endsWith( ".ta" )) {
            // File entry is a ta file, send it
            aIsIncludedInFileResult = true;
            // The TA content is parsed from the entry stream first, and the sender then works from
            // the parsed data rather than the raw bytes.
            pTAFileParser.parse( pZipInputStream );
            pTAFileSender.sendTaFile( pProtocol,
                                      pChannel,
                                      pTAFileParser,
                                      pModifyTAUnit,
                                      pTimeout );
            aLogger.debug( "Entry " + pEntryNameInLowerCase + " sent successfully" );
        }

        // Check if the zip entry is a raw file and send it if so
        else if (isRawFile( pEntryNameInLowerCase )) {
            // File entry is raw file, send it
            aIsIncludedInFileResult = true;
            // Raw files go over the FxTool sub-channel. Secure erase and parameter overrides are
            // not passed to them.
            RawFileSender.sendFile( pChannel.getSubChannel( FxToolChannel.class ),
                                    pZipInputStream,
                                    pEntryNameInLowerCase,
                                    pTimeout,
                                    pEntryFileSize,
                                    pIsPartitionImage,
                                    pAvailablePartitions,
                                    pFileToPartitionMapper,
                                    pVirtualPartitions );
            aLogger.debug( "Entry " + pEntryNameInLowerCase + " sent successfully" );
        }

        // Check if the zip entry is a sin file and send it if so
        else if (isSinFile( pEntryNameInLowerCase )) {
            // File entry is sin file, send it
            aIsIncludedInFileResult = true;
            // Only SIN files get the secure erase flag and the parameter overrides.
            SinFileSender.sendFile( pChannel.getSubChannel( FxToolChannel.class ),
                                    pZipInputStream,
                                    pEntryNameInLowerCase,
                                    pTimeout,
                                    pEntryFileSize,
                                    pSecureErase,
                                    pIsPartitionImage,
                                    pAvailablePartitions,
                                    pFileToPartitionMapper,
                                    pParameterOverrides,
                                    pVirtualPartitions );
            aLogger.debug( "Entry " + pEntryNameInLowerCase + " sent successfully" );
        }

        else {
            aLogger.debug( "Found unsupported entry, entry will be skipped: " + pEntryNameInLowerCase );
            // This is the only path that clears the flag, so the caller drops the result for this
            // entry.
            aIsIncludedInFileResult = false;
        }
    }

    private static boolean isRawFile( final String pFileName )
    {
        // Names without a '.' are not raw files. The extension includes the dot, and the match is
        // case sensitive, so callers pass lower-case names.
        if (pFileName == null || pFileName.lastIndexOf( '.' ) < 0) {
            return false;
        }
        String vFileExtension = pFileName.substring( pFileName.lastIndexOf( '.' ) );

        switch (vFileExtension) {
            case ".bin":
            case ".img":
            case ".mbn":
                return true;
            default:
                return false;
        }
    }

    /**
     * pFileName must not be null, since unlike isRawFile there is no null check. The comparison is
     * exact, so a lower-case name is expected.
     */
    private static boolean isSinFile( final String pFileName )
    {
        // Names without an extension are not sin files.
        if (pFileName.lastIndexOf( '.' ) < 0) {
            return false;
        }
        return ".sin".equals( pFileName.substring( pFileName.lastIndexOf( '.' ) ) );
    }

    /**
     * Builds the size-scaled timeout and times the send of one entry. The result is empty when the
     * entry's type is not supported. The stream is read but not closed here, since the caller owns
     * it.
     */
    private Optional<FileSendResult> sendZipEntry( final FxToolProtocol pProtocol,
                                                   final GenericChannel pChannel,
                                                   final ZipEntry pZipEntry,
                                                   final InputStream pZipInputStream,
                                                   final TAFileSender pTAFileSender,
                                                   final TAFileParser pTAFileParser,
                                                   final ModifyTAUnit pModifyTAUnit,
                                                   final boolean pUseSecureErase,
                                                   final boolean pIsPartitionImage,
                                                   final int pMinimumTimeout,
                                                   final List<String> pAvailablePartitions,
                                                   final FileToPartitionMapper pFileToPartitionMapper,
                                                   final Map<OverrideableParameter, String> pParameterOverrides,
                                                   final VirtualPartitions pVirtualPartitions )
          throws IOException
    {
        // Integer division rounds the size down to whole half-GB blocks, so an entry under
        // 500000000 bytes always gets pMinimumTimeout. For example, a 1200000000-byte entry gives
        // 2 blocks, 2 * 120000 = 240000 ms, and that is used only if it exceeds the minimum. An
        // unknown size (-1 from a streamed entry) also yields 0 and so falls back to the minimum.
        int vTimeout = (int) Math.max( pMinimumTimeout,
                                     (pZipEntry.getSize() / HALF_GB_SIZE) * TIMEOUT_PER_HALF_GB );

        // Find and save the file entry name to see what kind of file we're handling.
        final String vEntryNameInLowerCase = pZipEntry.getName().toLowerCase( Locale.ENGLISH );

        aLogger.debug( "File: " + vEntryNameInLowerCase +
                         ", size: " + pZipEntry.getSize() +
                         ", timeout: " + vTimeout + " milliseconds, secure erase: " + pUseSecureErase );

        // The result is keyed by the lower-cased name, so names that differ only in case cannot be
        // told apart in the results.
        FileSendResult vFileSendResult = new FileSendResult( vEntryNameInLowerCase, pZipEntry.getSize() );
        vFileSendResult.fileSendStart();

        sendFileInZipFile( pProtocol,
                           pChannel,
                           pTAFileSender,
                           pTAFileParser,
                           pModifyTAUnit,
                           vTimeout,
                           pZipInputStream,
                           vEntryNameInLowerCase,
                           pZipEntry.getSize(),
                           pUseSecureErase,
                           pIsPartitionImage,
                           pAvailablePartitions,
                           pFileToPartitionMapper,
                           pParameterOverrides,
                           pVirtualPartitions );

        vFileSendResult.fileSendStop();
        if (aIsIncludedInFileResult) {
            return Optional.of( vFileSendResult );
        }

        return Optional.empty();
    }
}
