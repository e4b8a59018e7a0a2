/*
 * Wraps a FileVersionInterface value as an OBJECT-typed expression node whose formula is
 * "@FileVersion". The no-argument constructor stores a NullNode placeholder instead of a value,
 * and both getters turn that placeholder back into null, so callers see either the wrapped version
 * or null.
 */
package com.velnenor.cs.ma.client.script.expreval.nodes.dataObjects;

import com.velnenor.cs.ma.client.script.expreval.dataobjectinterface.FileVersionInterface;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.NullNode;

public class FileVersionNode extends ObjectNode {

    private static final String DATA_TYPE = "FileVersion";

    /**
     * Create a FileVersion ElementNode
     */
    public FileVersionNode() {
        super("OBJECT", "@" + DATA_TYPE, DATA_TYPE);
        aNodeValue = new NullNode();
    }

    /**
     * Create a FileVersion ElementNode with the given FileVersion
     *
     * @param fileVersion
     */
    public FileVersionNode(FileVersionInterface fileVersion) {
        super("OBJECT", "@" + DATA_TYPE, DATA_TYPE);
        aNodeValue = fileVersion;
    }

    /**
     * Gives the same result as getObject: null when the NullNode placeholder instance is stored,
     * otherwise the stored value cast back to FileVersionInterface.
     */
    public FileVersionInterface getValue() {
        if (aNodeValue instanceof NullNode) {
            return null;
        }
        return (FileVersionInterface)aNodeValue;
    }

    public FileVersionInterface getObject() {
        if (aNodeValue instanceof NullNode) {
            return null;
        }
        return (FileVersionInterface)aNodeValue;
    }
}
