package com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary.compare;

import com.velnenor.cs.ma.client.script.expreval.ExprEvalException;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.BoolNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary.CompareNode;
import com.velnenor.cs.ma.client.script.expreval.parser.EvalValue;

/**
 * Working modes:
 * <p>
 * EQUALS
 * <ul>
 * <li>Returns true if the left value equals the right value.
 * </ul>
 * Otherwise
 * <ul>
 * <li>Returns true if the values differ.
 * </ul>
 * <p>
 * The values are compared by the equals method of the left value's node, so e.g. 10 equals 0x0A
 * and 5 equals "5".
 *
 * @see CompareNode
 */

public class EqualsNode extends CompareNode {

    public EqualsNode(String tokenName, String tokenImage) {
        super(tokenName, tokenImage);

        clearValidation();
        setValidation(OP_ANY, OP_ANY, BoolNode.class);
    }

    @Override
    public EvalValue evaluate() throws ExprEvalException {
        prepareChildren();

        boolean equal = aLeftChildEvalValue.getDataTypeNode().equals(aRightChildEvalValues[0].getDataTypeNode());

        if (getTokenName().equals("EQUALS")) {
            return new EvalValue(new BoolNode(equal));
        } else {
            return new EvalValue(new BoolNode(!equal));
        }
    }
}
