package com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes;

import com.velnenor.cs.ma.client.script.expreval.ExprEvalException;
import com.velnenor.cs.ma.client.script.expreval.nodes.BaseNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.DataTypeNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.OperatorNode;
import com.velnenor.cs.ma.client.script.expreval.parser.EvalValue;

/**
 * This class represents a expression node.
 */
public class ExpressionNode extends DataTypeNode {

    /**
     * The "Expr" string.
     */
    private static final String DATA_TYPE = "Expr";

    /**
     * Create instance of expression node.
     *
     * @param aMatchName name for matched variable (type)
     * @param aValue     value
     */
    public ExpressionNode(String aMatchName, String aValue) {
        super(aMatchName, aValue, DATA_TYPE);
        // An expression node always has exactly one child, its root; evaluate and validate both
        // read slot 0.
        setNbrOfChilds(1);
    }

    /**
     * Sets aChild as the expression root.
     */
    public void setExpression(BaseNode aChild) {
        setChild(aChild, 0);
    }

    /**
     * Gets the expression root.
     * @return instance of base node
     */
    public BaseNode getExpression() {
        return getChild(0);
    }

    /**
     * Returns a EvalValue of the root. Calls recursive.
     *
     * @return EvalValue of the root.
     *
     */
    @Override
    public EvalValue evaluate() throws ExprEvalException {
        // Calling this before setExpression has set slot 0 makes the call fail, because the root
        // is read without a null check.
        return getChild(0).evaluate();
    }

    /**
     * Returns a validated EvalValue of the root. Calls recursive.
     *
     * @return EvalValue of the root.
     *
     */
    @Override
    public EvalValue validate() throws ExprEvalException {
        return getChild(0).validate();
    }

    /**
     * Looks recursively if undefined var children exists.
     *
     * @return boolean. True if undefined vars exists and false if not exists.
     *
     */
    @Override
    public boolean hasUndefinedVarChildren() throws ExprEvalException {

        for (int i = 0; i < getChildren().length; i++) {
            // Operator children are searched recursively; any other child is validated, and a
            // VarNode result means the variable could not be resolved.
            if (getChild(i) instanceof OperatorNode) {
                if (getChild(i).hasUndefinedVarChildren()) {
                    return true;
                }
            } else if (getChild(i).validate().getDataTypeClass() == VarNode.class) {
                return true;
            }
        }
        return false;
    }
}
