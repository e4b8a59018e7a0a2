package com.velnenor.cs.ess.dist.representation;

/**
 * Representation is the superclass for all representations.
 * <p>
 * The representation class has no class interface
 * requirements, other than extending from this class.
 * In order to adhere to Java Immutability rules,
 * each representation class should:
 * be final, have only final attributes and to be populated
 * via a single constructor. The only exception to this rule
 * is classes that are annotated @XmlRootElement, which must
 * have a default protected constructor (that is never used).
 */
public class Representation
{
    /**
     * the default 'self' relation name.
     */
    public static final String SELF_REL_NAME = "self";

    /**
     * The EMMA XML namespace.
     */
    public static final String EMMA_NAMESPACE = "http://emma.extranet.example/schemas";

    /**
     * Constructor is protected to avoid instantiation.
     */
    protected Representation()
    {
        // class has no functionality beyond marking representation
    }
}
