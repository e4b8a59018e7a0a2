package com.velnenor.cs.ma.client.script.expreval.parser;

import com.velnenor.cs.ma.client.script.expreval.ExprEvalException;
import com.velnenor.cs.ma.client.script.expreval.Problem;
import com.velnenor.cs.ma.client.script.expreval.ProblemTexts;
import com.velnenor.cs.ma.client.script.expreval.nodes.BaseNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.DataTypeNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.DataTypeNodeList;
import com.velnenor.cs.ma.client.script.expreval.nodes.OperatorNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.ArrayNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.BoolNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.ExpressionNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.HexNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.NullNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.NumberNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.StringNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.VarNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary.ArrayIndexNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary.arithmetic.AddNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary.arithmetic.BitNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary.arithmetic.FactorNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary.arithmetic.SubNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary.boolic.LogicNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary.compare.EqualsNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary.compare.RelationNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary.postfix.ObjectMethodNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.operators.binary.postfix.StringMethodNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.operators.unary.FunctionNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.operators.unary.NotNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Stack;
import java.util.regex.Matcher;

/**
 * Parses an expression into a node tree.
 * <p>
 * Operands are literals (numbers such as 12 or -1, hex values such as 0x0AFF, strings such as
 * "a\"b", true, false, null, arrays such as {1,2,3}), variables, parenthesized expressions and the
 * functions getGDFS(name[, stripZeros]) and GetClientTypeNode(). An operand may be followed by
 * array indexes, e.g. a[1][2], and method calls, e.g. name.subString(0, 3). Operands are joined
 * by the infix operators + - * / % &amp; | equals notequals lessthan greaterthan lessthanequals
 * greaterthanequals AND OR, and may be preceded by NOT. The tree is built from the priorities in
 * {@link OperatorPriorities}.
 * <p>
 * Every node gets the problem collection and the variable interface as its environment.
 */
public class Parser {

    /** Token names of the infix operators, by their text in the expression. */
    private static final HashMap<String, String> INFIX_OPERATORS = new HashMap<String, String>();

    /** Token names of the prefix operators, by their text in the expression. */
    private static final HashMap<String, String> PREFIX_OPERATORS = new HashMap<String, String>();

    /** Token names of the methods called on a value, by their name in the expression. */
    private static final HashMap<String, String> METHODS = new HashMap<String, String>();

    /** Token names of the functions, by their name in the expression. */
    private static final HashMap<String, String> FUNCTIONS = new HashMap<String, String>();

    /** The operator node class of each operator token. */
    private static final HashMap<String, Class<? extends OperatorNode>> OPERATOR_NODES =
        new HashMap<String, Class<? extends OperatorNode>>();

    private static final String SYMBOL_OPERATORS = "+-*/%&|";

    private static final String TOKEN_ARRAY_INDEX = "ARRAY_INDEX";

    static {
        addOperator(INFIX_OPERATORS, "*", "MULT", FactorNode.class);
        addOperator(INFIX_OPERATORS, "/", "DIV", FactorNode.class);
        addOperator(INFIX_OPERATORS, "%", "MOD", FactorNode.class);
        addOperator(INFIX_OPERATORS, "+", "PLUS", AddNode.class);
        addOperator(INFIX_OPERATORS, "-", "MINUS", SubNode.class);
        addOperator(INFIX_OPERATORS, "&", "BIT_AND", BitNode.class);
        addOperator(INFIX_OPERATORS, "|", "BIT_OR", BitNode.class);
        addOperator(INFIX_OPERATORS, "lessthan", "LESS_THAN", RelationNode.class);
        addOperator(INFIX_OPERATORS, "greaterthan", "GREATER_THAN", RelationNode.class);
        addOperator(INFIX_OPERATORS, "lessthanequals", "LESS_THAN_EQUALS", RelationNode.class);
        addOperator(INFIX_OPERATORS, "greaterthanequals", "GREATER_THAN_EQUALS", RelationNode.class);
        addOperator(INFIX_OPERATORS, "equals", "EQUALS", EqualsNode.class);
        addOperator(INFIX_OPERATORS, "notequals", "NOT_EQUALS", EqualsNode.class);
        addOperator(INFIX_OPERATORS, "AND", "AND", LogicNode.class);
        addOperator(INFIX_OPERATORS, "OR", "OR", LogicNode.class);

        addOperator(PREFIX_OPERATORS, "NOT", "NOT", NotNode.class);

        addOperator(METHODS, "length", "LENGTH", StringMethodNode.class);
        addOperator(METHODS, "indexOf", "INDEX_OF", StringMethodNode.class);
        addOperator(METHODS, "contains", "CONTAINS", StringMethodNode.class);
        addOperator(METHODS, "equalsIgnoreCase", "EQUALS_IGNORE_CASE", StringMethodNode.class);
        addOperator(METHODS, "subString", "SUB_STRING", StringMethodNode.class);
        addOperator(METHODS, "getBytes", "GET_BYTES", StringMethodNode.class);
        addOperator(METHODS, "getString", "GET_STRING", StringMethodNode.class);
        addOperator(METHODS, "getSize", "GET_SIZE", ObjectMethodNode.class);
        addOperator(METHODS, "getName", "GET_NAME", ObjectMethodNode.class);
        addOperator(METHODS, "getVersion", "GET_VERSION", ObjectMethodNode.class);
        addOperator(METHODS, "getPropertyAsString", "GET_PROPERTY_AS_STRING", ObjectMethodNode.class);
        addOperator(METHODS, "getPropertyAsInt", "GET_PROPERTY_AS_INT", ObjectMethodNode.class);
        addOperator(METHODS, "getFileLength", "GET_FILE_LENGTH", ObjectMethodNode.class);
        addOperator(METHODS, "getPresentation", "GET_PRESENTATION", ObjectMethodNode.class);

        addOperator(FUNCTIONS, "getGDFS", "GET_GDFS", FunctionNode.class);
        addOperator(FUNCTIONS, "GetClientTypeNode", "GET_CLIENT_TYPE", FunctionNode.class);

        OPERATOR_NODES.put(TOKEN_ARRAY_INDEX, ArrayIndexNode.class);
    }

    private final String aExpression;
    private final Collection<Problem> aProblems;
    private final VariableInterface aVariables;
    private int aPosition;
    private final BaseNode aResult;

    /**
     * Parses the expression.
     *
     * @param pExpression the expression text
     * @param pProblems collects the problems the nodes find while validating
     * @param pVariables the variables the expression refers to
     * @throws ExprEvalException if the expression cannot be parsed
     */
    public Parser(final String pExpression, final Collection<Problem> pProblems, final VariableInterface pVariables)
        throws ExprEvalException {
        aExpression = pExpression;
        aProblems = pProblems;
        aVariables = pVariables;
        aPosition = 0;

        skipSpaces();
        if (isAtEnd()) {
            throw new ExprEvalException(ProblemTexts.UNPARSABLE_EXPRESSION, Problem.CATEGORY_EXPRESSION);
        }

        aResult = parseExpression(null);

        // parseExpression stops at a closing character or comma that has no opening counterpart
        if (!isAtEnd()) {
            if (isClosing(current())) {
                throw new ExprEvalException(ProblemTexts.UNEXPECTED_RIGHT_PARANTHES.replaceFirst("\\?",
                    String.valueOf(current())), Problem.CATEGORY_EXPRESSION);
            }
            throw unparsableAt(aPosition);
        }
    }

    /**
     * @return the root of the node tree
     */
    public BaseNode getResult() {
        return aResult;
    }

    private static void addOperator(final HashMap<String, String> pTable, final String pText, final String pTokenName,
            final Class<? extends OperatorNode> pNodeClass) {
        pTable.put(pText, pTokenName);
        OPERATOR_NODES.put(pTokenName, pNodeClass);
    }

    /**
     * Parses operands joined by operators, up to the end of the expression, a comma or a closing
     * character, which is left unread. Operators wait on a stack until an operator of lower (or
     * the same) priority, or the end, shows that their operands are complete.
     *
     * @param pOpenImage the character that opened this part of the expression, null at the top
     * @return the root node of this part
     */
    private BaseNode parseExpression(final String pOpenImage) throws ExprEvalException {
        final Stack<BaseNode> vOperands = new Stack<BaseNode>();
        final Stack<OperatorNode> vOperators = new Stack<OperatorNode>();
        String vLastOperator = null;

        while (true) {
            // an operand is expected, possibly preceded by prefix operators
            skipSpaces();
            String vWord = peekWord();
            while (vWord != null && PREFIX_OPERATORS.containsKey(vWord)) {
                aPosition += vWord.length();
                vOperators.push(createOperator(PREFIX_OPERATORS.get(vWord), vWord));
                vLastOperator = vWord;
                skipSpaces();
                vWord = peekWord();
            }

            if (isAtStop()) {
                if (vLastOperator != null) {
                    throw new ExprEvalException(ProblemTexts.MISSING_AN_OPERAND.replaceFirst("\\?", vLastOperator),
                        Problem.CATEGORY_EXPRESSION);
                } else if (isAtEnd()) {
                    throw new ExprEvalException(ProblemTexts.RIGHT_PARANTHES_IS_MISSING, Problem.CATEGORY_EXPRESSION);
                } else if (pOpenImage == null) {
                    // a comma or closing character at the start of the expression
                    if (isClosing(current())) {
                        throw new ExprEvalException(ProblemTexts.UNEXPECTED_RIGHT_PARANTHES.replaceFirst("\\?",
                            String.valueOf(current())), Problem.CATEGORY_EXPRESSION);
                    }
                    throw unparsableAt(aPosition);
                }
                throw notFollowedBy(pOpenImage, String.valueOf(current()));
            }

            final String vInfixOperator = peekInfixOperator();
            if (vInfixOperator != null && !isNegativeNumber()) {
                if (vLastOperator != null) {
                    throw notFollowedBy(vLastOperator, vInfixOperator);
                }
                throw new ExprEvalException(ProblemTexts.MISSING_AN_OPERAND.replaceFirst("\\?", vInfixOperator),
                    Problem.CATEGORY_EXPRESSION);
            }

            final int vOperandStart = aPosition;
            vOperands.push(parseOperand());
            final String vOperandImage = aExpression.substring(vOperandStart, aPosition).trim();

            // an operator is expected
            skipSpaces();
            if (isAtStop()) {
                break;
            }

            final String vOperatorImage = peekInfixOperator();
            if (vOperatorImage == null) {
                if (current() == '\\') {
                    throw new ExprEvalException(ProblemTexts.BACKSLASH_NOT_VALID, Problem.CATEGORY_EXPRESSION);
                } else if (isOperandStart(current())) {
                    throw notFollowedBy(vOperandImage, peekToken());
                }
                throw unparsableAt(aPosition);
            }
            aPosition += vOperatorImage.length();

            final OperatorNode vOperator = createOperator(INFIX_OPERATORS.get(vOperatorImage), vOperatorImage);

            while (!vOperators.isEmpty() && !vOperator.hasHigherEvaluationPriority(vOperators.peek())) {
                reduce(vOperands, vOperators);
            }
            vOperators.push(vOperator);
            vLastOperator = vOperatorImage;
        }

        while (!vOperators.isEmpty()) {
            reduce(vOperands, vOperators);
        }

        return vOperands.pop();
    }

    /**
     * Gives the operator on top of the stack its operands from the operand stack and puts it there
     * as an operand.
     */
    private void reduce(final Stack<BaseNode> pOperands, final Stack<OperatorNode> pOperators)
        throws ExprEvalException {
        final OperatorNode vOperator = pOperators.pop();

        vOperator.setRightOperand(pOperands.pop());
        if (vOperator.getNbrOfLeftOperands() > 0) {
            vOperator.setLeftOperand(pOperands.pop());
        }

        pOperands.push(vOperator);
    }

    /**
     * Parses an operand with the array indexes and method calls that follow it.
     */
    private BaseNode parseOperand() throws ExprEvalException {
        BaseNode vNode;
        final char vChar = current();

        if (vChar == '(') {
            aPosition++;
            vNode = parseExpression("(");
            readClosing(')');
        } else if (vChar == '{') {
            vNode = parseArray();
        } else if (vChar == '"') {
            vNode = parseString();
        } else if (isDigit(vChar) || isNegativeNumber()) {
            vNode = parseNumber();
        } else if (isWordStart(vChar)) {
            vNode = parseWord();
        } else if (vChar == '\\') {
            throw new ExprEvalException(ProblemTexts.BACKSLASH_NOT_VALID, Problem.CATEGORY_EXPRESSION);
        } else {
            throw unparsableAt(aPosition);
        }

        while (true) {
            skipSpaces();

            if (!isAtEnd() && current() == '[') {
                aPosition++;
                final BaseNode vIndex = parseExpression("[");
                if (!isAtEnd() && current() == ',') {
                    throw new ExprEvalException(ProblemTexts.NO_COMMA_IN_ARRAY_INDEX, Problem.CATEGORY_EXPRESSION);
                }
                readClosing(']');

                final OperatorNode vIndexNode = createOperator(TOKEN_ARRAY_INDEX, "[]");
                vIndexNode.setRightOperand(vIndex);
                vIndexNode.setLeftOperand(vNode);
                vNode = vIndexNode;
            } else if (!isAtEnd() && current() == '.') {
                final int vMethodStart = aPosition;
                aPosition++;
                skipSpaces();
                final String vMethod = peekWord();
                if (vMethod == null || !METHODS.containsKey(vMethod)) {
                    throw unparsableAt(vMethodStart);
                }
                aPosition += vMethod.length();

                final OperatorNode vMethodNode = createOperator(METHODS.get(vMethod), vMethod);
                // the arguments first: they may change the number of operands, which clears them
                setArguments(vMethodNode, vMethodStart);
                vMethodNode.setLeftOperand(vNode);
                vMethodNode.checkAnyNullChildren();
                vNode = vMethodNode;
            } else {
                break;
            }
        }

        return vNode;
    }

    /**
     * Parses a word: a boolean, null, a function call or a variable.
     */
    private BaseNode parseWord() throws ExprEvalException {
        final int vStart = aPosition;
        final String vWord = peekWord();
        aPosition += vWord.length();

        final DataTypeNode vNode;

        if (vWord.equals("true") || vWord.equals("false")) {
            vNode = new BoolNode("BOOL", vWord);
        } else if (vWord.equals("null")) {
            vNode = new NullNode("NULL", vWord);
        } else if (FUNCTIONS.containsKey(vWord)) {
            final OperatorNode vFunction = createOperator(FUNCTIONS.get(vWord), vWord);
            setArguments(vFunction, vStart);
            vFunction.checkAnyNullChildren();
            return vFunction;
        } else {
            vNode = new VarNode("VAR", vWord);
        }

        vNode.setEnviroment(aProblems, aVariables);
        return vNode;
    }

    /**
     * Parses the parenthesized argument list of a function or method and sets it as the right
     * operands. An empty list sets nothing.
     *
     * @param pStart where the call starts, for the error message
     */
    private void setArguments(final OperatorNode pOperator, final int pStart) throws ExprEvalException {
        skipSpaces();
        if (isAtEnd() || current() != '(') {
            throw unparsableAt(pStart);
        }
        aPosition++;

        final DataTypeNodeList vArguments = new DataTypeNodeList("(,,)", "(,,)");
        vArguments.setEnviroment(aProblems, aVariables);

        skipSpaces();
        if (!isAtEnd() && current() == ')') {
            aPosition++;
            return;
        }

        String vOpenImage = "(";
        while (true) {
            vArguments.addOperand(parseExpression(vOpenImage));
            if (!isAtEnd() && current() == ',') {
                aPosition++;
                vOpenImage = ",";
            } else {
                readClosing(')');
                break;
            }
        }

        pOperator.setRightOperand(vArguments);
    }

    /**
     * Parses an array such as {1, a + 1, {2}}. Elements that are not data types are wrapped in an
     * expression node.
     */
    private BaseNode parseArray() throws ExprEvalException {
        aPosition++;

        final ArrayList<DataTypeNode> vElements = new ArrayList<DataTypeNode>();

        skipSpaces();
        if (!isAtEnd() && current() == '}') {
            aPosition++;
        } else {
            String vOpenImage = "{";
            while (true) {
                skipSpaces();
                final int vElementStart = aPosition;
                final BaseNode vElement = parseExpression(vOpenImage);

                if (vElement instanceof DataTypeNode) {
                    vElements.add((DataTypeNode) vElement);
                } else {
                    final ExpressionNode vExpression =
                        new ExpressionNode("EXPRESSION", aExpression.substring(vElementStart, aPosition).trim());
                    vExpression.setEnviroment(aProblems, aVariables);
                    vExpression.setExpression(vElement);
                    vElements.add(vExpression);
                }

                if (!isAtEnd() && current() == ',') {
                    aPosition++;
                    vOpenImage = ",";
                } else {
                    readClosing('}');
                    break;
                }
            }
        }

        final ArrayNode vArray = new ArrayNode(vElements.toArray(new DataTypeNode[vElements.size()]));
        vArray.setEnviroment(aProblems, aVariables);
        return vArray;
    }

    /**
     * Parses a string literal. The escapes \" \\ \n \r and \t are allowed.
     */
    private BaseNode parseString() throws ExprEvalException {
        aPosition++;

        final StringBuilder vValue = new StringBuilder();

        while (true) {
            if (isAtEnd()) {
                throw new ExprEvalException(ProblemTexts.UNCLOSED_STRING, Problem.CATEGORY_EXPRESSION);
            }

            final char vChar = current();
            aPosition++;

            if (vChar == '"') {
                break;
            } else if (vChar == '\\') {
                if (isAtEnd()) {
                    throw new ExprEvalException(ProblemTexts.UNCLOSED_STRING, Problem.CATEGORY_EXPRESSION);
                }

                final char vEscaped = current();
                aPosition++;

                switch (vEscaped) {
                case '"':
                case '\\':
                    vValue.append(vEscaped);
                    break;
                case 'n':
                    vValue.append('\n');
                    break;
                case 'r':
                    vValue.append('\r');
                    break;
                case 't':
                    vValue.append('\t');
                    break;
                default:
                    throw new ExprEvalException(ProblemTexts.ILLEGAL_ESCAPE.replaceFirst("\\?",
                        Matcher.quoteReplacement(String.valueOf(vEscaped))), Problem.CATEGORY_EXPRESSION);
                }
            } else {
                vValue.append(vChar);
            }
        }

        final StringNode vNode = new StringNode("STRING", vValue.toString());
        vNode.setEnviroment(aProblems, aVariables);
        return vNode;
    }

    /**
     * Parses a decimal number, possibly negative, or a hex value with an even number of digits.
     */
    private BaseNode parseNumber() throws ExprEvalException {
        final int vStart = aPosition;
        final DataTypeNode vNode;

        if (current() == '0' && aPosition + 1 < aExpression.length()
                && Character.toLowerCase(aExpression.charAt(aPosition + 1)) == 'x') {
            aPosition += 2;
            while (!isAtEnd() && Character.digit(current(), 16) != -1) {
                aPosition++;
            }

            final int vDigits = aPosition - vStart - 2;
            if (vDigits == 0 || vDigits % 2 != 0) {
                throw unparsableAt(vStart);
            }
            vNode = new HexNode("HEX", aExpression.substring(vStart, aPosition));
        } else {
            if (current() == '-') {
                aPosition++;
            }
            while (!isAtEnd() && isDigit(current())) {
                aPosition++;
            }

            final String vNumber = aExpression.substring(vStart, aPosition);
            try {
                vNode = new NumberNode("NUMBER", vNumber);
            } catch (NumberFormatException e) {
                throw new ExprEvalException(ProblemTexts.NUMBER_VARIABLE_OUT_OF_RANGE + vNumber,
                    Problem.CATEGORY_EXPRESSION);
            }
        }

        vNode.setEnviroment(aProblems, aVariables);
        return vNode;
    }

    /**
     * Reads the expected closing character after a parenthesized part.
     */
    private void readClosing(final char pClosing) throws ExprEvalException {
        skipSpaces();

        if (isAtEnd()) {
            throw new ExprEvalException(ProblemTexts.RIGHT_PARANTHES_IS_MISSING, Problem.CATEGORY_EXPRESSION);
        } else if (current() == pClosing) {
            aPosition++;
        } else if (isClosing(current())) {
            throw new ExprEvalException(ProblemTexts.UNEXPECTED_RIGHT_PARANTHES.replaceFirst("\\?",
                String.valueOf(current())), Problem.CATEGORY_EXPRESSION);
        } else {
            throw unparsableAt(aPosition);
        }
    }

    /**
     * Creates the operator node of a token, with this parser's environment.
     */
    private OperatorNode createOperator(final String pTokenName, final String pImage) {
        final OperatorNode vNode;

        try {
            vNode = OPERATOR_NODES.get(pTokenName).getConstructor(String.class, String.class).newInstance(pTokenName,
                pImage);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create operator node for " + pTokenName, e);
        }

        vNode.setEnviroment(aProblems, aVariables);
        return vNode;
    }

    /**
     * Gets the infix operator at the current position, null if there is none.
     */
    private String peekInfixOperator() {
        if (isAtEnd()) {
            return null;
        }
        if (SYMBOL_OPERATORS.indexOf(current()) != -1) {
            return String.valueOf(current());
        }

        final String vWord = peekWord();
        if (vWord != null && INFIX_OPERATORS.containsKey(vWord)) {
            return vWord;
        }
        return null;
    }

    /**
     * Gets the word (letters, digits and underscores, not starting with a digit) at the current
     * position, null if there is none.
     */
    private String peekWord() {
        if (isAtEnd() || !isWordStart(current())) {
            return null;
        }

        int vEnd = aPosition + 1;
        while (vEnd < aExpression.length() && (isWordStart(aExpression.charAt(vEnd)) || isDigit(aExpression.charAt(vEnd)))) {
            vEnd++;
        }
        return aExpression.substring(aPosition, vEnd);
    }

    /**
     * Gets the text of the token at the current position, for messages.
     */
    private String peekToken() {
        int vEnd = aPosition + 1;

        if (isWordStart(current()) || isDigit(current())) {
            while (vEnd < aExpression.length()
                    && (isWordStart(aExpression.charAt(vEnd)) || isDigit(aExpression.charAt(vEnd)))) {
                vEnd++;
            }
        }
        return aExpression.substring(aPosition, vEnd);
    }

    /**
     * A minus directly followed by a digit, at an operand position, is the sign of a number.
     */
    private boolean isNegativeNumber() {
        return !isAtEnd() && current() == '-' && aPosition + 1 < aExpression.length()
            && isDigit(aExpression.charAt(aPosition + 1));
    }

    private void skipSpaces() {
        while (!isAtEnd() && Character.isWhitespace(current())) {
            aPosition++;
        }
    }

    private char current() {
        return aExpression.charAt(aPosition);
    }

    private boolean isAtEnd() {
        return aPosition >= aExpression.length();
    }

    /**
     * True at the end, a comma or a closing character: where a part of the expression stops.
     */
    private boolean isAtStop() {
        return isAtEnd() || current() == ',' || isClosing(current());
    }

    private static boolean isClosing(final char pChar) {
        return pChar == ')' || pChar == ']' || pChar == '}';
    }

    private static boolean isOperandStart(final char pChar) {
        return isWordStart(pChar) || isDigit(pChar) || pChar == '"' || pChar == '(' || pChar == '{';
    }

    private static boolean isWordStart(final char pChar) {
        return (pChar >= 'a' && pChar <= 'z') || (pChar >= 'A' && pChar <= 'Z') || pChar == '_';
    }

    private static boolean isDigit(final char pChar) {
        return pChar >= '0' && pChar <= '9';
    }

    private ExprEvalException unparsableAt(final int pPosition) {
        return new ExprEvalException(ProblemTexts.UNPARSABLE_EXPRESSION_AT.replaceFirst("\\?",
            Matcher.quoteReplacement(aExpression.substring(pPosition))), Problem.CATEGORY_EXPRESSION);
    }

    private static ExprEvalException notFollowedBy(final String pFirst, final String pSecond) {
        return new ExprEvalException(ProblemTexts.MAY_NOT_BE_FOLLOWED.replaceFirst("\\?", Matcher.quoteReplacement(pFirst))
            .replaceFirst("\\?", Matcher.quoteReplacement(pSecond)), Problem.CATEGORY_EXPRESSION);
    }
}
