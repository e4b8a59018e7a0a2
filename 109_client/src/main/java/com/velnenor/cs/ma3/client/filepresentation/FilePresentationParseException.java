package com.velnenor.cs.ma3.client.filepresentation;

import java.text.ParseException;

/**
 * The <code>FilePresentationParseException</code> is thrown during parse of the file info tags in
 * file presentations. It contains the text that was being parsed when the error occurred.
 */
public class FilePresentationParseException extends ParseException {

	private static final long serialVersionUID = 1L;

	/**
	 * The parse text.
	 */
	private String aParseText;
	
	/**
	 * Creates and initializes a new instance of the <code>FilePresentationParseException</code>.
	 * 
	 * @param message The message as format.
	 * @param errorOffset The character offset.
	 * @param text The text we tried to parse.
	 */
	public FilePresentationParseException(String message, int errorOffset, String text) {
		// The offset passed up is relative to the text this exception reports, which callers
		// choose: the whole presentation or only the unparsed remainder of a tag.
		super(message, errorOffset);
		this.aParseText = text;
	}
	
	/**
	 * Returns the approximate text we tried to parse when we had a problem.
	 *
	 * @return The approximate text of where we had a problem.
	 */
	public String getParseText() {
		// May be the full input or just the remainder, depending on the thrower.
		return aParseText;
	}
}
