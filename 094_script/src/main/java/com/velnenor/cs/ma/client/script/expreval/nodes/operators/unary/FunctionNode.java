package com.velnenor.cs.ma.client.script.expreval.nodes.operators.unary;

import com.velnenor.cs.ma.client.script.expreval.ExprEvalException;
import com.velnenor.cs.ma.client.script.expreval.Problem;
import com.velnenor.cs.ma.client.script.expreval.ProblemTexts;
import com.velnenor.cs.ma.client.script.expreval.nodes.BaseNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.DataTypeNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.DataTypeNodeList;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.ArrayNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.NumberNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.StringNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.operators.UnaryNode;
import com.velnenor.cs.ma.client.script.expreval.parser.EvalValue;

/**
 * Functions that read values from the script environment; the arguments are the right operands.
 * <p>
 * GET_GDFS, getGDFS(name) or getGDFS(name, stripZeros)
 * <ul>
 * <li>Returns the GDFS variable of the phone as a uint8 array, optionally without the zero bytes
 * it is padded with.
 * </ul>
 * Otherwise, GetClientTypeNode()
 * <ul>
 * <li>Returns the client type as a string.
 * </ul>
 *
 * @see UnaryNode
 */

public class FunctionNode extends UnaryNode {

    public FunctionNode(String tokenName, String tokenImage) {
        super(tokenName, tokenImage);

        if (getTokenName().equals("GET_GDFS")) {
            setArguments(1);
        } else {
            setArguments(0);
        }
    }

    /**
     * getGDFS takes one or two arguments; the number of right operands follows the given list.
     */
    @Override
    public void setRightOperand(BaseNode aRightOperand) throws ExprEvalException {
        if (getTokenName().equals("GET_GDFS") && aRightOperand instanceof DataTypeNodeList
                && aRightOperand.getChildren().length == 2) {
            setArguments(2);
        }
        super.setRightOperand(aRightOperand);
    }

    @Override
    public EvalValue validate() throws ExprEvalException {
        EvalValue value = super.validate();

        // The GDFS value is only known at run time; an unassigned uint8 array stands for it.
        if (value.getDataTypeClass() == ArrayNode.class) {
            ArrayNode arrayNode = new ArrayNode(NumberNode.class, 1);
            arrayNode.setEnviroment(this);
            value = new EvalValue(arrayNode);
        }
        return value;
    }

    @Override
    public EvalValue evaluate() throws ExprEvalException {
        prepareChildren();

        getVariableInterface().setMode(false);

        if (getTokenName().equals("GET_GDFS")) {
            String name = aRightChildEvalValues[0].getString();
            boolean stripZeros = getNbrOfRightOperands() == 2 && aRightChildEvalValues[1].getBool();

            DataTypeNode value = getVariableInterface().getGdfsVariable(name, stripZeros);
            if (value == null) {
                throw new ExprEvalException(ProblemTexts.GDFS_VARIABLE_NOT_FOUND + name, Problem.CATEGORY_EXPRESSION);
            }
            return new EvalValue(value);
        } else {
            return new EvalValue(getVariableInterface().getClientTypeVariable());
        }
    }

    /**
     * Sets the number of arguments and the operand types that go with it.
     */
    private void setArguments(int nbrOfArguments) {
        setNbrOfRightOperands(nbrOfArguments);
        clearValidation();

        if (getTokenName().equals("GET_GDFS")) {
            if (nbrOfArguments == 1) {
                setValidation(OP_STR, ArrayNode.class);
            } else {
                setValidation(OP_STR, OP_BOOL, ArrayNode.class);
            }
        } else {
            // no operands: only the return class
            setValidation(StringNode.class);
        }
    }
}
