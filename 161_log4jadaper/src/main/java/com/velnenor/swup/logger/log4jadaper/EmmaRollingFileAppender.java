/*
 * Wraps a configured log4j RollingFileAppender so that its output goes through an
 * EmmaRollingFileManager, which writes to a date-stamped file that may be encrypted and
 * compressed. The wrapped appender supplies the name, layout, filter, file name, pattern and
 * policies, and it is kept so these can be read again later. An appender whose suffix is "startup"
 * keeps an immutable copy of every event it writes. replaceWithUsernameAppender builds a second
 * appender with that suffix swapped for a username, replays the copies into it and then forwards
 * all later events to it. Both methods are synchronized on the instance, so an append waits until
 * the hand-over is complete.
 */
package com.velnenor.swup.logger.log4jadaper;

import com.sonyericsson.cs.logging.EmmaFileAppender;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractOutputStreamAppender;
import org.apache.logging.log4j.core.appender.OutputStreamManager;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.RollingFileManager;
import org.apache.logging.log4j.core.appender.rolling.TriggeringPolicy;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;

@Plugin(name = "EmmaRollingFile", category = "Core", elementType = "appender", printObject = true)
public final class EmmaRollingFileAppender extends AbstractOutputStreamAppender<EmmaRollingFileManager>
    implements EmmaFileAppender {

    private static final long serialVersionUID = -2200188697198658206L;
    /**
     * The configured appender whose settings are copied; its manager is released when this object
     * is built, so afterwards only its settings are read.
     */
    private final RollingFileAppender aAppenderComposite;

    // LogEvents that are sent to appender before it's replaced
    private List<LogEvent> aStartupLogEvents = new ArrayList<>();
    /**
     * True only when the suffix is exactly "startup"; only then are events recorded for replay.
     */
    private final boolean aIsStartup;

    // The appender that replaces this one, which takes what is still sent to this one
    private volatile EmmaRollingFileAppender aReplacement;

    private final boolean aShallEncrypt;
    private final boolean aShallCompress;

    // Suffix that is part of the appender file name.
    private final Optional<String> aFilenameSuffix;

    public EmmaRollingFileAppender(RollingFileAppender appender, Optional<String> filenameSuffix,
         boolean encrypt, boolean compress) throws ClassNotFoundException, NoSuchFieldException, SecurityException,
         IllegalArgumentException, IllegalAccessException, GeneralSecurityException, IOException {

        // The manager factory runs before the superclass constructor, so the wrapped appender's
        // manager is already released and the new date-stamped file is open when this appender is
        // built.
        super(appender.getName(), appender.getLayout(), appender.getFilter(), appender.ignoreExceptions(),
            appender.getImmediateFlush(), EmmaRollingFileManager.replaceRollingFileManager(appender, encrypt, compress));
        aAppenderComposite = appender;
        aFilenameSuffix = filenameSuffix;
        aShallEncrypt = encrypt;
        aShallCompress = compress;
        // Example: Optional.of("startup") gives true, while an empty Optional becomes "" and gives
        // false.
        aIsStartup = aFilenameSuffix.orElse("").equals("startup");

    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public synchronized void append(LogEvent event) {
        // Once replaced, an event is forwarded and is neither recorded nor written here.
        if (aReplacement != null) {
            aReplacement.append(event);
            return;
        }
        if (aIsStartup) {
            // log4j reuses its mutable events, so a copy is kept for the replay.
            aStartupLogEvents.add(event.toImmutable());
        }
        // Lets the triggering policy roll the file before this event is written, so the event
        // lands in the new file.
        getManager().checkRollover(event);

        super.append(event);
    }

    public String getFileName() {
        return aAppenderComposite.getFileName();
    }

    public String getFilePattern() {
        return aAppenderComposite.getFilePattern();
    }

    public <T extends TriggeringPolicy> T getTriggeringPolicy() {
        return aAppenderComposite.getTriggeringPolicy();
    }

    @PluginFactory
    public static EmmaRollingFileAppender createAppender(
        @PluginElement("RollingFileAppender") RollingFileAppender appender,
        @PluginAttribute("fileNameSuffix") String filenameSuffix,
        @PluginAttribute("encrypt") Boolean encrypt,
        @PluginAttribute("compress") Boolean compress
        ) throws ClassNotFoundException, NoSuchFieldException, SecurityException, IllegalArgumentException,
        IllegalAccessException, GeneralSecurityException, IOException {
        try {
            // encrypt and compress are boxed, so a missing attribute is null and unboxing throws
            // NullPointerException, which is printed and then rethrown.
            return new EmmaRollingFileAppender(appender, Optional.ofNullable(filenameSuffix), encrypt, compress);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Replace this appender with one for file {@code suffix}.
     * @param username the username to append to the file name pattern of
     *                 the new log file to be replaced with.
     * @param configuration Log4j configuration parsed for this session
     * @return the new appender
     */
    public synchronized EmmaFileAppender replaceWithUsernameAppender(Optional<String> username,
        Configuration configuration)
        throws ClassNotFoundException, NoSuchFieldException, SecurityException, IllegalArgumentException,
        IllegalAccessException, GeneralSecurityException, IOException {

        // These defaults come from this appender's own manager and are used unchanged when there
        // is no suffix.
        String fileName = getManager().getFileName();
        String filePattern = getManager().getPatternProcessor().getPattern();

        // If we're a username-appender we must add the username to the configured filename
        if (aFilenameSuffix.isPresent()) {
            String replacement = "";
            if (username.isPresent()) {
                replacement = "_" + username.get();
            }

            // replaceAll treats "_" + suffix as a regex. Example: "logs/app_startup.log" with
            // suffix "startup" and username "user1" gives "logs/app_user1.log", and with no
            // username gives "logs/app.log".
            fileName = aAppenderComposite.getFileName().replaceAll("_" + aFilenameSuffix.get(),
                replacement);
            filePattern = aAppenderComposite.getFilePattern().replaceAll("_" + aFilenameSuffix.get(),
                replacement);
        }

        // Replace the appender for the username.
        RollingFileAppender appender = RollingFileAppender.createAppender(fileName, filePattern,
            Boolean.valueOf(aAppenderComposite.getManager().isAppend()).toString(),
            aAppenderComposite.getName(),
            Boolean.valueOf(aAppenderComposite.getManager().getBufferSize() >= 0).toString(),
            Integer.valueOf(aAppenderComposite.getManager().getBufferSize()).toString(),
            Boolean.valueOf(aAppenderComposite.getImmediateFlush()).toString(),
            aAppenderComposite.getTriggeringPolicy(),
            aAppenderComposite.getManager().getRolloverStrategy(),
            aAppenderComposite.getLayout(),
            aAppenderComposite.getFilter(),
            Boolean.valueOf(aAppenderComposite.ignoreExceptions()).toString(),
            Boolean.valueOf(configuration.getAdvertiser() != null).toString(),
            configuration.getAdvertiser() != null ? configuration.getAdvertiser().toString() : null,
            configuration);

        // Building this wrapper releases the manager of the appender just created and opens its
        // date-stamped file with the same encryption and compression flags; the username becomes
        // its suffix.
        EmmaRollingFileAppender replacementFileAppender =
            new EmmaRollingFileAppender(appender, username, aShallEncrypt, aShallCompress);
        replacementFileAppender.start();
        // The replay runs before aReplacement is set, so these events are written straight into
        // the new file. The recorded list is not cleared.
        aStartupLogEvents.stream().forEach(event -> replacementFileAppender.append(event));
        aReplacement = replacementFileAppender;
        return replacementFileAppender;
    }

    @Override
    public AbstractOutputStreamAppender<? extends OutputStreamManager> getOutputStreamAppender() {
        return this;
    }

    @Override
    public RollingFileManager getRollingFileManager() {
        return getManager();
    }

    /**
     * Deletes every file in the log directory whose path starts with the current file's path minus
     * its extension. Listing errors are ignored, and the result of each delete is not checked.
     */
    public void removeLogFiles() {
        File startupLogFile = new File(getManager().getFileName());

        // Assumes the file name contains a dot; without one, lastIndexOf returns -1 and substring
        // throws.
        String path = startupLogFile.toString().substring(0, startupLogFile.toString().lastIndexOf("."));
        try {
            Files.list(startupLogFile.getParentFile().toPath())
                .filter((match) -> {
                    return match.toString().startsWith(path);
                }).forEach((matchingPath) ->
            {
                matchingPath.toFile().delete();
            });
        } catch (IOException ex) {
        }
    }

    /**
     * For a replacement appender this holds the username it was given.
     */
    public Optional<String> getSuffix() {
        return aFilenameSuffix;
    }

}
