/*
 * Shared base for comparison operators; it adds nothing to BinaryNode, which fixes one left and
 * one right operand.
 */
package com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary;

import com.velnenor.cs.ma.client.script.expreval.nodes.operators.BinaryNode;

/**
 * Abstract base class for comparison operators.
 */

public abstract class CompareNode extends BinaryNode {

    public CompareNode(String tokenName, String tokenImage) {
        super(tokenName, tokenImage);
    }
}
