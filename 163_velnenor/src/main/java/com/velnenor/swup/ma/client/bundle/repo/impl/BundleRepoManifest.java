/*
 * Gson maps the "bundleRepository" object of a repo manifest onto this type, holding its name,
 * version, signature and RepoBundleImpl entries; the constructors build the same shape directly.
 * The getters replace missing values with defaults so callers need no null checks, and equality
 * looks only at name and bundles.
 */
package com.velnenor.swup.ma.client.bundle.repo.impl;

import com.google.gson.annotations.SerializedName;
import com.velnenor.swup.ma.client.bundle.repo.RepoBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * Fields and methods for the bundle repo manifest
 */
public class BundleRepoManifest {

    @SerializedName("name")
    private String aName;

    @SerializedName("version")
    private String aVersion;

    @SerializedName("manifestSha256Signature")
    private String aManifestSha256Signature;

    @SerializedName("bundles")
    private List<RepoBundleImpl> aBundles;

    /**
     * Arrays.asList gives a fixed-size list backed by the argument array, so removing bundles
     * through the returned list throws UnsupportedOperationException.
     */
    public BundleRepoManifest(String aName, RepoBundleImpl... bundles) {
        this.aName = aName;
        this.aBundles = Arrays.asList(bundles);
        this.aManifestSha256Signature = null;
    }

    public BundleRepoManifest(String aName, List<RepoBundleImpl> aBundles) {
        this.aName = aName;
        this.aBundles = aBundles;
        this.aManifestSha256Signature = null;
    }
    public BundleRepoManifest(String aName, String aVersion, List<RepoBundleImpl> aBundles) {
        this.aName = aName;
        this.aVersion = aVersion;
        this.aBundles = aBundles;
        this.aManifestSha256Signature = null;
    }

    public BundleRepoManifest(String aName,
                              String aVersion,
                              String aSha256,
                              List<RepoBundleImpl> aBundles) {
        this.aName = aName;
        this.aVersion = aVersion;
        this.aBundles = aBundles;
        this.aManifestSha256Signature = aSha256;
    }

    public String getName() {
        if (aName == null) {
            // Only getName substitutes "no name"; toString appends the raw field, so a missing
            // name prints as "null" there.
            return "no name";
        }
        return aName;
    }

    public String getVersion() {
        if (aVersion == null) {
            return "";
        }
        return aVersion;
    }

    public Optional<String> getManifestSha256Signature() {
        return Optional.ofNullable(aManifestSha256Signature);
    }

    public List<? extends RepoBundle> getBundles() {
        if (aBundles == null) {
            // A new empty list is returned on every call and not stored, so changes to it are
            // lost.
            return new ArrayList<>();
        }
        return aBundles;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(aName);
        sb.append("=>");
        sb.append(aBundles);
        return sb.toString();
    }

    @Override
    public int hashCode() {
        final int aPrime = 31;
        int aResult = 1;
        // Version and signature are left out of the hash, matching equals; e.g. with bundles and
        // name both null the result is 31 * (31 * 1 + 0) + 0 = 961.
        aResult = aPrime * aResult + ((aBundles == null) ? 0 : aBundles.hashCode());
        aResult = aPrime * aResult + ((aName == null) ? 0 : aName.hashCode());
        return aResult;
    }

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
        BundleRepoManifest aOther = (BundleRepoManifest)obj;
        // Bundle lists compare element by element with RepoBundleImpl.equals, which looks only at
        // symbolic names, so two manifests with the same name and the same symbolic names in the
        // same order are equal even when the versions differ.
        if (aBundles == null) {
            if (aOther.aBundles != null) {
                return false;
            }
        } else if (!aBundles.equals(aOther.aBundles)) {
            return false;
        }
        if (aName == null) {
            if (aOther.aName != null) {
                return false;
            }
        } else if (!aName.equals(aOther.aName)) {
            return false;
        }
        return true;
    }


}
