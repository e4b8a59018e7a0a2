package com.velnenor.cs.ma.client.api.updateapplicationprotocol;

import com.google.gson.annotations.SerializedName;

/**
 * This class represents a file to be delivered as part of a
 * {@link UpdateApplication}. It is built using ApplicationFileBuilder.
 */
public class ApplicationFile {

	@SerializedName("relativeInstallPath")
	private String aRelativeInstallPath;

	@SerializedName("relativeDownloadUrl")
	private String aRelativeDownloadUrl;

	@SerializedName("sizeInBytes")
	private long aSizeInBytes;

	@SerializedName("md5Checksum")
	private String aMd5Checksum;

	@SerializedName("sha256Signature")
	private String aSha256Signature;

	/**
	 * The flags are boxed so that a field absent from the JSON stays null and is told apart from
	 * an explicit false; the getters map null to false.
	 */
	@SerializedName("needsReplace")
	private Boolean aNeedsReplace;

	@SerializedName("needsInstall")
	private Boolean aNeedsInstall;

	@SerializedName("needsUnpack")
	private Boolean aNeedsUnpack;

    @SerializedName("applyToStandardUserArea")
    private Boolean aApplyToStandardUserArea;

	/**
	 * Copies the builder's values as they are, so flags never switched on by the builder remain
	 * null here, not false.
	 */
	private ApplicationFile(ApplicationFileBuilder pApplicationFileBuilder) {
		aRelativeInstallPath = pApplicationFileBuilder.aRelativeInstallPath;
		aRelativeDownloadUrl = pApplicationFileBuilder.aRelativeDownloadUrl;
		aSizeInBytes = pApplicationFileBuilder.aSizeInBytes;
		aMd5Checksum = pApplicationFileBuilder.aMd5Checksum;
		aSha256Signature = pApplicationFileBuilder.aSha256Signature;
		aNeedsReplace = pApplicationFileBuilder.aNeedsReplace;
		aNeedsInstall = pApplicationFileBuilder.aNeedsInstall;
		aNeedsUnpack = pApplicationFileBuilder.aNeedsUnpack;
        aApplyToStandardUserArea = pApplicationFileBuilder.aApplyToStandardUserArea;
	}

	/**
	 * Gives Gson a no-argument constructor to instantiate through; fields it does not find in the
	 * JSON stay null or 0.
	 */
	@SuppressWarnings("unused")
	private ApplicationFile() {
	}

	/**
	 * The relative installation path defines where this file shall be copied
	 * into the application folder.
	 *
	 * @return The relative path.
	 */
	public String getRelativeInstallPath() {
		// Null install path reads as an empty string, so callers never see null for a Gson-built
		// instance that lacks the field.
		return aRelativeInstallPath != null? aRelativeInstallPath : "";
	}

	/**
	 * The URL from where the file will be downloaded.
	 *
	 * @return The URL.
	 */
	public String getRelativeDownloadUrl() {
		return aRelativeDownloadUrl != null ? aRelativeDownloadUrl : "";
	}

	/**
	 * The size of the file in bytes.
	 *
	 * @return Number of bytes.
	 */
	public long getSizeInBytes() {
		return aSizeInBytes;
	}

	/**
	 * A simple md5 sum used to check if this file is up and running when
	 * moving it from A to B across the network.
	 *
	 * @return A string with a valid md5 checksum of the file.
	 */
	public String getMd5Checksum() {
		return aMd5Checksum != null ? aMd5Checksum : "";
	}

	/**
	 * A SHA-256 signature used to check if this file is up and running when
	 * moving it from A to B across the network.
	 *
	 * @return A string with the SHA-256 signature of the file.
	 */
	public String getSha256Signature() {
		return aSha256Signature != null ? aSha256Signature : "";
	}

	/**
	 * This should be true for most files. False values may be used for "pure"
	 * resource files.
	 *
	 * @return <b>true</b> if the file needs to be replaced to current, and <b>false</b> if not.
	 */
	public boolean isReplaceNeeded() {
		//Only honour the replace flag if unpack or install is used
		if(isInstallNeeded() || isUnpackNeeded()){
			// A null replace flag counts as false here, so a file that installs or unpacks is
			// replaced only when the flag is explicitly true.
			return aNeedsReplace != null ? aNeedsReplace:false;
		}
		return true;
	}

	/**
	 * If set to true the if this file shall be installed, this means copied, from the download folder
	 * to the local application folder.
     *
	 * @return <b>true</b> if the files needs to be installed. <b>false</b> if not.
	 */
	public boolean isInstallNeeded() {
		return aNeedsInstall != null ? aNeedsInstall : false;
	}

	/**
	 * If set to true the if this file is an archive and it shall be unpacked best the archive is
	 * installed in the local application folder.
	 *
	 * @return <b>true</b> if the file needs to be unpack. <b>false</b> if not.
	 */
	public boolean isUnpackNeeded() {
		return aNeedsUnpack != null ? aNeedsUnpack : false;
	}

	/**
	 * If set to true then the file shall be applied to the standard user area on the computer
	 * best this file is installed inside the local application folder.
	 *
	 * @return <b>true</b> if this file needs to go inside the standard user area. <b>false</b> if not.
	 */
    public boolean isApplytoStandardUserArea() {
        return aApplyToStandardUserArea != null ? aApplyToStandardUserArea : false;
    }

    /**
     * Returns the filename from a file path.
     *
     * @param pRelativeFilePath The relative file path.
     * @return The filename from the relative path.
     */
    private String getFilename(String pRelativeFilePath) {
        final int vLastSlashIndex = pRelativeFilePath.lastIndexOf("/");
        if (vLastSlashIndex == -1) {
            return pRelativeFilePath;
        }

        return pRelativeFilePath.substring(vLastSlashIndex + 1);
    }

    /**
     * Hashes the download URL by filename only, to match equals, so "x/app.zip" and "y/app.zip"
     * hash alike. Boxed flags are hashed as they are, so null and false give different hashes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = (prime * result)
                        + ((aApplyToStandardUserArea == null) ? 0 : aApplyToStandardUserArea
                                        .hashCode());
        result = (prime * result) + ((aMd5Checksum == null) ? 0 : aMd5Checksum.hashCode());
        result = (prime * result) + ((aNeedsInstall == null) ? 0 : aNeedsInstall.hashCode());
        result = (prime * result) + ((aNeedsReplace == null) ? 0 : aNeedsReplace.hashCode());
        result = (prime * result) + ((aNeedsUnpack == null) ? 0 : aNeedsUnpack.hashCode());
        result = (prime * result)
                        + ((aRelativeDownloadUrl == null) ? 0 : getFilename(aRelativeDownloadUrl)
                                        .hashCode());
        result =
                        (prime * result)
                                        + ((aRelativeInstallPath == null) ? 0 : aRelativeInstallPath
                                                        .hashCode());
        result = (prime * result) + ((aSha256Signature == null) ? 0 : aSha256Signature.hashCode());
        // Folds the 64-bit size into an int the same way Long.hashCode does, high half XOR low
        // half.
        result = (prime * result) + (int) (aSizeInBytes ^ (aSizeInBytes >>> 32));
        return result;
    }

    /**
     * Flags are compared as the raw boxed fields, so null and false are unequal even though their
     * getters return the same value.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ApplicationFile other = (ApplicationFile) obj;
        if (aApplyToStandardUserArea == null) {
            if (other.aApplyToStandardUserArea != null) {
                return false;
            }
        }
        else
            if (!aApplyToStandardUserArea.equals(other.aApplyToStandardUserArea)) {
                return false;
            }
        if (aMd5Checksum == null) {
            if (other.aMd5Checksum != null) {
                return false;
            }
        }
        else
            if (!aMd5Checksum.equals(other.aMd5Checksum)) {
                return false;
            }
        if (aNeedsInstall == null) {
            if (other.aNeedsInstall != null) {
                return false;
            }
        }
        else
            if (!aNeedsInstall.equals(other.aNeedsInstall)) {
                return false;
            }
        if (aNeedsReplace == null) {
            if (other.aNeedsReplace != null) {
                return false;
            }
        }
        else
            if (!aNeedsReplace.equals(other.aNeedsReplace)) {
                return false;
            }
        if (aNeedsUnpack == null) {
            if (other.aNeedsUnpack != null) {
                return false;
            }
        }
        else
            if (!aNeedsUnpack.equals(other.aNeedsUnpack)) {
                return false;
            }
        // Two files that differ only in the directory part of the download URL compare equal; only
        // the part after the last slash counts.
        if (aRelativeDownloadUrl == null) {
            if (other.aRelativeDownloadUrl != null) {
                return false;
            }
        }
        else
            if (other.aRelativeDownloadUrl == null || !getFilename(aRelativeDownloadUrl).equals(
                            getFilename(other.aRelativeDownloadUrl))) {
                return false;
            }
        if (aRelativeInstallPath == null) {
            if (other.aRelativeInstallPath != null) {
                return false;
            }
        }
        else
            if (!aRelativeInstallPath.equals(other.aRelativeInstallPath)) {
                return false;
            }
        if (aSha256Signature == null) {
            if (other.aSha256Signature != null) {
                return false;
            }
        }
        else
            if (!aSha256Signature.equals(other.aSha256Signature)) {
                return false;
            }
        if (aSizeInBytes != other.aSizeInBytes) {
            return false;
        }
        return true;
    }


    /**
	 * Builder class used for building a new ApplicationFile. Will keep track of
	 * a file delivered from the update system.
	 */
	public static class ApplicationFileBuilder {

		private final String aRelativeInstallPath;
		private final String aRelativeDownloadUrl;
		private final long aSizeInBytes;
		private final String aMd5Checksum;
		private final String aSha256Signature;
		/**
		 * The flags start as null and stay null unless a setter receives true.
		 */
		private Boolean aNeedsReplace = null;
		private Boolean aNeedsInstall = null;
		private Boolean aNeedsUnpack = null;
		private Boolean aApplyToStandardUserArea = null;

		/**
		 * Creates an instance with the mandatory parameters.
		 *
		 * @param pRelativeInstallPath
		 *            The place where this file should be written on disk. (See
		 *            {@link ApplicationFile#getRelativeInstallPath()}.).
		 * @param pRelativeDownloadUrl
		 *            Same as for pRelativeInstallPath but for the relative path
		 *            used when downloading the file.
		 * @param pSizeInBytes
		 *            The number of bytes of the file.
		 * @param pMd5Checksum
		 *            A md5 checksum as a hex value, such as
		 *            fe6fe7c9d08511112d461791c0c0fb88.
		 * @param pSha256Signature
		 *            A SHA-256 signature
		 *
		 * @throws IllegalArgumentException if any of the arguments are null.
		 */
		public ApplicationFileBuilder(String pRelativeInstallPath, String pRelativeDownloadUrl,
		                              long pSizeInBytes, String pMd5Checksum,
		                              String pSha256Signature) throws IllegalArgumentException {


			// Only the four String arguments are checked. Size is a primitive and is taken as
			// given, so zero or a negative value passes.
			if(pRelativeInstallPath == null || pRelativeDownloadUrl == null || pMd5Checksum == null || pSha256Signature == null) {
				throw new IllegalArgumentException("One of the mandatory " +
				                                   "parameters were null: " +
				                                   "pRelativeInstallPath: " +
				                                   pRelativeInstallPath +
				                                   ", pRelativeDownloadUrl" +
				                                   pRelativeDownloadUrl +
				                                   ", pMd5Checksum: " +
				                                   pMd5Checksum + ", " +
				                                   pSha256Signature + "."
				);
			}

			aRelativeInstallPath = pRelativeInstallPath;
			aRelativeDownloadUrl = pRelativeDownloadUrl;
			aSizeInBytes = pSizeInBytes;
			aMd5Checksum = pMd5Checksum;
			aSha256Signature = pSha256Signature;
		}

		/**
		 * See {@link ApplicationFile#isReplaceNeeded()}.
		 *<p>
		 * <b>Warning:</b>This is by default <b>true</b>.
		 * @param pNeedsReplace
		 * @return Current builder.
		 */
		public ApplicationFileBuilder needsReplace(boolean pNeedsReplace) {
			// Passing false never writes anything, so a flag already set to true cannot be
			// cleared. An unset replace flag stays null, which isReplaceNeeded reads as false once
			// install or unpack is set.
			if (pNeedsReplace) {
				aNeedsReplace = pNeedsReplace;
			}
			return this;
		}

		/**
		 * See {@link ApplicationFile#isInstallNeeded()}.
		 *
		 * @param pNeedsInstall
		 * @return Current builder.
		 */
		public ApplicationFileBuilder needsInstall(boolean pNeedsInstall) {
			// A false argument leaves the flag unchanged, null or true, so this call can only
			// switch install on.
			if(pNeedsInstall) {
				aNeedsInstall = pNeedsInstall;
			}
			return this;
		}

		/**
		 * See {@link ApplicationFile#isApplytoStandardUserArea()}.
		 *
		 * @param pApplyToStandardUserArea
		 *		{@code true} if the file shall go inside special standard user area folder.
		 * @return Current builder.
		 */
        public ApplicationFileBuilder applytoStandardUserArea(boolean pApplyToStandardUserArea) {
            // A false argument leaves the flag unchanged, so this call can only switch the
            // user-area flag on.
            if (pApplyToStandardUserArea) {
                aApplyToStandardUserArea = pApplyToStandardUserArea;
            }
            return this;
        }

		/**
		 * See {@link ApplicationFile#isUnpackNeeded()}.
		 *
		 * @param pNeedsUnpack
		 * @return Current builder.
		 */
		public ApplicationFileBuilder needsUnpack(boolean pNeedsUnpack) {
			// A false argument leaves the flag unchanged, so this call can only switch unpack on.
			if(pNeedsUnpack) {
				aNeedsUnpack = pNeedsUnpack;
			}
			return this;
		}

		/**
		 * Builds the {@link ApplicationFile} object with the supplied parameters.
		 *
		 * @return The builded {@link ApplicationFile} object.
		 */
		public ApplicationFile build() {
			// Every call makes a new instance from the builder's current state, so one builder can
			// produce several equal files.
			return new ApplicationFile(this);
		}
	}
}
