package com.velnenor.cs.ma3.serviceclient.core.service;

/**
 * Update option described by the selected client software including;<br>
 * AVAILABLE (Update is available)<br>
 * REINSTALL (Software is up-to-date)<br>
 * DOWNGRADE (Software is a older revision than current version)<br>
 * NOT_AVAILABLE (For a variety of reasons update is not possible)
 */
public enum UpdateOption {
    /**
     * DOWNGRADE is never produced by calculateUpdateOption, because it always runs the update
     * check.
     */
    AVAILABLE, REINSTALL, NOT_AVAILABLE, DOWNGRADE
}
