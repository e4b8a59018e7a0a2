package com.velnenor.cs.ma.identifier.command.impl;

import com.sonyericsson.cs.ma3.common.data.ng.ATCommand;
import com.sonyericsson.cs.ma3.common.data.ng.ATCommandSet;
import com.velnenor.cs.ma.domain.identifier.external.ExternalIdentifierName;
import com.velnenor.cs.ma.identifier.command.ATCommandName;
import com.velnenor.cs.ma.identifier.command.ATCommandNameAndCommand;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds, from an ATCommandSet, the map from external identifier name to AT command that the
 * providers return.
 */
public class ATCommandProviderHelper {
    /**
     * Contains a map with the {@link ATCommandName} as the key and the {@link ExternalIdentifierName} as the value.
     */
    private final Map<ATCommandName, ExternalIdentifierName> aATCommandNameToIdentifierNameMap;

    /**
     * Constructor for ATCommandProvider.
     * 
     * @param theATCommandNameToIdentifierNameMap
     *            The mapping between the AT Command name and the Identifier name.
     */
    public ATCommandProviderHelper(Map<ATCommandName, ExternalIdentifierName> theATCommandNameToIdentifierNameMap) {
        // The map is stored as given and not copied, so later changes made by the caller are
        // visible here.
        aATCommandNameToIdentifierNameMap = theATCommandNameToIdentifierNameMap;
    }

    /**
     * Maps {@link ExternalIdentifierName}s to corresponding {@link ATCommandNameAndCommand}.
     * 
     * @param atCommandSet
     *            The set of {@link ATCommand}.
     * @return mapping between ({@link ExternalIdentifierName}) and {@link ATCommandNameAndCommand}.
     */
    public Map<ExternalIdentifierName, ATCommandNameAndCommand> mapIdentifierNameToATCommandNameAndCommand(ATCommandSet atCommandSet) {
        Map<ExternalIdentifierName, ATCommandNameAndCommand> identifierNameToATCommandNameAndCommandMap = new HashMap<ExternalIdentifierName, ATCommandNameAndCommand>();
        // A null set gives an empty map, not null, so callers still take the AT-command branch of
        // DefaultATCommandResultProvider.
        if (atCommandSet != null) {
            List<ATCommand> atCommandList = atCommandSet.getATCommands();
            for (ATCommand atCommand : atCommandList) {
                // Throws IllegalArgumentException if the set holds a command name that is not in
                // ValidATCommandNames.
                ATCommandName atCommandName = new ATCommandName(atCommand.getName());
                // If a command name has no mapping, the key is null. HashMap accepts a null key,
                // so every unmapped command lands under that one key and only the last one is
                // kept.
                ExternalIdentifierName externalIdentifierName = aATCommandNameToIdentifierNameMap.get(atCommandName);
                ATCommandNameAndCommand ATCommandNameAndCommand = new ATCommandNameAndCommand(atCommandName,
                                                                                              atCommand.getCommand());
                // When two commands map to the same identifier name, the later command in the list
                // replaces the earlier one.
                identifierNameToATCommandNameAndCommandMap.put(externalIdentifierName, ATCommandNameAndCommand);
            }
        }
        return identifierNameToATCommandNameAndCommandMap;
    }
}
