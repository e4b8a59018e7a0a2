package com.velnenor.cs.ma.fc.domain.service;

/**
 * The Service could not be applied to product.
 */
public class ServiceNotApplicableException extends ServiceFailedException {

	/**
	 * Declared because the class is Serializable through Throwable.
	 */
	private static final long serialVersionUID = 1L;

	public ServiceNotApplicableException(String pMessage) {
        super(pMessage);
	}

	/**
	 * Keeps the cause so that the underlying failure stays visible when this is reported.
	 */
	public ServiceNotApplicableException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
	}

}
