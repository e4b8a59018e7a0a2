/*
 * Exception that passes an Eclipse IStatus and a localized message to its superclass and adds no
 * state.
 */
package com.velnenor.cs.ma.fc.core.adapter;

import com.velnenor.cs.ma.client.core.EmmaException;

import org.eclipse.core.runtime.IStatus;

public class LSPermissionsOnlineException extends EmmaException {
	private static final long serialVersionUID = 1L;

	public LSPermissionsOnlineException(IStatus pStatus, String pLocalizedMessage) {
		super(pStatus, pLocalizedMessage);
	}
}
