package com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary.arithmetic;

import com.velnenor.cs.ma.client.script.expreval.ExprEvalException;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.HexNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.NumberNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.StringNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary.ArithmeticNode;
import com.velnenor.cs.ma.client.script.expreval.parser.EvalValue;

/**
 * This node performs number + number, or pure string concatenation if at least 1 of the 2 operands is not a number
 * or hex value.
 * <p>
 *
 * <ul>
 * <li>Returns the long value left node addition of right node, or the concatenated string.
 * </ul>
 * <p>
 *
 * @see ArithmeticNode
 * @see OperatorNode
 * @see BinaryNode
 * @see BaseNode
 *
 */

public class AddNode extends ArithmeticNode {

    public AddNode(String tokenName, String tokenImage) {
        super(tokenName, tokenImage);

        clearValidation();
        // Number or hex on both sides gives a number; every other allowed pairing gives a string,
        // so a string on either side turns addition into concatenation.
        setValidation(OP_NUM_HEX, NumberNode.class);
        setValidation(OP_STR_NUM, StringNode.class);
        setValidation(OP_STR_HEX, StringNode.class);
        setValidation(OP_STR, OP_ARRAY, StringNode.class);
        setValidation(OP_BOOL, OP_STR, StringNode.class);
        setValidation(OP_STR, OP_BOOL, StringNode.class);
        setValidation(OP_ARRAY, OP_STR, StringNode.class);
    }

    @Override
    public EvalValue evaluate() throws ExprEvalException {
        prepareChildren();

        // Numeric addition happens only when both sides are number or hex; any other mix falls
        // through to string concatenation, for example 1 + "a" gives "1a".
        if (aLeftChildEvalValueType.equals(NumberNode.class)
                || aLeftChildEvalValueType.equals(HexNode.class))

        {

            if (aRightChildEvalValueTypes[0].equals(NumberNode.class)
                    || aRightChildEvalValueTypes[0].equals(HexNode.class))

            {
                long leftOperand = aLeftChildEvalValue.getNumber();
                long rightOperand = aRightChildEvalValues[0].getNumber();

                // Long addition wraps silently on overflow.
                return new EvalValue(new NumberNode(leftOperand + rightOperand));
            }
        }
        String leftOperand = aLeftChildEvalValue.getString();
        String rightOperand = aRightChildEvalValues[0].getString();

        return new EvalValue(new StringNode(leftOperand + rightOperand));

    }
}
