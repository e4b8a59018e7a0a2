package com.sonyericsson.cs.ma3.common.data.ng;

/**
 * The root of the resources of a version of a client type:
 * "&lt;client type&gt;/r&lt;revision type&gt;/&lt;version&gt;".
 */
public class ClientTypeResourceRoot extends ResourceRoot {

    private static final long serialVersionUID = 1L;

    /** The tag of the client type. */
    private final String aClientTypeTag;

    /** The version of the client. */
    private final String aVersion;

    /**
     * Creates the root.
     *
     * @param pClientTypeTag the tag of the client type
     * @param pRevisionType the revision type of the resources
     * @param pVersion the version of the client
     * @throws IllegalArgumentException if the tag or the version is <code>null</code>
     */
    public ClientTypeResourceRoot(String pClientTypeTag, int pRevisionType, String pVersion) {
        super(pRevisionType);
        if (pClientTypeTag == null || pVersion == null) {
            throw new IllegalArgumentException("Client type and version must not be null: "
                    + pClientTypeTag + ", " + pVersion);
        }
        aClientTypeTag = pClientTypeTag;
        aVersion = pVersion;
    }

    @Override
    public String getLocation() {
        return encode(aClientTypeTag) + "/" + getRevisionTypeLocation() + "/" + encode(aVersion);
    }
}
