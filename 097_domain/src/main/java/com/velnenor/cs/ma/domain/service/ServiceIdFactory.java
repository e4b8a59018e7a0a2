/*
 * Parses a string into a ServiceId; null input, or text without the expected prefix, gives null.
 */
package com.velnenor.cs.ma.domain.service;

/**
 * Creates {@link ServiceId} instances from their string form.
 *
 */
public class ServiceIdFactory {

    public static ServiceId parse(String pServiceIdAsString) {
        ServiceId vId = null;

        if (pServiceIdAsString == null) {
            return null;
        }

        // The check is case-sensitive, so "eveid:7" yields null; the full string, prefix included,
        // goes to the constructor.
        if (pServiceIdAsString.startsWith("EveId:")) {
            vId = new ServiceIdImpl(pServiceIdAsString);
        }

        return vId;
    }

    /**
     * Constructor
     */
    private ServiceIdFactory() {

    }
}
