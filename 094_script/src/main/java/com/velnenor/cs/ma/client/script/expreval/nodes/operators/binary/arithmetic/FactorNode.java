package com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary.arithmetic;

import com.velnenor.cs.ma.client.script.expreval.ExprEvalException;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.NumberNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary.ArithmeticNode;
import com.velnenor.cs.ma.client.script.expreval.parser.EvalValue;

/**
 *
 * Working modes:
 * <p>
 * MULT
 * <ul>
 * <li>Returns left node long value multiplied by right node.
 * </ul>
 * DIV
 * <ul>
 * <li>Returns left node long value divided by right node.
 * </ul>
 * Otherwise
 * <ul>
 * <li>Returns left node long value modulo right node.
 * </ul>
 * <p>
 *
 * @see ArithmeticNode
 * @see BinaryNode
 * @see BaseNode
 */

public class FactorNode extends ArithmeticNode {

    public FactorNode(String tokenName, String tokenImage) {
        super(tokenName, tokenImage);

        clearValidation();
        setValidation(OP_NUM_HEX, NumberNode.class);
    }

    @Override
    public EvalValue evaluate() throws ExprEvalException {
        prepareChildren();

        long leftOperand = aLeftChildEvalValue.getNumber();
        long rightOperand = aRightChildEvalValues[0].getNumber();

        // Any token name other than MULT or DIV falls to modulo. The product wraps on long
        // overflow.
        if (getTokenName().equals("MULT")) {
            return new EvalValue(new NumberNode(leftOperand * rightOperand));
        } else if (getTokenName().equals("DIV")) {
            // Integer division truncates toward zero, so -7 / 2 gives -3. A zero divisor throws
            // ArithmeticException rather than ExprEvalException.
            return new EvalValue(new NumberNode(leftOperand / rightOperand));
        } else {
            // The result takes the sign of the left operand, so -7 % 2 gives -1. A zero divisor
            // throws ArithmeticException.
            return new EvalValue(new NumberNode(leftOperand % rightOperand));
        }
    }
}
