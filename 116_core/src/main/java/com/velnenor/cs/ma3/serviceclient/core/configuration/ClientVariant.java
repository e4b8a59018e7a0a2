package com.velnenor.cs.ma3.serviceclient.core.configuration;

/**
 * A variant of a client type. The features of a client type variant are published under the
 * name of the variant, so the name is part of the URLs the client builds for them.
 */
public class ClientVariant {

    private final String aName;

    /**
     * Creates a client variant.
     *
     * @param pName the name of the variant
     */
    public ClientVariant(String pName) {
        aName = pName;
    }

    /**
     * @return the name of the variant
     */
    public String getName() {
        return aName;
    }
}
