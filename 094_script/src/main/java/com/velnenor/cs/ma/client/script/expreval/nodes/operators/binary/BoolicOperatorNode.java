package com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary;

import com.velnenor.cs.ma.client.script.expreval.nodes.operators.BinaryNode;

/**
 * Abstract base class for boolean binary operators.
 *
 * @see OperatorNode
 * @see BinaryNode
 * @see BaseNode
 */

public abstract class BoolicOperatorNode extends BinaryNode {

    /**
     * Adds no state; subclasses set their own operand rules.
     */
    public BoolicOperatorNode(String tokenName, String tokenImage) {
        super(tokenName, tokenImage);
    }
}
