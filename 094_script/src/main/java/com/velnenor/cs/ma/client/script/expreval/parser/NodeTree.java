package com.velnenor.cs.ma.client.script.expreval.parser;

import com.velnenor.cs.ma.client.script.expreval.ExprEvalException;
import com.velnenor.cs.ma.client.script.expreval.Problem;
import com.velnenor.cs.ma.client.script.expreval.nodes.BaseNode;

/**
 * The node tree of a parsed expression. Evaluation and validation walk the tree from its root.
 */
public class NodeTree {

    private final BaseNode aRoot;

    /**
     * @param pRoot the root node, as given by {@link Parser#getResult()}
     */
    public NodeTree(final BaseNode pRoot) {
        aRoot = pRoot;
    }

    /**
     * Evaluates the expression with the current variable values.
     *
     * @return the value of the expression
     * @throws ExprEvalException when the expression cannot be evaluated
     */
    public EvalValue eval() throws ExprEvalException {
        try {
            return aRoot.evaluate();
        } catch (ArithmeticException e) {
            // a division or modulo by zero
            throw new ExprEvalException(e.getMessage(), Problem.CATEGORY_EXPRESSION);
        }
    }

    /**
     * Validates the expression without evaluating it: the value has the type that the expression
     * gives, or is a VarNode when that depends on variables not known yet.
     *
     * @return a value of the expression's type
     * @throws ExprEvalException when the operands do not fit the operators
     */
    public EvalValue validate() throws ExprEvalException {
        return aRoot.validate();
    }
}
