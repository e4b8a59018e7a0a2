/*
 * Holds one validation finding: a severity from the TYPE_ constants, a category from the CATEGORY_
 * constants and a message text, such as the warnings Variable.assign collects about array lengths
 * and maxlength.
 */
package com.velnenor.cs.ma.client.script.expreval;

/**
 * Class used to notify about validation problems.
 */
public class Problem {

	public static final int TYPE_WARNING = 1;
	public static final int TYPE_ERROR = 2;

	public static final int CATEGORY_EXPRESSION = 1;
	public static final int CATEGORY_VARIABLE = 2;
	public static final int CATEGORY_TYPE = 3;
	public static final int CATEGORY_MAXLENGTH = 4;

	private String aDescription;
	private int aType;
	private int aCategory;

	/**
	 * The values are stored exactly as given; type and category are not checked against the
	 * constants, and no setter changes them later.
	 */
	public Problem(int pType, int pCategory, String pDescription) {
		aDescription = pDescription;
		aType = pType;
		aCategory = pCategory;
	}

	public String getDescription() {
		return aDescription;
	}

	public int getType() {
		return aType;
	}

	public int getCategory() {
		return aCategory;
	}

}
