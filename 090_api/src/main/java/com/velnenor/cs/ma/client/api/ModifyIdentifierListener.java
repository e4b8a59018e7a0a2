package com.velnenor.cs.ma.client.api;

import com.velnenor.cs.ma.domain.identifier.IdentifierCollection;

/**
 * Functional interface, so a lambda can be passed to AddonService.getModifiedIdentifiers.
 */
@FunctionalInterface
public interface ModifyIdentifierListener {
  /** Performs modification on the given identifiers.
   * @param pIdentifierCollection
   * @return The new identifiers
   */
  IdentifierCollection recalculateIdentifiers(IdentifierCollection pIdentifierCollection);
}
