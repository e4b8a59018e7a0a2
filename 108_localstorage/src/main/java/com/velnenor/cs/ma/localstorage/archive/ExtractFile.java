/*
 * Pairs a service file with the file it is extracted to, plus a flag saying whether that target
 * exists, and orders such pairs by the destination file's current size on disk.
 */
package com.velnenor.cs.ma.localstorage.archive;

import java.io.File;

/**
 * Holds a service file, its destination file and whether it exists.
 */
public class ExtractFile implements Comparable<ExtractFile> {

    /**
     * All three values are set only in the constructor; the class has no setters.
     */
    private File aServiceFile;
    private File aDestinationFile;
    private boolean aExists;

    public ExtractFile(File pServiceFile, File pDestinationFile, boolean pExists) {
        aServiceFile = pServiceFile;
        aDestinationFile = pDestinationFile;
        aExists = pExists;
    }

    public File getServiceFile() {
        return aServiceFile;
    }

    public File getDestinationFile() {
        return aDestinationFile;
    }

    public boolean exists() {
        return aExists;
    }

    /**
     * The hash uses both files and leaves out aExists; equal objects still get equal hashes, since
     * equals also compares both files.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((aServiceFile == null) ? 0 : aServiceFile.hashCode());
        result = prime * result + ((aDestinationFile == null) ? 0 : aDestinationFile.hashCode());
        return result;
    }

    /**
     * Two instances are equal only when both files match, with two nulls counting as a match, and
     * their exists flags match too.
     */
    @Override
    public boolean equals(Object pObj) {
        if (this == pObj) {
            return true;
        }
        if (pObj == null) {
            return false;
        }
        if(getClass() != pObj.getClass()) {
            return false;
        }
        ExtractFile other = (ExtractFile) pObj;
        if (aServiceFile == null) {
            if (other.getServiceFile() != null) {
                return false;
            }
        } else if (!aServiceFile.equals(other.aServiceFile)) {
            return false;
        }
        if (aDestinationFile == null) {
            if (other.getDestinationFile() != null) {
                return false;
            }
        } else if (!aDestinationFile.equals(other.aDestinationFile)) {
            return false;
        }
        if (aExists != other.aExists) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "ExtractFile [aServiceFile=" + aServiceFile.toString() + ", aDestinationFile=" + aDestinationFile + ", aExists="
                + aExists + "]";
    }

    /**
     * Orders by File.length() of the destination, read from disk on each call, so the order can
     * change while files are written and a missing file counts as 0. For example, 10 bytes against
     * 20 gives -1, and two different files of the same size compare as 0.
     */
    @Override
    public int compareTo(ExtractFile pOther) {
        if (this.aDestinationFile.length() == pOther.aDestinationFile.length()) {
            return 0;
        } else if (this.aDestinationFile.length() > pOther.aDestinationFile.length()) {
            return 1;
        } else {
            return -1;
        }
    }


}
