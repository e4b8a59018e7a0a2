package com.velnenor.cs.ma.identifier.command;

import java.util.ArrayList;
import java.util.List;

/**
 * Eagerly built singleton listing every accepted ATCommandName string. A new name constant must be
 * added here, or constructing its ATCommandName fails.
 */
public class ValidATCommandNames {
    /**
     * Contains an instance of {@link ValidATCommandNames}.
     */
    private static ValidATCommandNames aValidATCommandNames = new ValidATCommandNames();

    /**
     * Contains a {@link List}<{@link String}> of all valid {@link ATCommandName}s.
     */
    private List<String> aValidATCommandNamesList = new ArrayList<String>();

    /**
     * Creates a new instance of {@link ValidATCommandNames}.
     */
    private ValidATCommandNames() {
        // The order of entries has no effect; contains only checks membership. A List lookup is
        // linear, which is acceptable for this small fixed set.
        aValidATCommandNamesList.add(ATCommandNameConstants.GMR);
        aValidATCommandNamesList.add(ATCommandNameConstants.GMRv2);
        aValidATCommandNamesList.add(ATCommandNameConstants.ZPPI8);
        aValidATCommandNamesList.add(ATCommandNameConstants.ZPPI9);
        aValidATCommandNamesList.add(ATCommandNameConstants.ZPPI13);
        aValidATCommandNamesList.add(ATCommandNameConstants.ZPPI8v6);
        aValidATCommandNamesList.add(ATCommandNameConstants.ZPPI23v6);
        aValidATCommandNamesList.add(ATCommandNameConstants.APP_PRODUCT_NUMBER);
        aValidATCommandNamesList.add(ATCommandNameConstants.APP_PRODUCT_REVISION);
        aValidATCommandNamesList.add(ATCommandNameConstants.CDF_PRODUCT_NUMBER);
        aValidATCommandNamesList.add(ATCommandNameConstants.CDF_PRODUCT_REVISION);
        aValidATCommandNamesList.add(ATCommandNameConstants.FS_PRODUCT_NUMBER);
        aValidATCommandNamesList.add(ATCommandNameConstants.FS_PRODUCT_REVISION);
    }

    /**
     * @return The instance of {@link ValidATCommandNames}.
     */
    public static ValidATCommandNames getInstance() {
        return aValidATCommandNames;
    }

    /**
     * Checks if the given name is a valid {@link ATCommandName}.
     * 
     * @param name
     *            The name to check if is a valid {@link ATCommandName}.
     * @return <CODE>true</CODE> if the given name is a valid {@link ATCommandName}.
     */
    public boolean contains(String name) {
        // Matching is exact and case-sensitive. Null returns false because the list never contains
        // null.
        return aValidATCommandNamesList.contains(name);
    }
}
