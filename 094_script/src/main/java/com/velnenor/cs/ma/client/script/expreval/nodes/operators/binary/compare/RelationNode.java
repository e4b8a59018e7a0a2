package com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary.compare;

import com.velnenor.cs.ma.client.script.expreval.ExprEvalException;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.BoolNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary.CompareNode;
import com.velnenor.cs.ma.client.script.expreval.parser.EvalValue;

/**
 * Working modes (numbers or hex values on both sides):
 * <p>
 * LESS_THAN, GREATER_THAN, LESS_THAN_EQUALS
 * <ul>
 * <li>Returns left &lt; right, left &gt; right, left &lt;= right.
 * </ul>
 * Otherwise
 * <ul>
 * <li>Returns left &gt;= right.
 * </ul>
 *
 * @see CompareNode
 */

public class RelationNode extends CompareNode {

    public RelationNode(String tokenName, String tokenImage) {
        super(tokenName, tokenImage);

        clearValidation();
        setValidation(OP_NUM_HEX, BoolNode.class);
    }

    @Override
    public EvalValue evaluate() throws ExprEvalException {
        prepareChildren();

        long leftOperand = aLeftChildEvalValue.getNumber();
        long rightOperand = aRightChildEvalValues[0].getNumber();

        if (getTokenName().equals("LESS_THAN")) {
            return new EvalValue(new BoolNode(leftOperand < rightOperand));
        } else if (getTokenName().equals("GREATER_THAN")) {
            return new EvalValue(new BoolNode(leftOperand > rightOperand));
        } else if (getTokenName().equals("LESS_THAN_EQUALS")) {
            return new EvalValue(new BoolNode(leftOperand <= rightOperand));
        } else {
            return new EvalValue(new BoolNode(leftOperand >= rightOperand));
        }
    }
}
