package com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary.boolic;

import com.velnenor.cs.ma.client.script.expreval.ExprEvalException;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.BoolNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary.BoolicOperatorNode;
import com.velnenor.cs.ma.client.script.expreval.parser.EvalValue;

/**
 * Working modes (booleans on both sides):
 * <p>
 * AND
 * <ul>
 * <li>Returns true if both values are true.
 * </ul>
 * Otherwise
 * <ul>
 * <li>Returns true if any value is true.
 * </ul>
 * <p>
 * The right operand is evaluated only when the left one does not decide the result, so e.g. an
 * array index on the right may rely on a bounds check on the left.
 *
 * @see BoolicOperatorNode
 */

public class LogicNode extends BoolicOperatorNode {

    public LogicNode(String tokenName, String tokenImage) {
        super(tokenName, tokenImage);

        clearValidation();
        setValidation(OP_BOOL, BoolNode.class);
    }

    @Override
    public EvalValue evaluate() throws ExprEvalException {
        boolean leftOperand = getLeftOperand().evaluate().getBool();
        boolean isAnd = getTokenName().equals("AND");

        if (isAnd != leftOperand) {
            // false AND x, true OR x
            return new EvalValue(new BoolNode(leftOperand));
        }

        return new EvalValue(new BoolNode(getRightOperand().evaluate().getBool()));
    }
}
