package com.velnenor.cs.ess.dist.representation.product.v2;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Objects;

@XmlRootElement(name = "model-identifier")
@XmlType(propOrder = {"identifier", "type"})
public class ModelIdentifierRepresentation {

    public static enum Type {
        /**
         * A TAC code (Type Allocation Code) identify equipment type.
         */
        TAC,

        /**
         * A MC code (Model Code) identify product variant
         */
        MC,

        /**
         * A model name, as used for end-of-support models.
         */
        MODEL_NAME
    }

    @XmlElement(name = "identifier")
    private final String identifier;

    @XmlElement(name = "type")
    private final Type type;

    // No-arg constructor for JAXB, which fills the final fields from the XML after construction.
    protected ModelIdentifierRepresentation() {
        this.identifier = null;
        this.type = null;
    }

    public ModelIdentifierRepresentation(final String aIdentifier, final Type theType) {
        this.identifier = aIdentifier;
        this.type = theType;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public Type getType() {
        return this.type;
    }

    @Override
    public String toString() {
        return "ModelIdentifierRepresentation [identifier=" + this.identifier + ", type=" + this.type + "]";
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.identifier, this.type);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ModelIdentifierRepresentation other = (ModelIdentifierRepresentation) obj;
        return Objects.equals(this.identifier, other.identifier) && Objects.equals(this.type, other.type);
    }
}
