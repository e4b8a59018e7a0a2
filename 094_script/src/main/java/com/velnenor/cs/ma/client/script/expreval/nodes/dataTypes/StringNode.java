package com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes;

import com.velnenor.cs.ma.client.script.expreval.ExprEvalException;
import com.velnenor.cs.ma.client.script.expreval.nodes.DataTypeNode;
import com.velnenor.cs.ma.client.script.expreval.parser.EvalValue;

/**
 * This class represents a string node.
 */
public class StringNode extends DataTypeNode {

    /**
     * The "String" string.
     */
    private static final String DATA_TYPE = "String";

    /**
     * Create instance of string node.
     *
     * @param aMatchName name for matched variable (type)
     * @param aValue     string value.
     */
    public StringNode(String aMatchName, String aValue) {
        super(aMatchName, aValue, DATA_TYPE);
        // A null value is stored as the class literal NullNode.class and acts as a marker;
        // getValue would then fail its String cast, so callers go through evaluate, validate or
        // toString.
        if (aValue == null) {
            aNodeValue = NullNode.class;
        } else {
            aNodeValue = aValue;
        }
    }

    /**
     * Create instance of string node.
     *
     * @param aValue string value.
     */
    public StringNode(String aValue) {
        super("STRING", aValue, DATA_TYPE);
        if (aValue == null) {
            aNodeValue = NullNode.class;
        } else {
            aNodeValue = aValue;
        }
    }

    /**
     * Create instance of string with default empty value "".
     */
    public StringNode() {
        super("STRING", "", DATA_TYPE);
        aNodeValue = "";
    }

    /**
     * Get value of node.
     *
     * @return aNodeValue cast as string.
     */
    public String getValue() {
        return (String) aNodeValue;
    }

    public String getString() {
        return getValue();
    }

    /**
     * Compares this node with aNode as strings.
     */
    @Override
    public boolean equals(DataTypeNode aNode) {

        boolean retValue = false;
        try {
            DataTypeNode node;
            node = replaceVariable(aNode);
            // If still a var that means that the var was not found
            if (node instanceof VarNode) {
                retValue = false;
            } else {
                // The comparison is by exact text, case-sensitive; evaluating the other node turns
                // it into its string form first.
                String tempString = node.evaluate().getString();
                if (!aNodeValue.equals(tempString)) {
                    retValue = false;
                } else {
                    retValue = true;
                }
            }
        } catch (ExprEvalException e) {
            // Unresolved variables and values with no string form count as not equal.
            retValue = false;
        }

        return retValue;
    }

    /**
     * Evaluates the node; a null value gives a null node.
     *
     * @return string node
     */
    @Override
    public EvalValue evaluate() {

        // A string holding the null marker evaluates as a NullNode, so it joins the rest of the
        // expression as null.
        if (NullNode.class.equals(aNodeValue)) {
            return new EvalValue(new NullNode());
        }
        return new EvalValue(this);
    }

    /**
     * Validates the node; a null value gives a null node.
     *
     * @return string node
     */
    @Override
    public EvalValue validate() {
        if (NullNode.class.equals(aNodeValue)) {
            return new EvalValue(new NullNode());
        }
        return new EvalValue(this);
    }

    /**
     * Returns the quoted string, or "null" for a null value.
     */
    @Override
    public String toString() {
        String value;
        if (NullNode.class.equals(aNodeValue)) {
            value = new NullNode().toString();
        } else {
            // Quotes are added for display only; getString returns the text without them.
            value = "\"" + this.getString() + "\"";
        }
        return value;
    }
}
