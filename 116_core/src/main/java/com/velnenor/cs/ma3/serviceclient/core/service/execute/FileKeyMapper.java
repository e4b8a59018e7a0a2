/*
 * Turns service file descriptions into a map from update-platform file keys to service files,
 * using the platform chosen by the key given at construction.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.hw.platform.updateplatform.InternalUpdatePlatform;
import com.velnenor.cs.device.io.hw.platform.updateplatform.UpdatePlatformRetriever;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.domain.service.ServiceFileInfo;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.configure.LocalServiceFile;

import java.util.Map;
import java.util.TreeMap;

class FileKeyMapper {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private final InternalUpdatePlatform aPlatform;

    /**
     * The platform is looked up once here and reused for every call of createTypeToFileMap.
     */
    FileKeyMapper(String aGsmPlatformKey) {
        aPlatform = UpdatePlatformRetriever.getInstance().getIntenalUpdatePlatformByKey(aGsmPlatformKey);
    }

    Map<FileKey, ServiceFile>createTypeToFileMap(Iterable<ServiceFileInfo> aFiles)
            throws IllegalArgumentException {
        // A TreeMap keeps entries sorted by FileKey, and if two files yield the same key, the
        // later one replaces the earlier.
        Map<FileKey, ServiceFile> result = new TreeMap<>();
        for (ServiceFileInfo file : aFiles) {
            String fileKey = file.getFileKeyString();
            FileKey key = aPlatform.createFileKey(fileKey);
            // One unmappable key string aborts the whole call, so no partial map is returned.
            if (key == null) {
                throw new IllegalArgumentException("Could not mapp the flowing service file FileKey "
                        + "to a ESS FileKey: " + fileKey);
            }
            result.put(key, new LocalServiceFile(file));
        }
        return result;
    }
}
