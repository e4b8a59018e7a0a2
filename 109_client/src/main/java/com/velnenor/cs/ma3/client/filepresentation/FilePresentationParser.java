package com.velnenor.cs.ma3.client.filepresentation;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The <code>FilePresentationParser</code> class
 * contains the methods needed for parsing a
 * raw file presentation string.
 */
public class FilePresentationParser {
	
	// For Regular Expression
	/**
	 * The backslash used for escape character.
	 */	
    protected final static String BACKSLASH = "\\\\";
    /**
     * The left bracket (begins the tag).
     */
    protected final static String LEFT_BRACKET = "\\[";
    /**
     * The right bracket (ends the tag).
     */    
    protected final static String RIGHT_BRACKET = "\\]";	
    /**
     * The identifier pattern defining the identifier names in the file presentation.
     */
	public final static String IDENTIFIER = "[\\p{Alpha}_][\\p{Alnum}_]*";
    /**
     * The parameter pattern defining the parameter entities in the parameter list.
     */	
	public final static String PARAMETERS = "\\(" + IDENTIFIER + "(\\," + IDENTIFIER + ")*\\)";

    /**
     * The escape sequence pattern defining the escaping characters in the file presentation string.
     */	
    public final static String ESCAPE_SEQUENCE = BACKSLASH + "[" + BACKSLASH + LEFT_BRACKET + RIGHT_BRACKET + "]";
    /**
     * The tag pattern defining the tags in the file presentation string.
     */	
	public final static String TAG = LEFT_BRACKET + IDENTIFIER + "(" + PARAMETERS + ")?" + RIGHT_BRACKET;

    /**
     * The text pattern defining a text entity which is plain text in the file presentation string.
     */	
    protected final static String TEXT = "[^\r\n\u0085\u2028\u2029" + BACKSLASH + LEFT_BRACKET + RIGHT_BRACKET + "]+";
	

    /**
     * Parses the provided <code>FilePresentation</code> represented by a <code>String</code>
     * and returns an array of tokens extracted from the <code>FilePresentation</code>.
     *
     * @param filePres The raw file presentation string.
     *
     * @return An array of tokens in the file presentation.
     *
     * @throws FilePresentationParseException If we are unable to parse the provided presentation.
     *
     * @see FilePresentationToken
     */
    public static FilePresentationToken[] parseFileInfo(String filePres) throws FilePresentationParseException {
        ArrayList<FilePresentationToken> filePresList = new ArrayList<FilePresentationToken>();
        String workString = filePres;

		Pattern tagPat = Pattern.compile(TAG);
		Pattern textPat = Pattern.compile(TEXT);
		Pattern escapePat = Pattern.compile(ESCAPE_SEQUENCE);

		Matcher tagMatcher = null;
		Matcher textMatcher = null;
		Matcher escapeMatcher = null;
		// Each pass consumes at least one character or throws, so the loop always ends; an empty
		// input yields an empty array.
		while (workString.length() > 0) {
			// Handle Tag
			tagMatcher = tagPat.matcher(workString);
			if (tagMatcher.lookingAt()) {
				String matchingString = tagMatcher.group();
				FilePresentationToken token = FilePresentationToken.createFileInfoToken(matchingString);
				filePresList.add(token);
				workString = workString.substring(matchingString.length());
			} else {
				// Handle text
				textMatcher = textPat.matcher(workString);
				if (textMatcher.lookingAt()) {
					String matchingString = textMatcher.group();
					FilePresentationToken token = FilePresentationToken.createFileInfoToken(matchingString);
					filePresList.add(token);
					workString = workString.substring(matchingString.length());
				} else {
					// Handle escape: keep only the escaped character
					escapeMatcher = escapePat.matcher(workString);
					if (escapeMatcher.lookingAt()) {
						// The escape pattern is always two characters, a backslash and one of \ [
						// ], so the second character is the literal kept. For example "\[" becomes
						// a free-text token "[".
						String escapeString = workString.substring(1,2);
						FilePresentationToken token = FilePresentationToken.createFileInfoToken(escapeString);
						filePresList.add(token);
						workString = workString.substring(2);
					} else {
						// Reached for a stray bracket, an unmatched backslash or a line
						// terminator, none of which the three patterns accept.
						String errorMessage = "Neither tag nor text pattern could be located first in '"
				                + workString + "'.";
						// Offset into the original string, e.g. input "ab[" fails with offset 2.
						int charOffset = filePres.length() - workString.length();
						throw new FilePresentationParseException(errorMessage, charOffset, filePres);
					}
				}
			}
		}

		FilePresentationToken[] rtnArray = new FilePresentationToken[filePresList.size()];
		filePresList.toArray(rtnArray);
		return rtnArray;
	}	
}
