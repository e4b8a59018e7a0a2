package com.velnenor.cs.ma.client.script.expreval.nodes;

import com.velnenor.cs.ma.client.script.expreval.ExprEvalException;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.VarNode;

/**
 * Class for data type node handling.
 */
public abstract class DataTypeNode extends BaseNode
{

    protected Object aNodeValue;
    private final String aDataTypeName;

    /**
     * Creates a DataTypeNode with all essential information and initializes the super internals.
     * 
     * @param aTokenName is the token tag.
     * @param aImage is the expression details.
     * @param aDataTypeName is the name from which data type it is.
     */
    public DataTypeNode(final String aTokenName, final String aImage, final String aDataTypeName)
    {
        super(aTokenName, aImage);
        this.aDataTypeName = aDataTypeName;
    }

    /**
     * Gets the node data type name.
     * 
     * @return node data type name.
     */
    public final String getNodeName()
    {
        return aDataTypeName;
    }

    /**
     * Converts node to an array.
     * 
     * @return node as an array.
     */
    public DataTypeNode[] toArray()
    {
        final DataTypeNode[] lNodes = new DataTypeNode[1];
        lNodes[0] = this;
        return lNodes;
    }

    /**
     * Converts node from a VarNode to a DataTypeNode.
     * 
     * @param aNode is a node.
     * @return node converted to DataTypeNode or a VarNode.
     * @throws ExprEvalException
     */
    protected DataTypeNode replaceVariable(final DataTypeNode aNode) throws ExprEvalException
    {

        if (aNode instanceof VarNode)
        {
            // A variable with no value counts as missing, so a null lookup becomes an exception
            // rather than a null node.
            if (getVariableInterface().getVariableValue(((VarNode) aNode).getValue()) != null)
            {
                return getVariableInterface().getVariableValue(((VarNode) aNode).getValue());
            }
            else
            {
                throw new ExprEvalException("Variable not found: " + getImage(), 1);
            }
        }
        else
        {
            return aNode;
        }

    }

    /**
     * Determines if object values are equal.
     * 
     * @param aDataTypeNode is an object.
     * @return true if equal, otherwise false.
     */
    public boolean equals(final DataTypeNode aDataTypeNode)
    {

        try
        {
            final DataTypeNode lNode = replaceVariable(aDataTypeNode);

            // Nodes of different concrete classes are never equal, even when their values would
            // compare equal.
            if (!lNode.getClass().equals(this.getClass()))
            {
                return false;
            }

            if (!aNodeValue.equals(lNode.aNodeValue))
            {
                return false;
            }

        }
        catch (final ExprEvalException e)
        {
            // A variable that cannot be resolved makes the comparison false instead of propagating
            // the exception.
            return false;
        }

        return true;
    }

    /**
     * Converts a DataTypeNode to a string.
     */
    @Override
    public String toString()
    {
        // Always empty here; subclasses that need text override it.
        return "";
    }

}
