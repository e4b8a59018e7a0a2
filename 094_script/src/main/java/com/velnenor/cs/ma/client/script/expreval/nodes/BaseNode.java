package com.velnenor.cs.ma.client.script.expreval.nodes;

import com.velnenor.cs.ma.client.script.expreval.ExprEvalException;
import com.velnenor.cs.ma.client.script.expreval.Problem;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.VarNode;
import com.velnenor.cs.ma.client.script.expreval.parser.EvalValue;
import com.velnenor.cs.ma.client.script.expreval.parser.VariableInterface;

import java.util.Collection;

/**
 * Class for generic node handling.
 */
public abstract class BaseNode
{

    private final String aTokenName;
    private final String aImage;
    /**
     * Stays null until setNbrOfChilds or addChild runs, so callers that loop over getChildren()
     * need one of them to have been called first.
     */
    private BaseNode[] aChildren = null;
    private Collection<Problem> aProblemCollection;
    private BaseNode aParentNode;
    private VariableInterface aVariables;

    /**
     * Creates a BaseNode with all essential information.
     * 
     * @param aTokenName is the token tag.
     * @param aImage is the expression details.
     */
    public BaseNode(final String aTokenName, final String aImage)
    {
        this.aTokenName = aTokenName;
        this.aImage = aImage;
    }

    public abstract EvalValue evaluate() throws ExprEvalException;

    public abstract EvalValue validate() throws ExprEvalException;

    /**
     * Creates a new node with enviroment according to current node.
     * 
     * @param aNodeClass is node type.
     * @return new node with enviroment
     * @throws Exception
     */
    protected BaseNode createNode(final Class<?> aNodeClass) throws Exception
    {
        // The class is resolved again by name and instantiated through its no-argument
        // constructor, so only DataTypeNode subclasses with a public no-argument constructor work
        // here; any other class makes the cast or instantiation throw.
        final DataTypeNode lNode = (DataTypeNode) Class.forName(aNodeClass.getName()).newInstance();
        // The new node shares this node's problem collection and variable interface, so problems
        // it reports land in the same collection.
        lNode.setEnviroment(aProblemCollection, aVariables);
        return lNode;
    }

    /**
     * Gets the image of the node.
     * 
     * @return the expression details.
     */
    public String getImage()
    {
        return aImage;
    }

    /**
     * Gets the nodes children.
     * 
     * @return all children.
     */
    public BaseNode[] getChildren()
    {
        return aChildren;
    }

    /**
     * Gets the nodes variable interface.
     * 
     * @return the variable interface.
     */
    public VariableInterface getVariableInterface()
    {
        return aVariables;
    }

    /**
     * Gets child with given position.
     * 
     * @param aIndex is the position of the desired child.
     * @return the desired child.
     */
    protected BaseNode getChild(final int aIndex)
    {
        return aChildren[aIndex];
    }

    /**
     * Gets nodes parent.
     * 
     * @return the parent node.
     */
    protected BaseNode getParentNode()
    {
        return aParentNode;
    }

    /**
     * Gets the node Token Name.
     * 
     * @return the token name.
     */
    public String getTokenName()
    {
        return aTokenName;
    }

    /**
     * Sets the environment within the node.
     * 
     * @param aProblemCollection keeps all problems in a collection per node.
     * @param aVariables the interface to all variables.
     */
    public void setEnviroment(final Collection<Problem> aProblemCollection, final VariableInterface aVariables)
    {
        this.aProblemCollection = aProblemCollection;
        this.aVariables = aVariables;
    }

    /**
     * Sets the environment within the node according to given node.
     * 
     * @param aNode is the node from which you want environment
     */
    public void setEnviroment(final BaseNode aNode)
    {
        // Shares the same collection and variable interface references rather than copying them.
        aProblemCollection = aNode.aProblemCollection;
        aVariables = aNode.aVariables;
    }

    /**
     * Sets the amount of children this node has.
     * 
     * @param aNbrOfChilds is the amount.
     */
    protected void setNbrOfChilds(final int aNbrOfChilds)
    {
        aChildren = new BaseNode[aNbrOfChilds];
    }

    /**
     * Adds child node.
     * 
     * @param aChild is the node you want to add.
     */
    protected void addChild(final BaseNode aChild)
    {
        // Each add copies the array into one slot larger, so building n children costs O(n
        // squared) copies.
        BaseNode[] lNewChilds = null;

        if (aChildren == null)
        {
            aChildren = new BaseNode[1];
            aChildren[0] = aChild;
        }
        else
        {
            lNewChilds = new BaseNode[aChildren.length + 1];
            System.arraycopy(aChildren, 0, lNewChilds, 0, aChildren.length);
            lNewChilds[aChildren.length] = aChild;

            aChildren = lNewChilds;
        }

    }

    /**
     * Sets a specific child in the nodes children array.
     * 
     * @param aChild is the node you want to add.
     * @param aChildPosition is the children position.
     */
    protected void setChild(final BaseNode aChild, final int aChildPosition)
    {
        // The position must already exist from setNbrOfChilds; unlike addChild this never grows
        // the array, and it also makes this node the child's parent.
        aChildren[aChildPosition] = aChild;
        aChild.setParentNode(this);
    }

    /**
     * Collects a problem in problemCollection.
     * 
     * @param aProblem is the problem that has occurred.
     */
    protected void setProblem(final Problem aProblem)
    {
        // Requires setEnviroment to have run first, since the collection is only assigned there.
        aProblemCollection.add(aProblem);
    }

    /**
     * Set the parent node to this node.
     * 
     * @param aParentNode node to set as parent.
     */
    public void setParentNode(final BaseNode aParentNode)
    {
        this.aParentNode = aParentNode;
    }

    /**
     * Method to determine if the object has a child that contain an undefined leaf.
     * 
     * @return true - if there is a leaf with no value, otherwise false.
     * @throws ExprEvalException
     */
    public boolean hasUndefinedVarChildren() throws ExprEvalException
    {
        // Validates every child up to the first VarNode, so this can throw whatever a child's
        // validate throws.
        for (int lIndex = 0; lIndex < getChildren().length; lIndex++)
        {

            if (getChild(lIndex).validate().getDataTypeClass() == VarNode.class)
            {
                return true;
            }
        }
        return false;
    }

}
