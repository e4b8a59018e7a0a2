package com.velnenor.cs.ma.client.script.expreval.nodes.operators.unary;

import com.velnenor.cs.ma.client.script.expreval.ExprEvalException;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.BoolNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.operators.UnaryNode;
import com.velnenor.cs.ma.client.script.expreval.parser.EvalValue;

/**
 * <ul>
 * <li>Returns the negation of the boolean right operand.
 * </ul>
 *
 * @see UnaryNode
 */

public class NotNode extends UnaryNode {

    public NotNode(String tokenName, String tokenImage) {
        super(tokenName, tokenImage);

        clearValidation();
        setValidation(OP_BOOL, BoolNode.class);
    }

    @Override
    public EvalValue evaluate() throws ExprEvalException {
        prepareChildren();

        return new EvalValue(new BoolNode(!aRightChildEvalValues[0].getBool()));
    }
}
