package com.velnenor.cs.ma.client.script.expreval.parser;

/**
 * The evaluation priorities of the operator tokens. Row 0 binds hardest; the operators of one row
 * have the same priority and are evaluated from left to right. Tokens that are not listed (the data
 * types) rank below every operator.
 */
public final class OperatorPriorities {

    public static final String[][] PRIORITIES = {
        // postfix operators: array index and the methods called on a value, and the functions
        { "ARRAY_INDEX", "LENGTH", "INDEX_OF", "CONTAINS", "EQUALS_IGNORE_CASE", "SUB_STRING", "GET_BYTES",
            "GET_STRING", "GET_SIZE", "GET_NAME", "GET_VERSION", "GET_PROPERTY_AS_STRING", "GET_PROPERTY_AS_INT",
            "GET_FILE_LENGTH", "GET_PRESENTATION", "GET_GDFS", "GET_CLIENT_TYPE" },
        { "MULT", "DIV", "MOD" },
        { "PLUS", "MINUS" },
        { "BIT_AND" },
        { "BIT_OR" },
        { "LESS_THAN", "GREATER_THAN", "LESS_THAN_EQUALS", "GREATER_THAN_EQUALS" },
        { "EQUALS", "NOT_EQUALS" },
        // NOT binds below the comparisons, so "NOT a equals b" negates the comparison
        { "NOT" },
        { "AND" },
        { "OR" }
    };

    private OperatorPriorities() {
    }
}
