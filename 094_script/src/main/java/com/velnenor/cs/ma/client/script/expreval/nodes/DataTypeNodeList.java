package com.velnenor.cs.ma.client.script.expreval.nodes;

import com.velnenor.cs.ma.client.script.expreval.parser.EvalValue;

/**
 * Holds common functionality for all lists. It is inherited by lists
 */
public class DataTypeNodeList extends DataTypeNode
{

    private static final String DATA_TYPE = "List";

    public DataTypeNodeList(final String aTokenName, final String aImage)
    {
        super(aTokenName, aImage, DATA_TYPE);
    }

    public void addOperand(final BaseNode aOperand)
    {
        addChild(aOperand);
    }

    public BaseNode getOperand(final int aIndex)
    {
        return getChild(aIndex);
    }

    @Override
    public EvalValue evaluate()
    {
        return null;
    }

    @Override
    public EvalValue validate()
    {
        return null;
    }

    /**
     * Determines if the object value has any value at all.
     * 
     * @return false if any value was found in object, otherwise true.
     */
    public boolean isNull()
    {
        // True when every slot is empty, which is how an operator with preallocated but unfilled
        // right operands reports them as missing.
        for (int i = 0; i < getChildren().length; i++)
        {
            if (getOperand(i) != null)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Converts object to an array.
     */
    @Override
    public DataTypeNode[] toArray()
    {
        // Each child is cast to DataTypeNode, so a list holding an operator node makes this throw
        // ClassCastException.
        final DataTypeNode[] lArray = new DataTypeNode[getChildren().length];
        for (int i = 0; i < getChildren().length; i++)
        {
            lArray[i] = (DataTypeNode) getChildren()[i];
        }
        return lArray;
    }
}
