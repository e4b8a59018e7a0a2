package com.velnenor.cs.ma.client.script.expreval.parser;

import com.velnenor.cs.ma.client.script.expreval.ExprEvalException;
import com.velnenor.cs.ma.client.script.expreval.nodes.DataTypeNode;

/**
 * Gives the nodes of an expression tree access to the variables and the other values that the
 * script environment provides.
 */
public interface VariableInterface {

    /**
     * Sets the lookup mode.
     *
     * @param pCheckMode true while validating: a missing variable then gives null instead of an
     *            exception and the script environment is not queried
     */
    void setMode(boolean pCheckMode);

    /**
     * Gets the value of a variable.
     *
     * @param pName the variable name
     * @return the value, or null in check mode when the variable is missing
     * @throws ExprEvalException when the variable is missing outside check mode
     */
    DataTypeNode getVariableValue(String pName) throws ExprEvalException;

    /**
     * Gets a GDFS variable of the phone as a number array.
     *
     * @param pName the GDFS variable name
     * @param pConvertTrailingZeros true to strip the zero bytes the value is padded with
     * @return the value, or null in check mode when the variable is missing
     * @throws ExprEvalException when the variable is missing outside check mode
     */
    DataTypeNode getGdfsVariable(String pName, boolean pConvertTrailingZeros) throws ExprEvalException;

    /**
     * Gets the client type as a string node.
     *
     * @return the client type
     */
    DataTypeNode getClientTypeVariable();
}
