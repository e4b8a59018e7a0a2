package com.velnenor.cs.device.io.s1.protocol.utils;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.protocol.ta.TAFileSender;
import com.velnenor.cs.device.io.generic.servicelogic.FileSendResult;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.protocol.logging.S1ProtocolErrorCodes;
import com.velnenor.cs.generic.file.ZipFileProgressReporting;
import com.velnenor.cs.ma.domain.ta.ModifyTAUnit;
import com.velnenor.cs.ma.domain.ta.TAFileParser;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Class for sending files within a zip file.
 * 
 */
public class ZipFileSender {
   private static LoggerInterface aLogger = LoggingHandler.createLogger();
   private static final int TIMEOUT_PER_HALF_GB = 120000;
   private static final int HALF_GB_SIZE = 500000000;
   /**
    * Set by every call to the private sendFileInZipFile, and read by callers right after it
    * returns. It therefore only describes the most recent entry, and this instance must not be
    * shared between concurrent sends.
    */
   private boolean aZipEntryIsSinFile = false;

   public List<FileSendResult> sendZipFile(final S1Protocol pProtocol, final GenericChannel pChannel, InputStream pInputStream,
         final GenericSinFileSender pSinFileSender, final TAFileSender pTAFileSender,
         TAFileParser pTAFileParser, final ModifyTAUnit pModifyTAUnit, final List<String> pFilesToExclude,
         final int pMinimumTimeout) throws IOException {
      ZipEntry vCurrentZipEntry = null;
      List<FileSendResult> vFileSendResults = new ArrayList<>();
      ZipInputStream vZipInputStream = new ZipInputStream(pInputStream);
      // getNextEntry positions the shared stream at the entry data, so each entry must be fully
      // handled or closed before moving to the next one.
      while ((vCurrentZipEntry = vZipInputStream.getNextEntry()) != null) {
         String vEntryNameInLowerCase = vCurrentZipEntry.getName().toLowerCase();
         if (!doExcludeFile(pFilesToExclude, vEntryNameInLowerCase)) {
            Optional<FileSendResult> vFileSendResult = sendZipEntry(pProtocol, pChannel, vCurrentZipEntry, vZipInputStream,
                  pSinFileSender, pTAFileSender, pTAFileParser, pModifyTAUnit, pMinimumTimeout);
            // Only SIN entries contribute results; TA and skipped entries are sent or ignored
            // without a result.
            if (aZipEntryIsSinFile) {
               vFileSendResult.ifPresent(vFileSendResults::add);
            }
         }
         // Skips any unread bytes of the entry, whether it was excluded, unsupported or only
         // partly consumed.
         vZipInputStream.closeEntry();
      }
      // An empty list is returned instead of failing when nothing was sent; the warning is the
      // only signal.
      if (vFileSendResults.isEmpty()) {
         aLogger.warn(S1ProtocolErrorCodes.EC_F6_00A, "No sin files sent.");
      }
      return vFileSendResults;
   }

   public List<FileSendResult> sendZipFile(final S1Protocol pProtocol, final GenericChannel pChannel, ZipFile pZipFile,
         final ZipFileProgressReporting pZipFileProgressReporting, final GenericSinFileSender pSinFileSender,
         final TAFileSender pTAFileSender, TAFileParser pTAFileParser, final ModifyTAUnit pModifyTAUnit,
         final List<String> pFilesToExclude, final int pMinimumTimeout) throws IOException {
      List<FileSendResult> vFileSendResults = new ArrayList<>();
      // Entries are collected first, so the per-entry streams are opened in the zip's central
      // directory order.
      for (ZipEntry vZipEntry : pZipFile.stream().collect(Collectors.toList())) {
         if (!doExcludeFile(pFilesToExclude, vZipEntry.getName().toLowerCase())) {
            // Each entry gets its own stream, closed after sending even if sending throws.
            try (InputStream vInputStream = pZipFile.getInputStream(vZipEntry)) {
               Optional<FileSendResult> vFileSendResult = sendZipEntry(pProtocol, pChannel, vZipEntry, vInputStream,
                     pSinFileSender, pTAFileSender, pTAFileParser, pModifyTAUnit, pMinimumTimeout);
               if (aZipEntryIsSinFile) {
                  vFileSendResult.ifPresent(vFileSendResults::add);
               }
            }
         } else {
            // Excluded entries still advance progress so the total can reach completion; sent
            // entries are expected to report progress elsewhere.
            pZipFileProgressReporting.increaseProgressForEntry(vZipEntry);
         }
      }
      if (vFileSendResults.isEmpty()) {
         aLogger.warn(S1ProtocolErrorCodes.EC_F6_00B, "No sin files sent.");
      }
      return vFileSendResults;
   }

   public List<FileSendResult> sendFilesInZipFile(final S1Protocol pProtocol, final GenericChannel pChannel, ZipFile pZipFile,
         final ZipFileProgressReporting pZipFileProgressReporting, final GenericSinFileSender pSinFileSender,
         final TAFileSender pTAFileSender, TAFileParser pTAFileParser, final ModifyTAUnit pModifyTAUnit,
         final List<String> pFilesToSend, final int pTimeout) throws IOException {
      List<FileSendResult> vFileSendResults = new ArrayList<>();
      for (ZipEntry vZipEntry : pZipFile.stream().collect(Collectors.toList())) {
         if (doIncludeFile(pFilesToSend, vZipEntry.getName().toLowerCase())) {
            // Unlike sendZipFile, this uses the fixed pTimeout regardless of entry size.
            FileSendResult vFileSendResult = new FileSendResult(vZipEntry.getName().toLowerCase(), vZipEntry.getSize());
            vFileSendResult.fileSendStart();
            try (InputStream vInputStream = pZipFile.getInputStream(vZipEntry)) {
               sendFileInZipFile(pProtocol, pChannel, pSinFileSender, pTAFileSender, pTAFileParser, pModifyTAUnit,
                     pTimeout, vInputStream, vZipEntry.getName().toLowerCase());
               vFileSendResult.fileSendStop();
               if (aZipEntryIsSinFile) {
                  vFileSendResults.add(vFileSendResult);
               }
            }
         } else {
            pZipFileProgressReporting.increaseProgressForEntry(vZipEntry);
         }
      }
      if (vFileSendResults.isEmpty()) {
         aLogger.warn(S1ProtocolErrorCodes.EC_F6_00C, "No sin files sent.");
      }
      return vFileSendResults;
   }

   /**
    * Sends all files in the input stream (zip file) are sent, based on the specified list.
    * 
    * @param pProtocol as the protocol to use for accessing methods in the protocol.
    * @param pChannel used by the flasher to communicate.
    * @param pInputStream which is the input stream for the version of the ME.
    * @param pSinFileSender sends the file to file in the input stream.
    * @param pTAFileSender sends the TA file in the input stream.
    * @param pTAFileParser is the parser for the TA file.
    * @param pModifyTAUnit is the interface for modifying the rows in the TA file.
    * @param pFilesToSend list of file names to send.
    * @param pTimeout in milliseconds.
    * @throws IOException if some IO error occurs or a problem with the communication towards the phone.
    * @return list of results for the sent SIN files.
    */
   public List<FileSendResult> sendFilesInZipFile(final S1Protocol pProtocol, final GenericChannel pChannel, InputStream pInputStream,
         final GenericSinFileSender pSinFileSender, final TAFileSender pTAFileSender,
         TAFileParser pTAFileParser, final ModifyTAUnit pModifyTAUnit, final List<String> pFilesToSend,
         final int pTimeout) throws IOException {
      ZipEntry vCurrentZipEntry = null;
      List<FileSendResult> vFileSendResults = new ArrayList<>();
      ZipInputStream vZipInputStream = new ZipInputStream(pInputStream);
      while ((vCurrentZipEntry = vZipInputStream.getNextEntry()) != null) {
         String vEntryNameInLowerCase = vCurrentZipEntry.getName().toLowerCase();
         if (doIncludeFile(pFilesToSend, vEntryNameInLowerCase)) {
            // getSize may be -1 when the local header does not record the size, as with streamed
            // zip entries.
            FileSendResult vFileSendResult = new FileSendResult(vEntryNameInLowerCase, vCurrentZipEntry.getSize());
            vFileSendResult.fileSendStart();
            sendFileInZipFile(pProtocol, pChannel, pSinFileSender, pTAFileSender, pTAFileParser, pModifyTAUnit,
                  pTimeout, vZipInputStream, vEntryNameInLowerCase);
            vFileSendResult.fileSendStop();
            if (aZipEntryIsSinFile) {
               vFileSendResults.add(vFileSendResult);
            }
         }
         vZipInputStream.closeEntry();
      }
      if (vFileSendResults.isEmpty()) {
         aLogger.warn(S1ProtocolErrorCodes.EC_F6_010, "No sin files sent.");
      }
      return vFileSendResults;
   }

   /**
    * Send one TA/SIN file to Phone.
    * 
    * @param pProtocol as the protocol to use for accessing methods in the protocol.
    * @param pChannel used by the flasher to communicate.
    * @param pInputStream which is the input stream for the version of the ME.
    * @param pSinFileSender sends the file to file in the input stream.
    * @param pTAFileSender sends the TA file in the input stream.
    * @param pTAFileParser is the parser for the TA file.
    * @param pModifyTAUnit is the interface for modifying the rows in the TA file.
    * @param pFileToSend name of the file to send.
    * @param pTimeout in milliseconds.
    * @throws IOException if some IO error occurs or a problem with the communication towards the phone.
    * @return the send result if a SIN file was sent, otherwise empty.
    */
   @Deprecated
   public Optional<FileSendResult> sendFileInZipFile(final S1Protocol pProtocol, final GenericChannel pChannel,
         InputStream pInputStream, final GenericSinFileSender pSinFileSender, final TAFileSender pTAFileSender,
         TAFileParser pTAFileParser, final ModifyTAUnit pModifyTAUnit, final String pFileToSend,
         final int pTimeout) throws IOException {
      ZipEntry vCurrentZipEntry = null;
      boolean vZipEntryFound = false;
      FileSendResult vFileSendResult = null;
      ZipInputStream vZipInputStream = new ZipInputStream(pInputStream);
      // Stops after the first matching entry, so later entries with the same name are never read.
      while (!vZipEntryFound && (vCurrentZipEntry = vZipInputStream.getNextEntry()) != null) {
         String vEntryNameInLowerCase = vCurrentZipEntry.getName().toLowerCase();
         if (doIncludeFile(pFileToSend, vEntryNameInLowerCase)) {
            vZipEntryFound = true;
            vFileSendResult = new FileSendResult(vEntryNameInLowerCase, vCurrentZipEntry.getSize());
            vFileSendResult.fileSendStart();
            sendFileInZipFile(pProtocol, pChannel, pSinFileSender, pTAFileSender, pTAFileParser, pModifyTAUnit,
                  pTimeout, vZipInputStream, vEntryNameInLowerCase);
            vFileSendResult.fileSendStop();
         }
         vZipInputStream.closeEntry();
      }
      // If a match was a TA or unsupported file, the result is empty and the same warning is
      // logged as when nothing matched.
      if (vZipEntryFound && aZipEntryIsSinFile) {
         return Optional.ofNullable(vFileSendResult);
      } else {
         aLogger.warn(S1ProtocolErrorCodes.EC_F6_00D, "No sin files sent.");
         return Optional.empty();
      }
   }

   /**
    * A null list excludes nothing, and null elements are ignored.
    */
   private boolean doExcludeFile(List<String> pFilesToExclude, String pCurrentFileName) {
      if (pFilesToExclude == null) {
         return false;
      }
      for (String vFileToExclude : pFilesToExclude) {
         if (vFileToExclude != null) {
            if (match(vFileToExclude, pCurrentFileName)) {
               aLogger.debug("Found zip file entry to exlude: " + pCurrentFileName);
               return true;
            }
         }
      }
      return false;
   }

   /**
    * A null list includes nothing, so no entries are sent.
    */
   private boolean doIncludeFile(List<String> pFilesToSend, String pCurrentFileName) {
      if (pFilesToSend == null) {
         return false;
      }
      for (String vFileToSend : pFilesToSend) {
         if (vFileToSend != null) {
            if (match(vFileToSend, pCurrentFileName)) {
               aLogger.debug("Found zip file entry to send: " + pCurrentFileName);
               return true;
            }
         }
      }
      return false;
   }

   private boolean doIncludeFile(String pFileToSend, String pCurrentFileName) {
      if (match(pFileToSend, pCurrentFileName)) {
         aLogger.debug("Found zip file entry to send: " + pCurrentFileName);
         return true;
      }
      return false;
   }

   /**
    * Matching ignores case. A trailing "*" is a prefix wildcard: "boot*" matches "boot_a.sin".
    * Only a trailing asterisk is treated as a wildcard; one elsewhere is matched literally.
    */
   private boolean match(String pFileName, String pCurrentFileName) {
      if (pFileName.equalsIgnoreCase(pCurrentFileName)) {
         return true;
      }
      if (pFileName.endsWith("*")) {
         String vFileNamePrefix = pFileName.substring(0, pFileName.lastIndexOf("*")).toLowerCase();
         if (pCurrentFileName.toLowerCase().startsWith(vFileNamePrefix)) {
            return true;
         }
      }
      return false;
   }

   private void sendFileInZipFile(final S1Protocol pProtocol, final GenericChannel pChannel,
         final GenericSinFileSender pSinFileSender, final TAFileSender pTAFileSender, TAFileParser pTAFileParser,
         final ModifyTAUnit pModifyTAUnit, final int pTimeout, InputStream pInputStream,
         String pEntryNameInLowerCase) throws IOException {
      // The file type is decided only by the name suffix; entries that are neither .sin nor .ta
      // are skipped without reading.
      if (pEntryNameInLowerCase.endsWith(".sin")) {
         aLogger.debug("Sending entry: " + pEntryNameInLowerCase);
         aZipEntryIsSinFile = true;
         pSinFileSender.sendSinFile(pChannel, pInputStream, pTimeout);
         aLogger.debug("Entry " + pEntryNameInLowerCase + " sent successfully");
      } else if (pEntryNameInLowerCase.endsWith(".ta")) {
         aLogger.debug("Sending entry: " + pEntryNameInLowerCase);
         aZipEntryIsSinFile = false;
         // The TA file must be parsed from the stream before sending, because the sender takes the
         // parser rather than the stream.
         pTAFileParser.parse(pInputStream);
         pTAFileSender.sendTaFile(pProtocol, pChannel, pTAFileParser, pModifyTAUnit, pTimeout);
         aLogger.debug("Entry " + pEntryNameInLowerCase + " sent successfully");
      } else {
         aLogger.debug("Found unsupported entry, entry will be skipped: " + pEntryNameInLowerCase);
         aZipEntryIsSinFile = false;
      }
   }

   private Optional<FileSendResult> sendZipEntry(final S1Protocol pProtocol, final GenericChannel pChannel,
         ZipEntry pZipEntry,
         InputStream pInputStream, final GenericSinFileSender pSinFileSender, final TAFileSender pTAFileSender,
         TAFileParser pTAFileParser, final ModifyTAUnit pModifyTAUnit,
         final int pMinimumTimeout) throws IOException {
      // Timeout scales with the number of full half gigabytes, but never below the minimum.
      int pTimeout = (int) Math.max(pMinimumTimeout, pZipEntry.getSize() / HALF_GB_SIZE * TIMEOUT_PER_HALF_GB);
      final String vEntryNameInLowerCase = pZipEntry.getName().toLowerCase();
      aLogger.debug("File: " + vEntryNameInLowerCase + ", size: " + pZipEntry.getSize() + ", timeout: "
         + pTimeout + " milliseconds.");
      FileSendResult vFileSendResult = new FileSendResult(vEntryNameInLowerCase, pZipEntry.getSize());
      vFileSendResult.fileSendStart();
      sendFileInZipFile(pProtocol, pChannel, pSinFileSender, pTAFileSender, pTAFileParser, pModifyTAUnit,
            pTimeout, pInputStream, vEntryNameInLowerCase);
      vFileSendResult.fileSendStop();
      if (aZipEntryIsSinFile) {
         return Optional.of(vFileSendResult);
      }
      return Optional.empty();
   }
}
