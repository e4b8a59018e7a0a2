/*
 * Evaluates a bitwise AND or OR of two operands as a long NumberNode. The constructor resets
 * validation and registers only the OP_NUM_HEX rule with NumberNode as the result. evaluate calls
 * prepareChildren to obtain both operand values, then picks the operation by token name.
 */
package com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary.arithmetic;

import com.velnenor.cs.ma.client.script.expreval.ExprEvalException;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.NumberNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary.ArithmeticNode;
import com.velnenor.cs.ma.client.script.expreval.parser.EvalValue;

/**
 *
 * <ul>
 * <li>Returns the long value left node AND | OR of right node.
 * </ul>
 *
 * @see ArithmeticNode
 * @see BinaryNode
 * @see BaseNode
 *
 */

public class BitNode extends ArithmeticNode {

    public BitNode(String tokenName, String tokenImage) {
        super(tokenName, tokenImage);

        clearValidation();
        setValidation(OP_NUM_HEX, NumberNode.class);
    }

    @Override
    public EvalValue evaluate() throws ExprEvalException {
        prepareChildren();

        long operand1 = aLeftChildEvalValue.getNumber();
        long operand2 = aRightChildEvalValues[0].getNumber();

        // Only the token name BIT_AND selects AND, and any other name gives OR. For example, 12
        // and 10 give 8 for AND and 14 for OR.
        if (getTokenName().equals("BIT_AND")) {
            return new EvalValue(new NumberNode(operand1 & operand2));
        } else {
            return new EvalValue(new NumberNode(operand1 | operand2));

        }
    }
}
