package com.velnenor.cs.ma.domain;

import java.io.Serializable;

/**
 * Marker interface for domain objects that are passed on in serialized form, for instance between the client and the
 * backend. Implementing classes declare their own serialVersionUID.
 *
 */
public interface DomainSerializable extends Serializable {

}
