package com.velnenor.cs.ma.client.api.exception;

import java.io.IOException;

/**
 * This exception is thrown when the API fails to store a new version of the productstorage.xml file
 */
public class SaveProductStorageException extends IOException {

    /**
     * Fixed version id for serialization, as IOException is Serializable.
     */
    private static final long serialVersionUID = 1L;

    public SaveProductStorageException(String pMessage, Throwable pThrowable){
        super(pMessage, pThrowable);
    }

    public SaveProductStorageException(String pMessage){
        super(pMessage);
    }

}
