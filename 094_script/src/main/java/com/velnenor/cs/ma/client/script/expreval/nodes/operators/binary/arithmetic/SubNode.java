/*
 * Evaluates left minus right as a long NumberNode. The constructor resets validation and registers
 * only the OP_NUM_HEX rule with NumberNode as the result. evaluate relies on prepareChildren to
 * fill both operand values first.
 */
package com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary.arithmetic;

import com.velnenor.cs.ma.client.script.expreval.ExprEvalException;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.NumberNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary.ArithmeticNode;
import com.velnenor.cs.ma.client.script.expreval.parser.EvalValue;

/**
 *
 * <ul>
 * <li>Returns the left node value minus the right node value.
 * </ul>
 *
 * @see ArithmeticNode
 * @see BinaryNode
 * @see BaseNode
 *
 */

public class SubNode extends ArithmeticNode {

    public SubNode(String tokenName, String tokenImage) {
        super(tokenName, tokenImage);

        clearValidation();
        setValidation(OP_NUM_HEX, NumberNode.class);
    }

    @Override
    public EvalValue evaluate() throws ExprEvalException {
        prepareChildren();

        long leftOperand = aLeftChildEvalValue.getNumber();
        long rightOperand = aRightChildEvalValues[0].getNumber();

        // Long subtraction wraps instead of failing, e.g. Long.MIN_VALUE minus 1 gives
        // Long.MAX_VALUE.
        return new EvalValue(new NumberNode(leftOperand - rightOperand));
    }
}
