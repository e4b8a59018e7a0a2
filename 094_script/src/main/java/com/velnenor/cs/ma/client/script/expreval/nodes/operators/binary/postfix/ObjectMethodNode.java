package com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary.postfix;

import com.velnenor.cs.ma.client.script.expreval.ExprEvalException;
import com.velnenor.cs.ma.client.script.expreval.Problem;
import com.velnenor.cs.ma.client.script.expreval.ProblemTexts;
import com.velnenor.cs.ma.client.script.expreval.dataobjectinterface.FileVersionInterface;
import com.velnenor.cs.ma.client.script.expreval.dataobjectinterface.SendFileRowInterface;
import com.velnenor.cs.ma.client.script.expreval.nodes.BaseNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.DataTypeNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.DataTypeNodeList;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataObjects.FileVersionNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataObjects.SendFileRowNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.NumberNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.StringNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary.PostFixNode;
import com.velnenor.cs.ma.client.script.expreval.parser.EvalValue;

import java.util.regex.Matcher;

/**
 * Methods called on an object value. The left operand is the object, the arguments are the right
 * operands.
 * <p>
 * On a file version:
 * <ul>
 * <li>GET_SIZE, getSize(): the file size.</li>
 * <li>GET_NAME, getName(): the file name.</li>
 * <li>GET_VERSION, getVersion(): the file version.</li>
 * <li>GET_PROPERTY_AS_STRING, getPropertyAsString(property): a file property as a string.</li>
 * <li>GET_PROPERTY_AS_INT, getPropertyAsInt(property): a file property as a number.</li>
 * </ul>
 * On a send file row:
 * <ul>
 * <li>GET_FILE_LENGTH, getFileLength(): the length of the file the row sends.</li>
 * <li>GET_PRESENTATION, getPresentation() or getPresentation(key): the presentation of the file,
 * or the custom presentation selected by the key.</li>
 * </ul>
 *
 * @see PostFixNode
 */

public class ObjectMethodNode extends PostFixNode {

    /**
     * The warning given when a custom presentation is validated, recorded only once per node.
     */
    private Problem aProblem;

    public ObjectMethodNode(String tokenName, String tokenImage) {
        super(tokenName, tokenImage);

        if (getTokenName().equals("GET_PROPERTY_AS_STRING") || getTokenName().equals("GET_PROPERTY_AS_INT")) {
            setArguments(1);
        } else {
            setArguments(0);
        }
    }

    /**
     * getPresentation takes an optional key; the number of right operands follows the given list.
     * The arguments must be set before the left operand.
     */
    @Override
    public void setRightOperand(BaseNode aRightOperand) throws ExprEvalException {
        if (getTokenName().equals("GET_PRESENTATION") && aRightOperand instanceof DataTypeNodeList
                && aRightOperand.getChildren().length == 1) {
            setArguments(1);
        }
        super.setRightOperand(aRightOperand);
    }

    @Override
    public EvalValue validate() throws ExprEvalException {
        EvalValue value = super.validate();

        // A custom presentation is looked up by its key, which only the file itself can tell.
        if (getTokenName().equals("GET_PRESENTATION") && getNbrOfRightOperands() == 1 && aProblem == null) {
            aProblem = new Problem(Problem.TYPE_WARNING, Problem.CATEGORY_EXPRESSION,
                ProblemTexts.CUSTOM_PRESENTATION_NOT_VALIDATED);
            setProblem(aProblem);
        }
        return value;
    }

    @Override
    public EvalValue evaluate() throws ExprEvalException {
        prepareChildren();

        String token = getTokenName();
        DataTypeNode node = aLeftChildEvalValue.getDataTypeNode();

        if (token.equals("GET_FILE_LENGTH") || token.equals("GET_PRESENTATION")) {
            SendFileRowInterface sendFileRow = null;

            if (node instanceof SendFileRowNode) {
                try {
                    sendFileRow = ((SendFileRowNode) node).getValue();
                } catch (ClassCastException e) {
                    // an unset row holds a NullNode
                }
            } else {
                throwUnsupported();
            }
            if (sendFileRow == null) {
                throw new ExprEvalException(ProblemTexts.VARIABLE_IS_NULL, Problem.CATEGORY_EXPRESSION);
            }

            if (token.equals("GET_FILE_LENGTH")) {
                return new EvalValue(new NumberNode(sendFileRow.getFileLength()));
            } else if (getNbrOfRightOperands() == 0) {
                return new EvalValue(new StringNode(sendFileRow.getPresentation()));
            } else {
                String presentation = sendFileRow.getPresentation(aRightChildEvalValues[0].getString());

                if (presentation == null) {
                    throw new ExprEvalException(ProblemTexts.CUSTOM_PRESENTATION_NOT_VALID, Problem.CATEGORY_EXPRESSION);
                }
                return new EvalValue(new StringNode(presentation));
            }
        }

        FileVersionInterface fileVersion = null;

        if (node instanceof FileVersionNode) {
            fileVersion = ((FileVersionNode) node).getValue();
        } else {
            throwUnsupported();
        }
        if (fileVersion == null) {
            throw new ExprEvalException(ProblemTexts.VARIABLE_IS_NULL, Problem.CATEGORY_EXPRESSION);
        }

        if (token.equals("GET_SIZE")) {
            return new EvalValue(new NumberNode(fileVersion.getSize()));
        } else if (token.equals("GET_NAME")) {
            return new EvalValue(new StringNode(fileVersion.getName()));
        } else if (token.equals("GET_VERSION")) {
            return new EvalValue(new StringNode(fileVersion.getVersion()));
        } else if (token.equals("GET_PROPERTY_AS_STRING")) {
            return new EvalValue(new StringNode(fileVersion.getPropertyAsString(aRightChildEvalValues[0].getString())));
        } else {
            return new EvalValue(new NumberNode(fileVersion.getPropertyAsInt(aRightChildEvalValues[0].getString())));
        }
    }

    /**
     * Sets the number of arguments and the operand types that go with it.
     */
    private void setArguments(int nbrOfArguments) {
        setNbrOfRightOperands(nbrOfArguments);
        clearValidation();

        String token = getTokenName();

        if (token.equals("GET_SIZE")) {
            setValidation(OP_FILE_OBJECT, NumberNode.class);
        } else if (token.equals("GET_NAME") || token.equals("GET_VERSION")) {
            setValidation(OP_FILE_OBJECT, StringNode.class);
        } else if (token.equals("GET_PROPERTY_AS_STRING")) {
            setValidation(OP_FILE_OBJECT, OP_STR, StringNode.class);
        } else if (token.equals("GET_PROPERTY_AS_INT")) {
            setValidation(OP_FILE_OBJECT, OP_STR, NumberNode.class);
        } else if (token.equals("GET_FILE_LENGTH")) {
            setValidation(OP_SEND_FILE, NumberNode.class);
        } else if (nbrOfArguments == 0) {
            setValidation(OP_SEND_FILE, StringNode.class);
        } else {
            setValidation(OP_SEND_FILE, OP_STR, StringNode.class);
        }
    }

    /**
     * Reports that the left operand is not an object this method is called on.
     */
    private void throwUnsupported() throws ExprEvalException {
        String params = "(" + aLeftChildEvalValue.getDataTypeName() + ")";

        throw new ExprEvalException(ProblemTexts.OPERATOR_NOTSUPPORTED_FOR.replaceFirst("\\?", getImage())
            .replaceFirst("\\?", Matcher.quoteReplacement(params)), Problem.CATEGORY_EXPRESSION);
    }
}
