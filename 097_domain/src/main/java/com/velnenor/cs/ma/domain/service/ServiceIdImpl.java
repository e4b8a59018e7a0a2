package com.velnenor.cs.ma.domain.service;

/**
 * The id of a service from the ESS backend (EveId). The string form is the id with the prefix "EveId:", which is the
 * form that {@link ServiceIdFactory#parse(String)} reads back.
 *
 */
public class ServiceIdImpl extends EveId {

    /**
     * Creates a service id.
     *
     * @param pId
     *            the id from the backend, with or without the prefix "EveId:"
     */
    public ServiceIdImpl(String pId) {
        super(pId);
    }
}
