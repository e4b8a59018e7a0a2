/*
 * Tests one named identifier of a product against a list of service values, with an optional
 * inversion. isMatching looks the identifier up by name and returns false when the product lacks
 * it, whether inverted or not. Otherwise it reports whether the product value is in the list,
 * flipped when inverted.
 */
package com.velnenor.cs.ma.fc.domain.service.match;

import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.identifier.IdentifierUtil;

import java.util.Collection;
import java.util.List;

class IdentifierMatcher {
    private final String aIdentifierName;
    private final List<String> aServiceValues;
    private final boolean aIsInverted;

    IdentifierMatcher(String pIdentifierName, List<String> pServiceValues, boolean pInverted) {
        this.aIdentifierName = pIdentifierName;
        this.aServiceValues = pServiceValues;
        this.aIsInverted = pInverted;
    }

    boolean isMatching(Collection<Identifier> pProductIdentifiers) {
        Identifier vProdValue = IdentifierUtil.getValue(this.aIdentifierName, pProductIdentifiers);
        if (vProdValue == null) {
            // Product does not include specified identifier name. We can never have a match.
            return false;
        }

        // Values are compared with exact, case-sensitive equality. Example: with values [A, B],
        // product value B gives true, or false when inverted, and C gives false, or true when
        // inverted. An empty list never matches, so an inverted matcher then accepts any product
        // that has the identifier.
        for (String vServiceValue : this.aServiceValues) {
            if (vServiceValue.equals(vProdValue.getValue())) {
                return !this.aIsInverted;
            }
        }

        return this.aIsInverted;
    }

    @Override
    public String toString() {
        StringBuilder vStrBldr = new StringBuilder("ServiceIdentifierMatcher [");
        vStrBldr.append("Identifier=");
        vStrBldr.append(this.aIdentifierName);

        if (this.aIsInverted) {
            vStrBldr.append(" not ");
        }

        vStrBldr.append(" matching any in Values=");
        vStrBldr.append(this.aServiceValues);
        vStrBldr.append("]");
        return vStrBldr.toString();
    }

}
