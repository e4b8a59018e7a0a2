package com.velnenor.cs.ma.client.script.expreval.nodes.dataObjects;

import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.NullNode;

/**
 * Object node for a script row. Subclasses pass their own type name through the three-argument
 * constructor.
 */
public class ScriptRowNode extends ObjectNode {

    private static final String DATA_TYPE = "ScriptRow";

    /**
     * Create a ScriptRowObject
     *
     * @param genericType
     *                   Generic type of this node
     * @param formula
     *                   String value of this node
     * @param dataType
     *                   Data type of this node
     */
    public ScriptRowNode(String genericType, String formula, String dataType) {
        // Leaves aNodeValue to the caller, as SendFileRowNode does.
        super(genericType, formula, dataType);

    }

    /**
     * Create a ScriptRowObject
     */
    public ScriptRowNode() {
        // Formula is "@ScriptRow" and both generic type and data type follow the OBJECT pattern of
        // other object nodes.
        super("OBJECT", "@" + DATA_TYPE, DATA_TYPE);
        aNodeValue = new NullNode();
    }

    @Override
    public String toString() {
        // Only the NullNode class object prints as null. Otherwise the row prints as the quoted
        // type name, never its contents.
        if (NullNode.class.equals(aNodeValue)) {
            return new NullNode().toString();
        }
        // Prints "\"ScriptRow\"" even for subclasses, since this DATA_TYPE is resolved in this
        // class.
        return "\"" + DATA_TYPE + "\"";
    }
}
