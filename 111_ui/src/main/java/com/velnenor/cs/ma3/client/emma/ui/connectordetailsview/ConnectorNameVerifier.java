/*
 * Checks a proposed connector name. Null arguments are rejected with IllegalArgumentException,
 * while a blank name, or one equal to an existing connector name, is rejected with the checked
 * IllegalConnectorNameException carrying a user-facing message from EmmaUIMessages. The new name
 * is trimmed before any comparison.
 */
package com.velnenor.cs.ma3.client.emma.ui.connectordetailsview;

import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import java.text.MessageFormat;
import java.util.List;

/**
 * Class to verify a new <code>Connector</code> name against the old name and
 * the names of the existing connectors.
 * 
 */
class ConnectorNameVerifier {

	protected void verify(String pNewName, String pOldName, List<String> pExistingConnectorNames)
			throws IllegalConnectorNameException {

		if (pNewName == null) {
			throw new IllegalArgumentException("New connector name may not be 'null'.");
        }
        String vTrimmedNewName = pNewName.trim();
        // The blank check comes before the null checks on the old name and list, so a blank name
        // gets the user-facing message even if those arguments are null.
        if (vTrimmedNewName.isEmpty()) {
            String vMessage = EmmaUIMessages.ConnectorNameVerifier_MustEnterConnectorName;
            throw new IllegalConnectorNameException(vMessage);
        }
        if (pOldName == null) {
			throw new IllegalArgumentException("Old connector name may not be 'null'.");
		}
		if (pExistingConnectorNames == null) {
			throw new IllegalArgumentException("List of existing conncetors may not be 'null'.");
		}
		// Example: old name "Cable1" and new name " Cable1 " trims to "Cable1" and returns here,
		// even if "Cable1" is in the list. The comparison is case-sensitive, and the old name is
		// not trimmed.
		if (vTrimmedNewName.equals(pOldName)) {
			return;
		}
        for (String vName : pExistingConnectorNames) {
            // List entries are compared exactly as given, without trimming.
            if (vName.equals(vTrimmedNewName)) {
                String vMessage = MessageFormat.format(EmmaUIMessages.ConnectorNameVerifier_CannotRename, pOldName);
                vMessage += "\n" + EmmaUIMessages.ConnectorNameVerifier_DuplicateName;
                throw new IllegalConnectorNameException(vMessage);
            }
        }
	}

	/**
	 * An illegal connector name was entered.
	 */
	public static class IllegalConnectorNameException extends Exception {
        private static final long serialVersionUID = 1L;

        protected IllegalConnectorNameException(String pMessage) {
			super(pMessage);
		}
	}
}
