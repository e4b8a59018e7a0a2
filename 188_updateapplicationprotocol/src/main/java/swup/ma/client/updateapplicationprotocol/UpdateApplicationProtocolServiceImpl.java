/*
 * Reads update-application manifests, JSON files that Gson turns into an UpdateApplicationHolder,
 * and compares an installed manifest with a downloaded one to build a list of download and delete
 * actions per file. The counting methods take that list and total the download size, the download
 * count and the delete count. Signature checking is handed to the given ManifestService. The URL
 * and path helpers only work on strings. No state is shared between calls except the static
 * logger, and each parsing method creates its own Gson.
 */
package swup.ma.client.updateapplicationprotocol;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.security.InvalidSignatureException;
import com.velnenor.cs.ma.client.api.ManifestService;
import com.velnenor.cs.ma.client.api.UpdateApplicationProtocolService;
import com.velnenor.cs.ma.client.api.updateapplicationprotocol.ApplicationFile;
import com.velnenor.cs.ma.client.api.updateapplicationprotocol.UpdateApplication;
import com.velnenor.cs.ma.client.api.updateapplicationprotocol.UpdateApplicationHolder;
import com.velnenor.cs.ma.client.api.updateapplicationprotocol.UpdateFileAction;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This is the implementation of the {@link UpdateApplicationProtocolService}.
 */
public class UpdateApplicationProtocolServiceImpl implements UpdateApplicationProtocolService {

    /**
     * Logger
     */
    private static LoggerInterface logger = LoggingHandler.createLogger();

    @Override
    public List<UpdateFileAction> calculateUpdateActions(File installedManifestFile, File downloadedManifestFile,
        ManifestService manifestService) throws FileNotFoundException, IOException {
        // Actions are collected in a HashSet, so the returned list follows the set's iteration
        // order, not the order of the manifest.
        Set<UpdateFileAction> actions = new HashSet<>();
        UpdateApplication downloadedUpdateApp = null;
        UpdateApplication installedUpdateApp = null;
        Gson gson = new GsonBuilder().create();

        try {
            // A failure to read the downloaded manifest ends the method, and Gson errors are
            // rethrown as IOException; a failure on the installed manifest below is handled
            // instead.
            try (Reader reader = new FileReader(downloadedManifestFile)) {
                UpdateApplicationHolder downloadedHolder = gson.fromJson(reader, UpdateApplicationHolder.class);
                downloadedUpdateApp = downloadedHolder.getUpdateApplication();
            }
        } catch (JsonSyntaxException | JsonIOException e) {
            throw new IOException("Could not parse JSON file: " + e.getMessage(), e);
        }
        try {
            try (Reader reader = new FileReader(installedManifestFile)) {
                UpdateApplicationHolder installedHolder = gson.fromJson(reader, UpdateApplicationHolder.class);
                installedUpdateApp = installedHolder.getUpdateApplication();
            }
        } catch (IOException | JsonSyntaxException | JsonIOException e) {
            // Read errors and Gson parse errors from a malformed installed file land here.
            logger.debug("Could not parse installed Update application file, " +
                "deleting this file and make a full update of the application");
            logger.trace(e);
            // The placeholder takes the downloaded name, so the name check passes, and it has no
            // files, so every downloaded file becomes a download and nothing is deleted.
            installedManifestFile.delete();
            installedUpdateApp = new UpdateApplication(downloadedUpdateApp.getName(), "EMPTY_VERSION", new ArrayList<>());
        }

        // A different application name or an equal version string yields no actions, whatever the
        // file lists contain.
        if (!installedUpdateApp.getName().equals(downloadedUpdateApp.getName())) {
            return Collections.emptyList();
        }
        if (installedUpdateApp.getVersion().equals(downloadedUpdateApp.getVersion())) {
            return Collections.emptyList();
        }

        // The copy lets matched entries be removed without changing the installed manifest;
        // whatever is left after the loop is deleted.
        Set<ApplicationFile> installedCopy = new HashSet<>();
        installedCopy.addAll(installedUpdateApp.getApplicationFiles());

        Set<String> allInstalledFiles = installedCopy.stream().map(f -> f.getRelativeInstallPath()).collect(Collectors.toSet());

        int identical = 0;
        for (ApplicationFile applicationFile : downloadedUpdateApp.getApplicationFiles()) {
            // Matching uses ApplicationFile equality. For example, installed a/x.jar, b/y.jar and
            // d/old.jar, and downloaded a/x.jar unchanged, b/y.jar changed and c/z.jar new, gives
            // downloads of b/y.jar and c/z.jar and one deletion, d/old.jar.
            if (!installedCopy.contains(applicationFile)) {
                actions.add(new UpdateFileAction(applicationFile, UpdateFileAction.FileAction.DOWNLOAD_FILE));
                // A changed file replaces the installed file at the same path, so that one is not deleted
                if (allInstalledFiles.contains(applicationFile.getRelativeInstallPath())) {
                    installedCopy.removeIf(filtered ->
                        filtered.getRelativeInstallPath().equals(applicationFile.getRelativeInstallPath())
                    );
                }
            } else {
                identical++;
                // Identical files need no action, so they are removed from the set of candidates
                // for deletion.
                installedCopy.remove(applicationFile);
            }
        }
        logger.debug("Found " + identical + " identical files.");
        // The remaining installed files matched no downloaded file, either by equality or by
        // install path.
        installedCopy.forEach(applicationFile ->
            actions.add(new UpdateFileAction(applicationFile, UpdateFileAction.FileAction.DELETE_FILE))
        );
        return new ArrayList<>(actions);
    }

    @Override
    public void verifyManifest(File downloadedManifest, Set<Path> pathsToManifestPkeys, ManifestService manifestService)
        throws IOException, InvalidSignatureException {

        Gson gson = new GsonBuilder().create();
        try {
            try (Reader manifestReader = new FileReader(downloadedManifest)) {
                UpdateApplicationHolder updateAppHolder = gson.fromJson(manifestReader, UpdateApplicationHolder.class);
                UpdateApplication updateApplication = updateAppHolder.getUpdateApplication();
                // The signature is read from the manifest itself and passed with the file and the
                // key paths to the ManifestService, which decides validity; an
                // InvalidSignatureException from it propagates.
                manifestService.verifyManifest(downloadedManifest, updateApplication.getSha256Signature(),
                    pathsToManifestPkeys);
            }
        } catch (JsonSyntaxException | JsonIOException e) {
            throw new IOException("Could not parse JSON file: " + e.getMessage(), e);
        }
    }

    @Override
    public long getDownloadSize(List<UpdateFileAction> files) {
        // Only download actions count toward the size, so an empty list or a list of only
        // deletions gives 0.
        return files.stream().filter(UpdateApplicationProtocolServiceImpl::isDownloadAction)
            .mapToLong(f -> f.getApplicationFile().getSizeInBytes()).sum();
    }

    @Override
    public long getDownloadFiles(List<UpdateFileAction> files) {
        return files.stream().filter(UpdateApplicationProtocolServiceImpl::isDownloadAction).count();
    }

    @Override
    public long getDeletedFiles(List<UpdateFileAction> files) {
        return files.stream().filter(UpdateApplicationProtocolServiceImpl::isDeleteAction).count();
    }

    /**
     * Returns the URL decoded last path segment of the given URL, or the URL itself if it contains no "/".
     *
     * @param url the URL to parse the filename from
     * @throws UnsupportedEncodingException should never be thrown
     */
    @Override
    public String getFilename(String url) throws UnsupportedEncodingException {
        int index = url.lastIndexOf("/");
        if (index == -1) {
            return url;
        } else {
            return URLDecoder.decode(url.substring(index + 1), StandardCharsets.UTF_8.name());
        }
    }

    @Override
    public String getFilepath(ApplicationFile applicationFile) {
        String relativePath = applicationFile.getRelativeInstallPath();
        // For "lib/ext/a.jar" this gives "lib/ext", and for "a.jar" it gives an empty string.
        int index = relativePath.lastIndexOf("/");
        if (index == -1) {
            return "";
        } else {
            return relativePath.substring(0, index);
        }
    }

    @Override
    public URL getFullUrl(String updateUrl, String url) throws MalformedURLException {
        String path = url;
        if (updateUrl.endsWith("/") && path.startsWith("/")) {
            path = path.substring(1);
        } else if (!updateUrl.endsWith("/") && !path.startsWith("/")) {
            path = "/" + path;
        }
        return new URL(updateUrl + path);
    }

    @Override
    public String getVersionFromManifest(Path manifestPath) throws IOException {
        UpdateApplication app;
        // Unlike the other parsers, this one reads as UTF-8 and does not wrap Gson exceptions, so
        // malformed JSON escapes as an unchecked JsonSyntaxException.
        try (Reader reader = Files.newBufferedReader(manifestPath)) {
            Gson gson = new GsonBuilder().create();
            UpdateApplicationHolder holder = gson.fromJson(reader, UpdateApplicationHolder.class);
            app = holder.getUpdateApplication();
        }
        return app.getVersion();
    }

    /**
     * FileAction is an enum, so identity comparison is enough here and in isDeleteAction.
     */
    private static boolean isDownloadAction(UpdateFileAction fileAction) {
        return fileAction.getFileAction() == UpdateFileAction.FileAction.DOWNLOAD_FILE;
    }

    private static boolean isDeleteAction(UpdateFileAction fileAction) {
        return fileAction.getFileAction() == UpdateFileAction.FileAction.DELETE_FILE;
    }
}
