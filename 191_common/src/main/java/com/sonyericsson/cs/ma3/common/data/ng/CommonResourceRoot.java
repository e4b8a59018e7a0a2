package com.sonyericsson.cs.ma3.common.data.ng;

/**
 * The root of the resources common to all clients: "common/r&lt;revision type&gt;".
 */
public class CommonResourceRoot extends ResourceRoot {

    private static final long serialVersionUID = 1L;

    /** The directory of the common resources. */
    private static final String COMMON = "common";

    /**
     * Creates the root.
     *
     * @param pRevisionType the revision type of the resources
     */
    public CommonResourceRoot(int pRevisionType) {
        super(pRevisionType);
    }

    @Override
    public String getLocation() {
        return COMMON + "/" + getRevisionTypeLocation();
    }
}
