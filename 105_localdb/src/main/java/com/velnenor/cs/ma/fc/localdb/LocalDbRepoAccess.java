package com.velnenor.cs.ma.fc.localdb;

import com.velnenor.cs.ma.fc.domain.blob.LocalBlobRepository;

/**
 * Class used by repos to access the DB.
 */
public class LocalDbRepoAccess {

    /**
     * Both fields stay null until configure is called; the getters return them as they are.
     */
    private static LocalBlobRepository blobRepo;
    private static LocalIconRepo iconRepo;

    /**
     * Configures the repo with a blob repo instance and an icon repo instance to use.
     * @param blobRepo the blob repo to use
     * @param iconRepo the icon repo to use
     */
    static void configure(LocalBlobRepository blobRepo, LocalIconRepo iconRepo) {
        LocalDbRepoAccess.blobRepo = blobRepo;
        LocalDbRepoAccess.iconRepo = iconRepo;
    }

    /**
     * Gets the icon repo to use.
     * @return the icon repo to use
     */
    public static LocalIconRepo getIconRepo() {
        return iconRepo;
    }

    /**
     * Gets the blob repo to use.
     * @return the blob repo to use
     */
    public static LocalBlobRepository getBlobRepo() {
        return blobRepo;
    }
}
