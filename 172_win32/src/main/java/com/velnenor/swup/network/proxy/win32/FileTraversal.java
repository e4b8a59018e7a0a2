package com.velnenor.swup.network.proxy.win32;

import java.io.File;
import java.io.IOException;

/**
 * A simple recursive file tree traversal.
 */
@SuppressWarnings("PMD.AccessorClassGeneration")
class FileTraversal {
    /**
     * Traverse the file tree from this file
     */
    public final void traverse(File file) throws IOException {
        // Pre-order: onDirectory runs before the directory's children are visited. listFiles
        // returns null for unreadable directories, which are then skipped.
        if (file.isDirectory()) {
            onDirectory(file);
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    traverse(f);
                }
            }
        } else {
            onFile(file);
        }
    }

    /**
     * Called when a directory is found
     */
    public void onDirectory(File dir) {
    }

    /**
     * Called when a file is found
     */
    public void onFile(File file) {
    }
}
