/*
 * Builds the manager that EmmaRollingFileAppender writes through. It releases the wrapped
 * appender's manager and deletes that file when it is empty or starts with '['. It then opens a
 * new file with a timestamp inserted before the extension, using a stream from
 * LogOutputStreamFactory that may be encrypted, compressed or plain. The pattern, append mode,
 * triggering policy, rollover strategy and layout are taken over from the wrapped appender.
 */
package com.velnenor.swup.logger.log4jadaper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.RollingFileManager;
import org.apache.logging.log4j.core.appender.rolling.RolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.TriggeringPolicy;
import org.apache.logging.log4j.core.util.Constants;

/**
 * The constructor is private and only passes its arguments through; instances come from
 * replaceRollingFileManager.
 */
class EmmaRollingFileManager extends RollingFileManager {

    private EmmaRollingFileManager(String fileName,
        String pattern,
        OutputStream os,
        boolean append,
        long size,
        long time,
        TriggeringPolicy triggeringPolicy,
        RolloverStrategy rolloverStrategy,
        String advertiseUri,
        Layout<? extends Serializable> layout,
        boolean writeHeader,
        ByteBuffer buffer) {

        super(fileName,
            pattern,
            os,
            append,
            size,
            time,
            triggeringPolicy,
            rolloverStrategy,
            advertiseUri,
            layout,
            writeHeader,
            buffer);
    }

    static EmmaRollingFileManager replaceRollingFileManager(RollingFileAppender appender,
        boolean aShallEncrypt,
        boolean aShallCompress) throws GeneralSecurityException, ClassNotFoundException, NoSuchFieldException,
        SecurityException, IllegalArgumentException, IllegalAccessException, IOException {

        RollingFileManager manager = appender.getManager();
        releaseRollingManager(manager);

        // The system property must be set, because DateTimeFormatter.ofPattern throws
        // NullPointerException on null.
        String datePattern = System.getProperty("logFileDatePattern");
        LocalDateTime date = LocalDateTime.now();

        String dateStamp = date.format(DateTimeFormatter.ofPattern(datePattern));
        String fileExt = manager
            .getFileName()
            .substring(manager.getFileName().lastIndexOf("."));
        // Inserts "_" and the stamp before the last dot, e.g. "logs/app.log" becomes
        // "logs/app_<stamp>.log". A name without a dot makes substring throw.
        String fileNameDateStamp = new StringBuilder(
            manager.getFileName().substring(0, manager.getFileName().lastIndexOf(".")))
                .append("_")
                .append(dateStamp)
                .append(fileExt)
                .toString();
        File file = new File(fileNameDateStamp);
        String filePattern = appender.getFilePattern();
        boolean isAppend = manager.isAppend();
        TriggeringPolicy triggeringPolicy = appender.getTriggeringPolicy();
        RolloverStrategy rolloverStrategy = appender.getManager().getRolloverStrategy();

        File parent = file.getParentFile();
        // Computed before createNewFile runs, so a header is written only when not appending or
        // when the file did not exist yet.
        final boolean writeHeader = !isAppend || !file.exists();
        if (null != parent && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException err) {
            // If the file cannot be created, null is returned instead of a manager.
            return null;
        }
        // When appending, size starts at the existing length, so size-based triggering counts
        // earlier content.
        final long size = isAppend ? file.length() : 0;

        return new EmmaRollingFileManager(fileNameDateStamp,
            filePattern,
            new LogOutputStreamFactory().getOutputStream(file, isAppend, aShallCompress, aShallEncrypt),
            isAppend,
                size,
            date.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
            triggeringPolicy,
            rolloverStrategy,
            null,
            appender.getLayout(),
            writeHeader,
            ByteBuffer.wrap(new byte[Constants.ENCODER_BYTE_BUFFER_SIZE]));
    }

    private static void releaseRollingManager(RollingFileManager manager) {
        try {
            // The manager is released first, so its file is closed before it is read and possibly
            // deleted.
            manager.release();
            // Delete the released log file if it is empty (created and never written) or its first
            // character is '['.
            File logFile = new File(manager.getFileName());
            boolean startsWithBracket = false;
            try (FileInputStream fis = new FileInputStream(logFile))
            {
                int c = fis.read();
                // read() returns -1 for an empty file, so a file created and never written is
                // deleted too.
                if (c == '[' || c == -1) {
                    startsWithBracket = true;
                }
            } catch (IOException ex) {
            }
            if (startsWithBracket) {
                logFile.delete();
            }
        } catch (Throwable throwable) {
            throw throwable;
        }
    }
}
