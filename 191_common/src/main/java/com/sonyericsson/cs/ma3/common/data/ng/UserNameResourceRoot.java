package com.sonyericsson.cs.ma3.common.data.ng;

/**
 * The root of the resources of a user: "user/&lt;user name&gt;/r&lt;revision type&gt;".
 */
public class UserNameResourceRoot extends ResourceRoot {

    private static final long serialVersionUID = 1L;

    /** The directory of the user resources. */
    private static final String USER = "user";

    /** The name of the user. */
    private final String aUserName;

    /**
     * Creates the root.
     *
     * @param pUserName the name of the user
     * @param pRevisionType the revision type of the resources
     * @throws IllegalArgumentException if the user name is <code>null</code>
     */
    public UserNameResourceRoot(String pUserName, int pRevisionType) {
        super(pRevisionType);
        if (pUserName == null) {
            throw new IllegalArgumentException("User name must not be null");
        }
        aUserName = pUserName;
    }

    @Override
    public String getLocation() {
        return USER + "/" + encode(aUserName) + "/" + getRevisionTypeLocation();
    }
}
