package com.velnenor.cs.ma.domain.service;

/**
 * The id of a service from the Eve backend. The string form is the id with the prefix "EveId:".
 *
 */
public class EveServiceId extends EveId {

    /**
     * Creates a service id.
     *
     * @param pId
     *            the id from the backend, with or without the prefix "EveId:"
     */
    public EveServiceId(String pId) {
        super(pId);
    }
}
