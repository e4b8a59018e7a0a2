/*
 * Lookup contract for update platforms: fetch one by its key, or list all of them.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.KeyString;

import java.util.List;

public interface UpdatePlatformProvider {
    public UpdatePlatform findByKey(KeyString pUpdatePlatformKey);
    public List<UpdatePlatform> findAll();
}
