package com.velnenor.cs.network.proxy.win32;

import java.io.File;
import java.io.IOException;

/**
 * This class can be used to easily traverse a directory tree recursively on
 * disk. Extenders just have to override the one or both of the callback
 * methods: onFile and onDirectory
 *
 *
 */
class FileTraversal {
    /**
     * Call this method with the root of the directory structure that should be
     * traversed. Any callbacks on the file/directory will be made also on the
     * root dir/file.
     *
     * @param root the root of the tree that will be traversed.
     * @throws IOException if any IO related failures occur
     */
    public final void traverse(final File root) throws IOException {
        // Pre-order traversal: onDirectory runs before any child is visited. Children follow
        // listFiles order, which is unspecified. A null listing from an unreadable directory skips
        // that subtree silently. Any path that is not a directory, even a missing one, goes to
        // onFile.
        if (root.isDirectory()) {
            onDirectory(root);
            File[] files = root.listFiles();
            if (files != null) {
                for (File file : files) {
                    traverse(file);
                }
            }
        } else {
            onFile(root);
        }
    }

    /**
     * This callback is used when the current file IS a directory
     *
     * @param directory the current directory
     */
    public void onDirectory(File directory) {
        // no impl
    }

    /**
     * Called with the current file when traversing
     *
     * @param file the current file
     */
    public void onFile(File file) {
        // no impl
    }
}
