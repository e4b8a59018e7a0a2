/*
 * Base for expression nodes that wrap a host object rather than a plain script value. Equality
 * resolves the other operand, evaluates it and compares the two wrapped objects with their own
 * equals. Evaluate and validate behave the same way: each returns a fresh NullNode when the stored
 * value is the NullNode class object itself, and otherwise returns this node unchanged.
 */
package com.velnenor.cs.ma.client.script.expreval.nodes.dataObjects;

import com.velnenor.cs.ma.client.script.expreval.ExprEvalException;
import com.velnenor.cs.ma.client.script.expreval.nodes.DataTypeNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.NullNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.VarNode;
import com.velnenor.cs.ma.client.script.expreval.parser.EvalValue;

public abstract class ObjectNode extends DataTypeNode {

    protected ObjectNode(String genericType, String formula, String type) {
        super(genericType, formula, type);
    }

    @Override
    public boolean equals(DataTypeNode toCompare) {
        try {
            // Any ExprEvalException from resolving or evaluating the other side makes the
            // comparison return false instead of propagating.
            DataTypeNode node = replaceVariable(toCompare);
            // A variable that stays unresolved after replacement never matches.
            if (node instanceof VarNode) {
                return false;
            }
            // Compares against the other side's wrapped object. The other side must therefore be
            // an object node whose wrapped value equals this one for a match.
            DataTypeNode expected = node.evaluate().getDataTypeNode();
            if (!(expected instanceof ObjectNode) || !aNodeValue.equals(((ObjectNode) expected).aNodeValue)) {
                return false;
            }
        } catch (ExprEvalException e) {
            return false;
        }
        return true;
    }

    @Override
    public EvalValue evaluate() {
        if (NullNode.class.equals(aNodeValue)) {
            return new EvalValue(new NullNode());
        }
        return new EvalValue(this);
    }

    @Override
    public EvalValue validate() {
        if (NullNode.class.equals(aNodeValue)) {
            return new EvalValue(new NullNode());
        }
        return new EvalValue(this);
    }
}
