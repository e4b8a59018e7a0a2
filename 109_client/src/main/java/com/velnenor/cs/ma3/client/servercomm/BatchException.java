/*
 * Checked exception that keeps the batch error text as its message and returns it again from
 * getBatchErrors.
 */
package com.velnenor.cs.ma3.client.servercomm;

public class BatchException extends Exception {

	private static final long serialVersionUID = 1L;
	private String aBatchErrors;
	
	public BatchException(String batchErrors) {
		super(batchErrors);
		this.aBatchErrors = batchErrors;
	}
	
	public String getBatchErrors() {
		return this.aBatchErrors;
	}

}
