package com.velnenor.cs.ma3.serviceclient.core.settings;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * A class for loading and saving settings in the form of Java Properties.
 */
public class EmmaSettingsBase {

    /**
     * The logger of this class.
     */
    private static LoggerInterface LOGGER = LoggingHandler.createLogger();

    /**
     * A path to the file with saved settings.
     */
    protected final Path aPath;
    /**
     * The currently active properties.
     */
    protected Properties aProperties;

    /**
     * Constructs a new default EMMA settings object.
     * 
     * @param thePath
     *            A path to the file with saved settings
     */
    protected EmmaSettingsBase(Path thePath) {
        // The path must be assigned before load(), because load reads it. Subclasses therefore get
        // fully loaded properties once this constructor returns.
        aPath = thePath;
        load();
    }

    /**
     * Write properties to file.
     */
    protected final void save() {

        try {
            // Only the immediate parent is created, not the whole chain. If the grandparent is
            // missing, the IOException is logged and nothing is saved.
            createDirectory(aPath.getParent());
            try (final FileOutputStream out = new FileOutputStream(aPath.toFile())) {
                aProperties.store(out, "Service client local user settings");
            }
        } catch (final IOException e) {
            // Save failures are only logged. Callers keep the in-memory values even though the
            // file may be stale.
            LOGGER.info("Failed to save properties: " + e);
        }
    }

    /**
     * Load properties from file.
     */
    protected final void load() {

        final Properties properties = new Properties();

        try {
            createDirectory(aPath.getParent());
            // A missing or unreadable file is not an error and leaves the settings empty.
            if (Files.exists(aPath) && Files.isReadable(aPath)) {
                try (FileInputStream in = new FileInputStream(aPath.toFile())) {
                    properties.load(in);
                }
            }
        } catch (final IOException e) {
            LOGGER.info("Failed to load properties: " + e);
        }

        // The field is replaced only after loading finishes, so a failed load leaves empty
        // properties rather than half-read ones.
        aProperties = properties;
    }

    /**
     * Creates a directory if it does not exist already.
     * 
     * @param theDirectory
     *            The directory to be created
     * @throws IOException
     *             if the call to {@link Files#createDirectory(Path, java.nio.file.attribute.FileAttribute...)} fails
     */
    private static final void createDirectory(final Path theDirectory) throws IOException {
        if (theDirectory != null && !Files.exists(theDirectory)) {
            Files.createDirectory(theDirectory);
        }
    }
}
