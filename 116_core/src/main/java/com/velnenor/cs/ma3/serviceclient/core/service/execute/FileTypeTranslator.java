/*
 * Maps an Android file key to the file type used by service configuration, with software file as
 * the fallback.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute;

import com.velnenor.cs.ess.shared.updateplatform.AndroidFileKey;
import com.velnenor.cs.ma.fc.domain.service.config.FileType;

public class FileTypeTranslator {
    private FileTypeTranslator() {
        // Static utility
    }

    public static FileType toFileTypeFromEss(AndroidFileKey aFileKey) {
        FileType fileType;
        // Six keys, such as DIAG_ON, become TA files and LOADER becomes a loader file. Every other
        // key, including ones added to the enum later, becomes a software file.
        switch (aFileKey) {
        case LOADER:
            fileType = FileType.LOADER_FILE;
            break;
        case BOOT_CONFIG:
        case RESET_CUST_SELECTOR:
        case DIAG_ON:
        case DIAG_OFF:
        case QxDM_ENABLE:
        case QxDM_DISABLE:
            fileType = FileType.TA_FILE;
            break;
        default:
            fileType = FileType.SOFTWARE_FILE;
            break;
        }
        return fileType;
    }
}
