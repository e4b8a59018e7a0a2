/*
 * Wraps a SendFileRowInterface value as a ScriptRowNode subtype whose data type is
 * "SendFileRowObject" and whose formula is "@SendFileRowObject". The no-argument constructor
 * stores a NullNode placeholder instead of a value.
 */
package com.velnenor.cs.ma.client.script.expreval.nodes.dataObjects;

import com.velnenor.cs.ma.client.script.expreval.dataobjectinterface.SendFileRowInterface;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.NullNode;

public class SendFileRowNode extends ScriptRowNode {

    private static final String DATA_TYPE = "SendFileRowObject";

    /**
     * Create a SendFileRow ElementNode with the given SendFileRow
     *
     * @param sendFileRow
     */
    public SendFileRowNode(SendFileRowInterface sendFileRow) {
        // Calls the three-argument ScriptRowNode constructor so that these type strings replace
        // the ScriptRow defaults.
        super("OBJECT", "@" + DATA_TYPE, DATA_TYPE);
        aNodeValue = sendFileRow;
    }

    /**
     * Create a SendFileRow ElementNode
     */
    public SendFileRowNode() {
        super("OBJECT", "@" + DATA_TYPE, DATA_TYPE);
        aNodeValue = new NullNode();
    }

    /**
     * Returns the same cast value as getObject.
     */
    public SendFileRowInterface getValue() {
        return (SendFileRowInterface)aNodeValue;
    }

    public SendFileRowInterface getObject() {
        return (SendFileRowInterface)aNodeValue;
    }

}
