package com.velnenor.cs.ma.client.script.expreval.nodes;

import com.velnenor.cs.ma.client.script.expreval.ExprEvalException;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataObjects.FileVersionNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataObjects.SendFileRowNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.ArrayNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.BoolNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.HexNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.NullNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.NumberNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.StringNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.VarNode;
import com.velnenor.cs.ma.client.script.expreval.parser.EvalValue;
import com.velnenor.cs.ma.client.script.expreval.parser.OperatorPriorities;
import com.velnenor.cs.ma.client.script.expreval.parser.VariableInterface;

import java.util.Vector;

/**
 * OperatorNode defines a generic operator class tree node. Basic functionality to identify type checking and operator priorities is added.
 */
public abstract class OperatorNode extends BaseNode
{
    public static final Class<?>[] OP_NUM = new Class[] { NumberNode.class };
    public static final Class<?>[] OP_STR = new Class[] { StringNode.class };
    public static final Class<?>[] OP_BOOL = new Class[] { BoolNode.class };
    public static final Class<?>[] OP_ARRAY = new Class[] { ArrayNode.class };
    public static final Class<?>[] OP_NULL = new Class[] { NullNode.class };
    public static final Class<?>[] OP_HEX = new Class[] { HexNode.class };
    public static final Class<?>[] OP_SEND_FILE = new Class[] { SendFileRowNode.class };
    public static final Class<?>[] OP_FILE_OBJECT = new Class[] { FileVersionNode.class };

    public static final Class<?>[] OP_ALL_NUM = new Class[] { NumberNode.class };
    public static final Class<?>[] OP_ALL_STR = new Class[] { StringNode.class };
    public static final Class<?>[] OP_ALL_BOOL = new Class[] { BoolNode.class };
    public static final Class<?>[] OP_STR_BOOL = new Class[] { StringNode.class, BoolNode.class };
    public static final Class<?>[] OP_STR_NUM = new Class[] { StringNode.class, NumberNode.class };
    public static final Class<?>[] OP_NULL_STR = new Class[] { NullNode.class, StringNode.class };
    public static final Class<?>[] OP_ARRAY_HEX = new Class[] { ArrayNode.class, HexNode.class };
    public static final Class<?>[] OP_NUM_HEX = new Class[] { NumberNode.class, HexNode.class };
    public static final Class<?>[] OP_STR_HEX = new Class[] { StringNode.class, HexNode.class };
    public static final Class<?>[] OP_STR_ARRAY = new Class[] { StringNode.class, ArrayNode.class };
    public static final Class<?>[] OP_STR_BOOL_NUM = new Class[] { StringNode.class, BoolNode.class, NumberNode.class };

    public static final Class<?>[] OP_ANY = new Class[] { StringNode.class, BoolNode.class, NumberNode.class, HexNode.class, ArrayNode.class, NullNode.class };

    /**
     * Each entry is one accepted signature: a row of allowed classes per operand, then a final
     * one-element row with the return class. Entries are tried in insertion order and the first
     * match wins.
     */
    protected Vector<Class<?>[][]> aValidation = new Vector<Class<?>[][]>();
    protected int aLeftHandOperands = 0;
    protected int aRightHandOperands = 0;

    protected EvalValue aLeftChildEvalValue;
    protected EvalValue[] aRightChildEvalValues;

    protected Class<?> aLeftChildEvalValueType;
    protected Class<?>[] aRightChildEvalValueTypes;

    /**
     * Constructor expects the token name as well as the image of the token (the associated string in the parsed text).
     *
     * @param aTokenName the name of the associated token.
     * @param aImage     the string the token represents.
     */
    public OperatorNode(final String aTokenName, final String aImage)
    {
        super(aTokenName, aImage);
    }

    /**
     * Validates the node without calling evaluate(). This is used when a value is needed but not desired to be produced.
     */
    @Override
    public EvalValue validate() throws ExprEvalException
    {
        return new EvalValue(nodeValidation(getVariableInterface()));
    }

    /**
     * Gets number of left operands.
     *
     * @return left operands in integer format.
     */
    public int getNbrOfLeftOperands()
    {
        return aLeftHandOperands;
    }

    /**
     * Gets number of right operands.
     *
     * @return right operands in integer format.
     */
    public int getNbrOfRightOperands()
    {
        return aRightHandOperands;
    }

    /**
     * Set an operand.
     *
     * @param aRightOperand the operand to set.
     * @throws ExprEvalException when a problem with the expression is detected.
     */
    public void setRightOperand(final BaseNode aRightOperand) throws ExprEvalException
    {
        if (aRightOperand instanceof DataTypeNodeList)
        {
            // A list must supply exactly the declared number of right operands, e.g. an operator
            // declared with 2 rejects both (a) and (a,b,c).
            if (((DataTypeNodeList) aRightOperand).getChildren().length > getNbrOfRightOperands())
            {
                throw new ExprEvalException("To many right operands for '?'".replaceFirst("\\?", getImage()), 1);
            }
            else if (((DataTypeNodeList) aRightOperand).getChildren().length < getNbrOfRightOperands())
            {
                throw new ExprEvalException("To few right operands for '?'".replaceFirst("\\?", getImage()), 1);
            }

            for (int lIndex = 0; lIndex < aRightOperand.getChildren().length; lIndex++)
            {
                // Right operands sit after the left ones, e.g. with 1 left operand the list (a,b)
                // fills slots 1 and 2.
                setChild(aRightOperand.getChildren()[lIndex], getNbrOfLeftOperands() + lIndex);
            }
        }
        else
        {
            setChild(aRightOperand, getNbrOfLeftOperands());
        }
    }

    /**
     * Gets an operand.
     *
     * @return the operand.
     */
    public BaseNode getRightOperand()
    {
        if (getNbrOfRightOperands() > 1)
        {
            // Two or more right operands are returned as a fresh list built from the shared child
            // nodes, so changing the list's slots does not change this operator.
            final DataTypeNodeList lOperands = new DataTypeNodeList("(,,)", "(,,)");

            for (int lIndex = getNbrOfLeftOperands(); lIndex < getChildren().length; lIndex++)
            {
                lOperands.addChild(getChild(lIndex));
            }

            return lOperands;
        }
        else
        {
            // With no right operands declared this reads the slot past the left ones, which is out
            // of range when the child array has exactly that many slots.
            return getChild(aLeftHandOperands);
        }
    }

    /**
     * Set an operand.
     *
     * @param aLeftOperand the operand to set.
     * @throws ExprEvalException when a problem with the expression is detected.
     */
    public void setLeftOperand(final BaseNode aLeftOperand) throws ExprEvalException
    {
        if (aLeftOperand instanceof DataTypeNodeList)
        {
            // Only a single left operand is supported, and it always goes in slot 0.
            throw new ExprEvalException("To many left operands for '?'".replaceFirst("\\?", getImage()), 1);
        }

        setChild(aLeftOperand, 0);
    }

    /**
     * Returns if the right operands are missing.
     *
     * @return true if no right operand is initialized, or else false.
     */
    public boolean isRightOperandsUndefined()
    {
        final BaseNode lBaseNode = getRightOperand();

        if (lBaseNode instanceof DataTypeNodeList)
        {
            return ((DataTypeNodeList) lBaseNode).isNull();
        }
        else if (lBaseNode == null)
        {
            return true;
        }

        return false;
    }

    /**
     * Set the number of allowed operands.
     *
     * @param aNbrOfLeftOperands number of allowed operands.
     * @param aNbrOfRightOperands number of allowed operands.
     */
    protected void setNbrOfOperands(final int aNbrOfLeftOperands, final int aNbrOfRightOperands)
    {
        aLeftHandOperands = aNbrOfLeftOperands;
        aRightHandOperands = aNbrOfRightOperands;
        // Reallocates the child array, discarding any operands already set.
        setNbrOfChilds(aNbrOfLeftOperands + aNbrOfRightOperands);
    }

    /**
     * Set the number of allowed operands.
     *
     * @param aNbrOfRightOperands number of allowed operands.
     */
    protected void setNbrOfRightOperands(final int aNbrOfRightOperands)
    {
        setNbrOfOperands(aLeftHandOperands, aNbrOfRightOperands);
    }

    /**
     * Prepare child objects with variables.
     *
     * @throws ExprEvalException When a problem with the expression is detected.
     */
    protected void prepareChildren() throws ExprEvalException
    {
        aRightChildEvalValues = new EvalValue[aRightHandOperands];
        aRightChildEvalValueTypes = new Class<?>[aRightHandOperands];

        // Only right operands are evaluated; left operand results are not set here.
        for (int lIndex = aLeftHandOperands; lIndex < getChildren().length; lIndex++)
        {
            aRightChildEvalValues[lIndex - aLeftHandOperands] = getChild(lIndex).evaluate();
            aRightChildEvalValueTypes[lIndex - aLeftHandOperands] = aRightChildEvalValues[lIndex - aLeftHandOperands].getDataTypeClass();
        }
    }

    /**
     * Returns whether this node is completely built. Note that the method does not evaluate or validate the nodes children, it only checks that all children are
     * available.
     *
     * @return if the operator has all required operands.
     */
    public boolean completeNode()
    {
        for (int lIndex = 0; lIndex < getChildren().length; lIndex++)
        {
            if (getChild(lIndex) == null)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Clears the validation matrix.
     */
    protected void clearValidation()
    {
        aValidation.clear();
    }

    /**
     * Set operator validation matrix.
     *
     * @param aReturnClass class that this operator will return.
     */
    protected void setValidation(final Class<?> aReturnClass)
    {
        // A signature with only a return class makes nodeValidation accept whatever the children
        // are, as long as each matches the single group check below.
        final Class<?>[][] lNewValidation =
        { { aReturnClass } };
        aValidation.add(lNewValidation);
    }

    /**
     * Set operator validation matrix.
     *
     * @param aOperand1Classes allowed classes for first operand.
     * @param aReturnClass     class that this operator will return.
     */
    protected void setValidation(final Class<?>[] aOperand1Classes, final Class<?> aReturnClass)
    {
        final Class<?>[][] lNewValidation =
        { aOperand1Classes, { aReturnClass } };
        aValidation.add(lNewValidation);
    }

    /**
     * Set operator validation matrix.
     *
     * @param aOperand1Classes allowed classes for first operand.
     * @param aOperand2Classes allowed classes for second operand.
     * @param aReturnClass     class that this operator will return.
     */
    protected void setValidation(final Class<?>[] aOperand1Classes, final Class<?>[] aOperand2Classes, final Class<?> aReturnClass)
    {
        final Class<?>[][] lNewValidation =
        { aOperand1Classes, aOperand2Classes, { aReturnClass } };
        aValidation.add(lNewValidation);
    }

    /**
     * Set operator validation matrix.
     *
     * @param aValidationRows One row of classes for each operand. The last row is always the return class. (Exceptions is classes that return arrays.)
     * @param aReturnClass    class that this operator will return.
     */
    protected void setValidation(final Class<?>[][] aValidationRows, final Class<?> aReturnClass)
    {
        // Copies the operand rows and appends the return class as the last row, e.g. two rows give
        // a three-row matrix.
        final Class<?>[][] lNewValidation = new Class<?>[aValidationRows.length + 1][0];

        for (int lIndex = 0; lIndex < lNewValidation.length - 1; lIndex++)
        {
            lNewValidation[lIndex] = aValidationRows[lIndex];
        }

        final Class<?>[] lNewRow =
        { aReturnClass };
        lNewValidation[lNewValidation.length - 1] = lNewRow;

        aValidation.add(lNewValidation);
    }

    /**
     * Validates operator usage.
     *
     * @param aVariables variables interface.
     * @return a node of the type this operator returns.
     * @throws ExprEvalException is thrown if the operands are not supported.
     */
    private DataTypeNode nodeValidation(final VariableInterface aVariables) throws ExprEvalException
    {
        // Fails early on an empty slot so the checks below can call validate on every child.
        checkAnyNullChildren();
        Class<?> lReturnClass = null;

        for (int lValidationStep = 0; lValidationStep < aValidation.size(); lValidationStep++)
        {
            final Class<?>[][] lValidation = aValidation.get(lValidationStep);

            switch (lValidation.length)
            {
            case 0:
                throw new ExprEvalException("Validation is missing for operator '?'".replaceFirst("\\?", getImage()), 1);

                // Has only return class?
            case 1:
                lReturnClass = lValidation[0][0];
                break;

                // Has operand classes and return class?
            case 2:
                // Two rows means one operand group applied to every child, not just the first one.
                lReturnClass = lValidation[1][0];
                break;

                // Has matrix and return class
            default:
                lReturnClass = lValidation[lValidation.length - 1][0];
                break;

            }

            // Three or more rows check group i against child i only, so the row count must match
            // the child count or getChild throws.
            if (lValidation.length >= 3)
            {
                boolean lValidated = true;
                // if we have groups check all of them, note that each one
                // may contain multiple types.
                for (int lGroup = 0; lGroup < lValidation.length - 1; lGroup++)
                {
                    lValidated = lValidated && checkNodes(lValidation[lGroup], lGroup);
                }

                if (lValidated)
                {
                    return returnNode(lReturnClass);
                }
            }
            // we only have one group
            else
            {
                // One or two rows apply the first row to every child; for a return-class-only
                // entry that row is the return class itself.
                if (checkNodes(lValidation[0]))
                {
                    return returnNode(lReturnClass);
                }
            }
        }

        String lOperandList = "";
        for (int lOperandChild = 0; lOperandChild < getChildren().length; lOperandChild++)
        {
            lOperandList += "," + getChild(lOperandChild).validate().getDataTypeName();
        }
        // Builds e.g. "(Number,String)" by dropping the leading comma; with no children
        // substring(1) throws on the empty string.
        lOperandList = "(" + lOperandList.substring(1) + ")";

        throw new ExprEvalException("Operator '?' is not supported for operands ?".replaceFirst("\\?", getImage()).replaceFirst("\\?", lOperandList), 1);
    }

    /**
     * Checks if this node has children that return arrays.
     *
     * @param aReturnClass return class that we might want to change to Array.
     * @return Array or aReturnClass.
     */
    private Class<?> checkArrayChildren(final Class<?> aReturnClass)
    {
        if (getChild(0) instanceof ArrayNode)
        {
            if (((ArrayNode) getChild(0)).hasSubArrays())
            {
                return ArrayNode.class;
            }
            else
            {
                // A flat array makes the result take the element type instead of Array.
                return ((ArrayNode) getChild(0)).getElementType();
            }
        }
        return aReturnClass;
    }

    /**
     * Creates a node of selected class.
     *
     * @param aNodeClass Class that you want to create node as.
     * @return the created node.
     * @throws ExprEvalException when a problem with the expression is detected.
     */
    private DataTypeNode returnNode(final Class<?> aNodeClass) throws ExprEvalException
    {
        Class<?> lNodeClass = aNodeClass;

        try
        {
            checkAnyHexChildren(lNodeClass);

            if (lNodeClass.equals(ArrayNode.class))
            {
                lNodeClass = checkArrayChildren(lNodeClass);
            }

            // Any unresolved variable operand makes the whole result a VarNode, so the real type
            // is decided later when the variable is known.
            if (checkAnyVarChildren())
            {
                return (DataTypeNode) createNode(VarNode.class);
            }
            else
            {
                return (DataTypeNode) createNode(lNodeClass);
            }
        }
        catch (final ExprEvalException eee)
        {
            throw eee;
        }
        catch (final Exception e)
        {
            // Reflection failures while creating the node are reported as an unknown return type.
            throw new ExprEvalException("Unknown return type '?'".replaceFirst("\\?", lNodeClass.getName()), 1);
        }
    }

    /**
     * Checks if one or more individuals of the classes have the same instance type as their child.
     *
     * @param aClassSet a set of classes which children will be compared.
     * @param aChild    the child to compare with the class set.
     * @return true or false depending on the sets validity.
     * @throws ExprEvalException when a problem with the expression is detected.
     */
    private boolean checkNodes(final Class<?>[] aClassSet, final int aChild) throws ExprEvalException
    {
        boolean lValidated = false;

        for (int lType = 0; lType < aClassSet.length; lType++)
        {
            if (getChild(aChild).validate().getDataTypeClass().equals(aClassSet[lType]))
            {
                lValidated = true;
                break;
            }
        }

        // A VarNode child is accepted by every class set, since its type is not known yet.
        if (getChild(aChild).validate().getDataTypeClass().equals(VarNode.class))
        {
            lValidated = true;
        }

        return lValidated;
    }

    /**
     * Checks if all individuals of the classes have the same instance type as their child.
     *
     * @param aClassSet a set of classes which children will be compared.
     * @return true or false depending on the sets validity.
     * @throws ExprEvalException when a problem with the expression is detected.
     */
    private boolean checkNodes(final Class<?>[] aClassSet) throws ExprEvalException
    {
        boolean lValidations = true;

        for (int lNode = 0; lNode < getChildren().length; lNode++)
        {
            lValidations = lValidations && checkNodes(aClassSet, lNode);
        }

        return lValidations;
    }

    /**
     * Determines if any children are null.
     *
     * @return always false.
     * @throws ExprEvalException when a child is missing.
     */
    public boolean checkAnyNullChildren() throws ExprEvalException
    {
        for (int lNode = 0; lNode < getChildren().length; lNode++)
        {
            if (getChild(lNode) == null)
            {
                throw new ExprEvalException("Operand is missing for operator '?'".replaceFirst("\\?", getImage()), 1);
            }
        }

        return false;
    }

    /**
     * Converts Hex children to Number when this node returns a Number node.
     *
     * @param aClass the class which this hole node needs to be of.
     * @throws ExprEvalException when a problem with the expression is detected.
     */
    private void checkAnyHexChildren(final Class<?> aClass) throws ExprEvalException
    {
        final Class<?> lNumberClass = NumberNode.class;

        if (aClass.equals(lNumberClass))
        {
            for (int lNode = 0; lNode < getChildren().length; lNode++)
            {
                if (getChild(lNode).validate().getDataTypeClass() == HexNode.class)
                {
                    // Converting to a number is called only for its side effect; it throws if the
                    // hex value cannot become a number, before a Number result is built.
                    getChild(lNode).validate().getNumber();
                }
            }
        }
    }

    /**
     * Determines if any Child is a VarNode.
     *
     * @return true if any child is a VarNode, otherwise false.
     * @throws ExprEvalException when a problem with the expression is detected.
     */
    public boolean checkAnyVarChildren() throws ExprEvalException
    {
        for (int lChild = 0; lChild < getChildren().length; lChild++)
        {
            if (getChild(lChild).validate().getDataTypeClass() == VarNode.class)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks if the current node has higher evaluation priority than another node.
     *
     * @param aNode operator node to compare against.
     * @return true if current has higher priority, otherwise false.
     */
    public boolean hasHigherEvaluationPriority(final BaseNode aNode)
    {
        // Lower numbers mean higher priority; a token missing from the table gets
        // Integer.MAX_VALUE and so ranks below all listed operators.
        if (findPrio(getTokenName()) < findPrio(aNode.getTokenName()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Determines operator priority.
     *
     * @param aTokenName name of the operator token.
     * @return a priority.
     */
    private int findPrio(final String aTokenName)
    {

        for (int lOperator1 = 0; lOperator1 < OperatorPriorities.PRIORITIES.length; lOperator1++)
        {
            for (int lOperator2 = 0; lOperator2 < OperatorPriorities.PRIORITIES[lOperator1].length; lOperator2++)
            {

                if (OperatorPriorities.PRIORITIES[lOperator1][lOperator2].equals(aTokenName))
                {
                    // Priority is the row index plus one, so row 0 of the table gives 1, the
                    // highest.
                    return lOperator1 + 1;
                }

            }
        }

        return Integer.MAX_VALUE;
    }

}
