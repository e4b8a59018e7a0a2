package com.velnenor.cs.ma.client.script.expreval.nodes.operators;

import com.velnenor.cs.ma.client.script.expreval.ExprEvalException;
import com.velnenor.cs.ma.client.script.expreval.nodes.BaseNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.OperatorNode;

/**
 *
 * Instances of any implementing classes are constructed during parsing. The tree is a binary tree, where an instance
 * can be constructed as:
 * <ul>
 * <li>A leaf instance, representing a literal and containing no operand children.</li>
 * <li>A leaf instance, containing exactly 1 left operand and no right operand.</li>
 * <li>A leaf instance, containing 1 left operand and 1 right operand.</li>
 * <li>A root and leaf instance respectively, always having 1 parent, which automatically registers itself to the parent
 * by the construction of the instance.</li>
 * </ul>
 *
 * @see OperatorNode
 * @see BaseNode
 */

public abstract class BinaryNode extends OperatorNode {

    public BinaryNode(String tokenName, String tokenImage) {
        super(tokenName, tokenImage);
        // One left operand and one right operand; prepareChildren reads child 0 as the left side,
        // and subclasses read the right side from aRightChildEvalValues[0].
        setNbrOfOperands(1, 1);
    }

    /**
     * Make sure valid backing data structures are prepared before evaluation. Invoke precondition methods after calling
     * this method.
     *
     * @throws ExprEvalException If a child evaluation return type fails.
     */
    @Override
    protected void prepareChildren() throws ExprEvalException {
        // The superclass runs first; subclasses read aRightChildEvalValues[0] after this call
        // returns, alongside the left value set here.
        super.prepareChildren();

        // The left child is evaluated on every call, so the left value is never cached between
        // evaluations.
        aLeftChildEvalValue = getChild(0).evaluate();
        aLeftChildEvalValueType = aLeftChildEvalValue.getDataTypeClass();
    }

    public BaseNode getLeftOperand() {
        return getChild(0);
    }
}
