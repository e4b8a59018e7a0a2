package com.sonyericsson.cs.ma3.common.data.ng;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIcon;

import java.io.Serializable;

/**
 * An icon of the products in the generated storage.
 */
public class IconInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The icon. */
    private final DataIcon aIcon;

    /**
     * Creates the icon information.
     *
     * @param pIcon the icon
     */
    public IconInfo(DataIcon pIcon) {
        aIcon = pIcon;
    }

    /**
     * @return the icon
     */
    public DataIcon getIcon() {
        return aIcon;
    }
}
