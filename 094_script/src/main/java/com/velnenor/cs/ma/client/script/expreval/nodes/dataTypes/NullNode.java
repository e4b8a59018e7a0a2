package com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes;

import com.velnenor.cs.ma.client.script.expreval.nodes.DataTypeNode;
import com.velnenor.cs.ma.client.script.expreval.parser.EvalValue;

/**
 * This class represents a null node.
 */
public class NullNode extends DataTypeNode {

    /**
     * The "Null" string.
     */
    private static final String DATA_TYPE = "Null";

    /**
     * The "null" string.
     */
    private static final String CONST_NULL = "null";

    /**
     * Create instance of null node.
     *
     * @param aMatchName name for matched variable (type)
     * @param aValue     value
     */
    public NullNode(String aMatchName, String aValue) {
        super(aMatchName, aValue, DATA_TYPE);
        // The given text is stored as is, so a NullNode may hold text other than "null", but
        // toString still returns "null".
        aNodeValue = aValue;
    }

    /**
     * Create instance of null node.
     *
     * @param aValue value
     */
    public NullNode(String aValue) {
        // This passes "STRING" as the match name, the same as StringNode does.
        super("STRING", aValue, DATA_TYPE);
        aNodeValue = aValue;
    }

    /**
     * Create instance of null with default value "null".
     */
    public NullNode() {
        super("STRING", CONST_NULL, DATA_TYPE);
        aNodeValue = CONST_NULL;
    }

    /**
     * Getter that return node value.
     */
    public String getString() {
        // This returns the stored text, which may differ from the constant that toString returns.
        return (String) aNodeValue;
    }

    /**
     * Validates the node.
     *
     * @return null node and no problems
     */
    @Override
    public EvalValue validate() {
        return new EvalValue(this);
    }

    /**
     * Evaluates the node.
     *
     * @return null node
     */
    @Override
    public EvalValue evaluate() {
        return new EvalValue(this);
    }

    /**
     * Returns the "null" string.
     */
    @Override
    public String toString() {
        return CONST_NULL;
    }
}
