package com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes;

import com.velnenor.cs.ma.client.script.expreval.ExprEvalException;
import com.velnenor.cs.ma.client.script.expreval.Problem;
import com.velnenor.cs.ma.client.script.expreval.nodes.DataTypeNode;
import com.velnenor.cs.ma.client.script.expreval.parser.EvalValue;

/**
 * This class represents a variable node.
 */
public class VarNode extends DataTypeNode {

    /**
     * The "Var" string.
     */
    private static final String DATA_TYPE = "Var";

    /**
     * Holds a problem.
     */
    private Problem aProblem;

    /**
     * Create instance of var node.
     *
     * @param aMatchName name for matched variable (type)
     * @param aValue     variable name
     */
    public VarNode(String aMatchName, String aValue) {
        super(aMatchName, aValue, DATA_TYPE);
        aNodeValue = aValue;
    }

    /**
     * Create instance of var node.
     *
     * @param aValue variable name
     */
    public VarNode(String aValue) {
        super("VAR", aValue, DATA_TYPE);
        aNodeValue = aValue;
    }

    /**
     * Create instance of var node with default empty value "".
     */
    public VarNode() {
        super("VAR", "", DATA_TYPE);
        aNodeValue = "";
    }

    /**
     * Get value of node.
     *
     * @return aNodeValue cast as string.
     */
    public String getValue() {
        return (String) aNodeValue;
    }

    /**
     * Returns the variable name.
     *
     * @return the variable name
     */
    public String getVariableName() {
        return getValue();
    }

    /**
     * Get the EvalValue of this variable from variable interface.
     * Sets mode in variable interface to (true) to check if defined variable exists.
     * <p/>
     */
    @Override
    public EvalValue validate() throws ExprEvalException {

        // Check if a var is defined in global or session
        // if not find it then let validate check it
        getVariableInterface().setMode(true);

        // setMode(true) above makes this lookup search only global and session variables.
        DataTypeNode dtNode = getVariableInterface().getVariableValue(getValue());
        if (dtNode == null) {
            // The problem is created and recorded only once per node, even if validate is called
            // repeatedly.
            if (aProblem == null) {
                aProblem = new Problem(1, 1, "Variable not found (must be global or session): " + getValue());
                setProblem(aProblem);
            }
            // Returning this VarNode is how callers such as ExpressionNode detect an undefined
            // variable.
            return new EvalValue(this);
        } else {
            return new EvalValue(dtNode);
        }
    }

    /**
     * Evaluates the value of this variable from variable interface.
     * <p/>
     */
    @Override
    public EvalValue evaluate() throws ExprEvalException {
        // set mode in variable interface to (false) to check if anonymous variable exist
        getVariableInterface().setMode(false);
        // Here setMode(false) allows anonymous variables; an unknown name makes getVariableValue
        // throw an ExprEvalException rather than return null.
        return new EvalValue(getVariableInterface().getVariableValue(getValue()).evaluate().getDataTypeNode());
    }

    /**
     * Compares the value of this variable with aNode.
     *
     * @return result of comparing the variable value with aNode
     */
    @Override
    public boolean equals(DataTypeNode aNode) {

        boolean retValue = false;
        try {
            DataTypeNode node;
            node = replaceVariable(aNode);
            // The comparison is handed to the variable's value, so its type decides which equality
            // rules apply.
            retValue = getVariableInterface().getVariableValue(getValue()).equals(node);
            // catch methods from replaceVariable and getVariableInterface()
        } catch (ExprEvalException e) {
            retValue = false;
        }

        return retValue;
    }

    /**
     * Implementation of toString.
     *
     * @return the name of variable
     */
    @Override
    public String toString() {
        return getVariableName();
    }
}
