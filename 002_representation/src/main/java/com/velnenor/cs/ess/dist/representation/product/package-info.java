/**
 * Sets package-wide XML defaults: the schema namespace, bound to the prefix emma, with local
 * elements left unqualified.
 */
@XmlSchema(namespace = "http://catalog.example/schemas", xmlns = @XmlNs(prefix = "emma", namespaceURI = "http://catalog.example/schemas"), elementFormDefault = XmlNsForm.UNQUALIFIED)
package com.velnenor.cs.ess.dist.representation.product;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
