package com.velnenor.cs.ma.client.api;

import com.velnenor.cs.ma.domain.identifier.IdentifierCollection;

/**
 * Implementations decide from the preferences whether to modify, and return the given collection
 * unchanged when the property is not set.
 */
public interface AddonService {

  /**
   * Performs modification on the given identifiers if the property is set in the preferences.
   * @param pIdentifierCollection identifiers to modify if set in the preferences.
   * @param pModifyIdentifierListener listener to use if identifiers are modified.
   * @return the provided identifiers if not modified.
   */
  IdentifierCollection getModifiedIdentifiers(IdentifierCollection pIdentifierCollection,
      ModifyIdentifierListener pModifyIdentifierListener);
}
