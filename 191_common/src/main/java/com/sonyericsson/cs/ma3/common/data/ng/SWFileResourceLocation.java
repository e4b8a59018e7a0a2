package com.sonyericsson.cs.ma3.common.data.ng;

/**
 * The location of (a part of) a software file: "&lt;root&gt;/&lt;key&gt;", without extension and
 * not hashed.
 */
public class SWFileResourceLocation extends ResourceLocation {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the location of a software file.
     *
     * @param pRoot the root of the file
     * @param pKey the key of the file
     */
    public SWFileResourceLocation(ResourceRoot pRoot, ResourceKey pKey) {
        super(pRoot, pKey, null, false);
    }
}
