/*
 * Resolves an index expression in the expression tree: the left operand supplies an array, hex or
 * variable value and the right operand the index. validate works on operand types only, predicting
 * the result type and rejecting bad operand pairs or out-of-range constant indexes. evaluate reads
 * the actual element. setLeftOperand pushes an operand down chained index nodes, so the whole
 * chain shares one array operand at its innermost node.
 */
package com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary;

import com.velnenor.cs.ma.client.script.expreval.ExprEvalException;
import com.velnenor.cs.ma.client.script.expreval.nodes.BaseNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.DataTypeNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.ArrayNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.HexNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.NumberNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.VarNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.operators.BinaryNode;
import com.velnenor.cs.ma.client.script.expreval.parser.EvalValue;

/**
 * Working modes:
 * <p>
 *
 * <ul>
 * <li>Returns a EvalValue based on the EvalValue returned from the left operand and index position.</li>
 * </ul>
 *
 * @see BinaryNode
 */

public class ArrayIndexNode extends BinaryNode {

    public ArrayIndexNode(String tokenName, String tokenImage) {
        super(tokenName, tokenImage);
    }

    @Override
    public void setLeftOperand(BaseNode aLeftChild) throws ExprEvalException {
        // Descend through nested index nodes to the innermost one, which holds the array operand.
        if (getLeftOperand() instanceof ArrayIndexNode) {
            ((ArrayIndexNode) getLeftOperand()).setLeftOperand(aLeftChild);
        } else {
            super.setLeftOperand(aLeftChild);
        }
    }

    @Override
    public EvalValue evaluate() throws ExprEvalException {
        // prepareChildren evaluates the left child into aLeftChildEvalValue; the index is then
        // read from the first right-operand value.
        prepareChildren();

        // Treats the left value's type node as an ArrayNode and narrows the long index to int
        // before evaluateIndex looks up the element.
        return ((ArrayNode) aLeftChildEvalValue.getDataTypeNode()).evaluateIndex((int) aRightChildEvalValues[0]
                .getNumber());
    }

    @Override
    public EvalValue validate() throws ExprEvalException {
        // Missing children are reported before either operand is validated or type-tested.
        checkAnyNullChildren();

        EvalValue vLeft = getLeftOperand().validate();
        EvalValue vRight = getRightOperand().validate();

        DataTypeNode dataTypeNode = null;

        // Because && binds tighter than ||, this fails when the left type is none of array, hex or
        // variable, or when the right type is neither number nor variable.
        if ( !(vLeft.getDataTypeNode() instanceof ArrayNode) && !(vLeft.getDataTypeNode() instanceof HexNode)
                && !(vLeft.getDataTypeNode() instanceof VarNode)
                || !(vRight.getDataTypeNode() instanceof NumberNode) && !(vRight.getDataTypeNode() instanceof VarNode)) {

            String params = "("
                    + getLeftOperand().validate().getDataTypeName() + "," + getRightOperand().validate()
                            .getDataTypeName() + ")";
            // The first '?' receives the operator image and the second the '(left,right)' type
            // names.
            String errMsg = "Operator '?' is not supported for operands ?"
                    .replaceFirst("\\?", getImage()).replaceFirst("\\?",
                            params);

            throw new ExprEvalException(errMsg.toString(), 1);
        }

        // Indexing a hex value predicts a number, and indexing a variable predicts a variable.
        if (vLeft.getDataTypeNode() instanceof HexNode) {
            dataTypeNode = new NumberNode();
        } else if (vLeft.getDataTypeNode() instanceof VarNode) {
            dataTypeNode = new VarNode();
        } else if (vLeft.getDataTypeNode() instanceof ArrayNode) {
            ArrayNode a = (ArrayNode) vLeft.getDataTypeNode();
            Class<?> type = a.getElementType();

            // With more than one dimension, a literal number index is bounds-checked and the
            // actual element node becomes the result type, so index 3 on a three-element array
            // fails. A variable index instead predicts an array of the same element type one
            // dimension lower, e.g. dimension 2 gives 1.
            if (a.getDimension() > 1) {
                if (vRight.getDataTypeNode() instanceof NumberNode) {
                    int index = (int) ((NumberNode) vRight.getDataTypeNode()).getNumber();

                    if (index < ((ArrayNode) vLeft.getDataTypeNode()).toArray().length && index >= 0) {
                        dataTypeNode = (((ArrayNode) vLeft.getDataTypeNode()).toArray())[index];

                    } else {
                        String errMsg = "Array index out of bounds '?' "
                                .replaceFirst("\\?", index
                                        + "");
                        throw new ExprEvalException(errMsg.toString(), 1);
                    }
                } else {
                    dataTypeNode = new ArrayNode(type, a.getDimension() - 1);
                }
            } else if (type != null) {
                try {
                    // A one-dimensional array with a known element type yields a fresh instance
                    // made through its no-argument constructor. Any reflection failure becomes an
                    // 'Unknown return type' error naming the class.
                    dataTypeNode = (DataTypeNode) Class.forName(type
                            .getName()).newInstance();
                } catch (Exception e) {
                    String errMsg = "Unknown return type '?'"
                            .replaceFirst("\\?", type.getName());

                    throw new ExprEvalException(errMsg.toString(), 1);
                }
            } else {
                // With no element type recorded, the result is predicted as a variable.
                dataTypeNode = new VarNode();
            }
        } else {
            String errMsg = "Unknown return type '?'".replaceFirst("\\?", vLeft.getDataTypeName());
            throw new ExprEvalException(errMsg.toString(), 1);
        }

        dataTypeNode.setEnviroment(this);

        return new EvalValue(dataTypeNode);
    }
}
