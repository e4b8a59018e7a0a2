package com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary.postfix;

import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.charset.StandardCharset;
import com.velnenor.cs.ma.client.script.expreval.ExprEvalException;
import com.velnenor.cs.ma.client.script.expreval.Problem;
import com.velnenor.cs.ma.client.script.expreval.ProblemTexts;
import com.velnenor.cs.ma.client.script.expreval.nodes.BaseNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.DataTypeNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.DataTypeNodeList;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.ArrayNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.BoolNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.HexNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.NumberNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.StringNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary.PostFixNode;
import com.velnenor.cs.ma.client.script.expreval.parser.EvalValue;

import java.nio.charset.Charset;
import java.util.regex.Matcher;

/**
 * Methods called on a string (or array) value, e.g. name.subString(0, 3). The left operand is the
 * value, the arguments are the right operands.
 * <p>
 * <ul>
 * <li>LENGTH, length(): the number of characters of a string, or elements of an array.</li>
 * <li>INDEX_OF, indexOf(text): the first position of text in the string, or -1.</li>
 * <li>CONTAINS, contains(text): true if the string contains text.</li>
 * <li>EQUALS_IGNORE_CASE, equalsIgnoreCase(text): true if the strings are equal ignoring case.</li>
 * <li>SUB_STRING, subString(begin) or subString(begin, end): the characters from begin up to
 * (not including) end.</li>
 * <li>GET_BYTES, getBytes() or getBytes(charset): the string encoded as a uint8 array,
 * ISO-8859-1 unless a charset is given.</li>
 * <li>GET_STRING, getString() or getString(charset): a uint8 array (or hex value) decoded to a
 * string, ISO-8859-1 unless a charset is given.</li>
 * </ul>
 *
 * @see PostFixNode
 */

public class StringMethodNode extends PostFixNode {

    private static final Class<?>[] OP_STR_ARRAY_HEX = new Class[] { StringNode.class, ArrayNode.class, HexNode.class };

    public StringMethodNode(String tokenName, String tokenImage) {
        super(tokenName, tokenImage);

        if (getTokenName().equals("LENGTH") || getTokenName().equals("GET_BYTES")
                || getTokenName().equals("GET_STRING")) {
            setArguments(0);
        } else {
            setArguments(1);
        }
    }

    /**
     * subString, getBytes and getString take an optional last argument; the number of right
     * operands follows the given list. The arguments must be set before the left operand.
     */
    @Override
    public void setRightOperand(BaseNode aRightOperand) throws ExprEvalException {
        if (aRightOperand instanceof DataTypeNodeList) {
            int nbrOfArguments = aRightOperand.getChildren().length;

            if (getTokenName().equals("SUB_STRING") && nbrOfArguments == 2
                    || (getTokenName().equals("GET_BYTES") || getTokenName().equals("GET_STRING"))
                    && nbrOfArguments == 1) {
                setArguments(nbrOfArguments);
            }
        }
        super.setRightOperand(aRightOperand);
    }

    @Override
    public EvalValue validate() throws ExprEvalException {
        EvalValue value = super.validate();

        // The bytes are only known at run time; an unassigned uint8 array stands for them.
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

        String token = getTokenName();

        if (token.equals("LENGTH")) {
            DataTypeNode node = aLeftChildEvalValue.getDataTypeNode();

            if (node instanceof ArrayNode) {
                return new EvalValue(new NumberNode(((ArrayNode) node).getLength()));
            } else if (node instanceof HexNode) {
                return new EvalValue(new NumberNode(((HexNode) node).getArrayNode().getLength()));
            }
            return new EvalValue(new NumberNode(getLeftString().length()));

        } else if (token.equals("INDEX_OF")) {
            return new EvalValue(new NumberNode(getLeftString().indexOf(getArgumentString(0))));

        } else if (token.equals("CONTAINS")) {
            return new EvalValue(new BoolNode(getLeftString().contains(getArgumentString(0))));

        } else if (token.equals("EQUALS_IGNORE_CASE")) {
            return new EvalValue(new BoolNode(getLeftString().equalsIgnoreCase(getArgumentString(0))));

        } else if (token.equals("SUB_STRING")) {
            String string = getLeftString();
            long begin = aRightChildEvalValues[0].getNumber();
            long end = string.length();

            if (getNbrOfRightOperands() == 2) {
                end = aRightChildEvalValues[1].getNumber();
            }

            if (begin < 0 || begin > string.length()) {
                throw new ExprEvalException(ProblemTexts.ARRAY_INDEX_OUT_OF_BOUNDS.replaceFirst("\\?", Long.toString(begin)),
                    Problem.CATEGORY_EXPRESSION);
            }
            if (end < begin || end > string.length()) {
                throw new ExprEvalException(ProblemTexts.ARRAY_INDEX_OUT_OF_BOUNDS.replaceFirst("\\?", Long.toString(end)),
                    Problem.CATEGORY_EXPRESSION);
            }
            return new EvalValue(new StringNode(string.substring((int) begin, (int) end)));

        } else if (token.equals("GET_BYTES")) {
            byte[] bytes = getLeftString().getBytes(getCharset());

            return new EvalValue(new ArrayNode(ByteUtils.signedByteToUnsignedByte(bytes)));

        } else {
            DataTypeNode node = aLeftChildEvalValue.getDataTypeNode();
            ArrayNode arrayNode = null;

            if (node instanceof HexNode) {
                arrayNode = ((HexNode) node).getArrayNode();
            } else if (node instanceof ArrayNode) {
                arrayNode = (ArrayNode) node;
            }

            if (arrayNode == null || !arrayNode.validAsHex()) {
                throw new ExprEvalException(ProblemTexts.EXPRESSION_MUST_BE_A_HEX, Problem.CATEGORY_EXPRESSION);
            }
            if (arrayNode.isNullArray()) {
                throw new ExprEvalException(ProblemTexts.VARIABLE_IS_NULL, Problem.CATEGORY_EXPRESSION);
            }

            byte[] bytes = ByteUtils.unsignedByteToSignedByte(arrayNode.getBytes());
            return new EvalValue(new StringNode(new String(bytes, getCharset())));
        }
    }

    /**
     * Sets the number of arguments and the operand types that go with it.
     */
    private void setArguments(int nbrOfArguments) {
        setNbrOfRightOperands(nbrOfArguments);
        clearValidation();

        String token = getTokenName();

        if (token.equals("LENGTH")) {
            setValidation(OP_STR_ARRAY_HEX, NumberNode.class);
        } else if (token.equals("INDEX_OF")) {
            setValidation(OP_STR, NumberNode.class);
        } else if (token.equals("CONTAINS") || token.equals("EQUALS_IGNORE_CASE")) {
            setValidation(OP_STR, BoolNode.class);
        } else if (token.equals("SUB_STRING")) {
            if (nbrOfArguments == 1) {
                setValidation(OP_STR, OP_NUM_HEX, StringNode.class);
            } else {
                setValidation(new Class<?>[][] { OP_STR, OP_NUM_HEX, OP_NUM_HEX }, StringNode.class);
            }
        } else if (token.equals("GET_BYTES")) {
            // one row applies to every operand: the string and the charset
            setValidation(OP_STR, ArrayNode.class);
        } else {
            if (nbrOfArguments == 0) {
                setValidation(OP_ARRAY_HEX, StringNode.class);
            } else {
                setValidation(OP_ARRAY_HEX, OP_STR, StringNode.class);
            }
        }
    }

    /**
     * Gets the left operand as a string.
     */
    private String getLeftString() throws ExprEvalException {
        String string = aLeftChildEvalValue.getString();

        if (string == null) {
            throw new ExprEvalException(ProblemTexts.VARIABLE_IS_NULL, Problem.CATEGORY_EXPRESSION);
        }
        return string;
    }

    /**
     * Gets an argument as a string.
     */
    private String getArgumentString(int index) throws ExprEvalException {
        String string = aRightChildEvalValues[index].getString();

        if (string == null) {
            throw new ExprEvalException(ProblemTexts.VARIABLE_IS_NULL, Problem.CATEGORY_EXPRESSION);
        }
        return string;
    }

    /**
     * Gets the charset given as the last argument, ISO-8859-1 when there is none.
     */
    private Charset getCharset() throws ExprEvalException {
        if (getNbrOfRightOperands() == 0) {
            return StandardCharset.ISO_8859_1_CHARSET;
        }

        String name = getArgumentString(getNbrOfRightOperands() - 1);
        try {
            return Charset.forName(name);
        } catch (IllegalArgumentException e) {
            throw new ExprEvalException(ProblemTexts.UNSUPPORTED_CHARACTER_SET.replaceFirst("\\?",
                Matcher.quoteReplacement(name)), Problem.CATEGORY_EXPRESSION);
        }
    }
}
