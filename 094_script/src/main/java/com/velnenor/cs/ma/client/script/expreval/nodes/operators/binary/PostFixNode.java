package com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary;

import com.velnenor.cs.ma.client.script.expreval.nodes.operators.BinaryNode;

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
 * @see BinaryNode
 * @see BaseNode
 */

public abstract class PostFixNode extends BinaryNode {

    /**
     * Adds no state; keeps the binary one-left, one-right operand layout.
     */
    public PostFixNode(String tokenName, String tokenImage) {
        super(tokenName, tokenImage);
    }
}
