/*
 * Holds a model number together with the kind of code it is, as an immutable value that JAXB
 * writes as a model-number element, with number before type. Equality, hashing and toString all
 * use both fields, so two instances match only when number and type both match.
 */
package com.velnenor.cs.ess.dist.representation.product.v2;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Objects;

@XmlRootElement(name="model-number")
@XmlType(propOrder = {"number", "type"})
public class ModelNumberRepresentation {

    public static enum Type {
        /**
         * A TAC code (Type Allocation Code) identify equipment type.
         */
        TAC,

        /**
         * A MC code (Model Code) identify product variant
         */
        MC
    }

    @XmlElement(name = "number")
    private final String number;

    @XmlElement(name = "type")
    private final Type type;

    // Leaves both fields null; it exists for JAXB, which needs a no-argument constructor to create
    // an instance before filling its fields from XML.
    protected ModelNumberRepresentation() {
        this.number = null;
        this.type = null;
    }

    public ModelNumberRepresentation(final String aNumber, final Type theType) {
        this.number = aNumber;
        this.type = theType;
    }

    public String getNumber() {
        return this.number;
    }

    public Type getType() {
        return this.type;
    }

    @Override
    public String toString() {
        return "ModelNumberRepresentation [aNumber=" + this.number + ", aType=" + this.type + "]";
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.number, this.type);
    }

    @Override
    public boolean equals(Object obj) {
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // base-class instance.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ModelNumberRepresentation other = (ModelNumberRepresentation) obj;
        return Objects.equals(this.number, other.number) && Objects.equals(this.type, other.type);
    }
}
