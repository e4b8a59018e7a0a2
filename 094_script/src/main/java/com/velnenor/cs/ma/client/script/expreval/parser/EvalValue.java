package com.velnenor.cs.ma.client.script.expreval.parser;

import com.velnenor.cs.ma.client.script.expreval.ExprEvalException;
import com.velnenor.cs.ma.client.script.expreval.Problem;
import com.velnenor.cs.ma.client.script.expreval.ProblemTexts;
import com.velnenor.cs.ma.client.script.expreval.nodes.DataTypeNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.ArrayNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.BoolNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.HexNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.NullNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.NumberNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.StringNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.VarNode;

/**
 * The value of an evaluated (or validated) node, with conversions to the Java types.
 */
public class EvalValue {

    private final DataTypeNode aDataTypeNode;

    /**
     * @param pDataTypeNode the node holding the value
     */
    public EvalValue(final DataTypeNode pDataTypeNode) {
        aDataTypeNode = pDataTypeNode;
    }

    /**
     * @return the node holding the value
     */
    public DataTypeNode getDataTypeNode() {
        return aDataTypeNode;
    }

    /**
     * @return the class of the node holding the value, e.g. NumberNode
     */
    public Class<?> getDataTypeClass() {
        return aDataTypeNode.getClass();
    }

    /**
     * @return the data type name of the value, e.g. "Number"
     */
    public String getDataTypeName() {
        return aDataTypeNode.getNodeName();
    }

    /**
     * Gets the value as a number. A hex value of at most four bytes converts to its number.
     *
     * @return the number
     * @throws ExprEvalException if the value is not a number
     */
    public long getNumber() throws ExprEvalException {
        if (aDataTypeNode instanceof NumberNode) {
            return ((NumberNode) aDataTypeNode).getNumber();
        } else if (aDataTypeNode instanceof HexNode) {
            return ((HexNode) aDataTypeNode).getNumber();
        } else if (aDataTypeNode instanceof NullNode) {
            throw new ExprEvalException(ProblemTexts.VARIABLE_IS_NULL, Problem.CATEGORY_EXPRESSION);
        }
        throw new ExprEvalException(ProblemTexts.EXPRESSION_MUST_BE_A_NUMBER, Problem.CATEGORY_EXPRESSION);
    }

    /**
     * Gets the value as a boolean.
     *
     * @return the boolean
     * @throws ExprEvalException if the value is not a boolean
     */
    public boolean getBool() throws ExprEvalException {
        if (aDataTypeNode instanceof BoolNode) {
            return ((BoolNode) aDataTypeNode).getBool();
        } else if (aDataTypeNode instanceof NullNode) {
            throw new ExprEvalException(ProblemTexts.VARIABLE_IS_NULL, Problem.CATEGORY_EXPRESSION);
        }
        throw new ExprEvalException(ProblemTexts.EXPRESSION_MUST_BE_A_BOOLEAN, Problem.CATEGORY_EXPRESSION);
    }

    /**
     * Gets the value as a string. Numbers and booleans give their text, hex values and uint8
     * arrays their hex text (e.g. "0x0AFF"). A null value gives null, so assigning it to a string
     * variable makes that variable null.
     *
     * @return the string, or null for a null value
     * @throws ExprEvalException if the value cannot be converted to a string
     */
    public String getString() throws ExprEvalException {
        if (aDataTypeNode instanceof StringNode) {
            // a string holding the null marker evaluates to a null node
            if (((StringNode) aDataTypeNode).evaluate().getDataTypeNode() instanceof NullNode) {
                return null;
            }
            return ((StringNode) aDataTypeNode).getString();
        } else if (aDataTypeNode instanceof NumberNode || aDataTypeNode instanceof BoolNode
                || aDataTypeNode instanceof HexNode) {
            return aDataTypeNode.toString();
        } else if (aDataTypeNode instanceof ArrayNode && ((ArrayNode) aDataTypeNode).validAsHex()) {
            if (((ArrayNode) aDataTypeNode).isNullArray()) {
                return null;
            }
            return ((ArrayNode) aDataTypeNode).getHex();
        } else if (aDataTypeNode instanceof NullNode) {
            return null;
        } else if (aDataTypeNode instanceof VarNode) {
            throw new ExprEvalException(ProblemTexts.VARIABLE_NOT_FOUND + ((VarNode) aDataTypeNode).getVariableName(),
                    Problem.CATEGORY_EXPRESSION);
        }
        throw new ExprEvalException(ProblemTexts.EXPRESSION_MUST_BE_A_STRING, Problem.CATEGORY_EXPRESSION);
    }

    /**
     * Gets the elements of an array (or the bytes of a hex value) as values.
     *
     * @return the elements, or null for an unassigned array
     * @throws ExprEvalException if the value is not an array
     */
    public EvalValue[] getArray() throws ExprEvalException {
        ArrayNode vArrayNode;

        if (aDataTypeNode instanceof ArrayNode) {
            vArrayNode = (ArrayNode) aDataTypeNode;
        } else if (aDataTypeNode instanceof HexNode) {
            vArrayNode = ((HexNode) aDataTypeNode).getArrayNode();
        } else if (aDataTypeNode instanceof NullNode) {
            return null;
        } else {
            throw new ExprEvalException(ProblemTexts.EXPRESSION_MUST_BE_AN_ARRAY, Problem.CATEGORY_EXPRESSION);
        }

        if (vArrayNode.isNullArray()) {
            return null;
        }

        DataTypeNode[] vElements = vArrayNode.getValue();
        EvalValue[] vValues = new EvalValue[vElements.length];
        for (int i = 0; i < vElements.length; i++) {
            vValues[i] = new EvalValue(vElements[i]);
        }
        return vValues;
    }
}
