package com.velnenor.cs.ma.localstorage.factory;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.lock.SingleInstanceLock;
import com.velnenor.cs.ma.client.api.product.ProductStorage;
import com.velnenor.cs.ma.client.api.securitystate.SecurityStateStorage;
import com.velnenor.cs.ma.localstorage.gson.LocalServiceStorageImpl;
import com.velnenor.cs.ma.localstorage.gson.ProductStorageImpl;
import com.velnenor.cs.ma.localstorage.gson.SecurityStateStorageImpl;
import com.velnenor.cs.ma.localstorage.internal.LocalStorageErrorCodes;
import com.velnenor.cs.ma.localstorage.service.LocalServiceStorage;

import java.io.File;
import java.io.IOException;

/**
 * Class for managing local storage and handling locking of directory
 */
public class LocalStorageFactory
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final ProductStorage aProductStorage;

    private final LocalServiceStorage aLocalServiceStorage;

    private final SecurityStateStorage aSecurityStateStorage;

    private final SingleInstanceLock aLock;

    private boolean aIsShutdown;

    /**
     * Creates new local storage factory. If folder where local data is stored is already in use,
     * there will be an exception.
     *
     * @param pLocalStorageDir folder where data is/should be saved.
     * @throws IllegalStateException in case the storage folder is already in use (locked).
     */
    public LocalStorageFactory(final File pLocalStorageDir) throws IllegalStateException
    {
        // The folder must already exist; it is never created here, so a missing folder fails
        // before any lock file is touched.
        if (!pLocalStorageDir.exists())
        {
            throw new IllegalArgumentException("Non-existing local storage folder: "
                    + pLocalStorageDir);
        }
        File vLockFile = new File(pLocalStorageDir, "localstorage.lck");
        aLock = new SingleInstanceLock(vLockFile);
        // Only one factory may own a storage folder at a time; the lock is taken before any
        // storage file is opened so a second instance never reads or writes the same json files.
        if (!aLock.lock())
        {
            String vErrMsg =
                             "The local Storage folder: "
                                     + pLocalStorageDir
                                     + " is already in use, please close the other instance.";
            aLogger.error(LocalStorageErrorCodes.EC_B5_304, vErrMsg);
            throw new IllegalStateException(vErrMsg);
        }
        // The flag is only cleared after the lock is held, so a factory that failed to lock never
        // reaches a usable state.
        aIsShutdown = false;
        File vProductInfoFile = new File(pLocalStorageDir, "products.json");
        File vServiceInfoFile = new File(pLocalStorageDir, "services.json");
        File vSecurityStateInfoFile = new File(pLocalStorageDir, "secstate.json");

        // All three storages share the locked folder, each with its own json file next to the lock
        // file.
        aProductStorage = new ProductStorageImpl(vProductInfoFile);
        aSecurityStateStorage = new SecurityStateStorageImpl(vSecurityStateInfoFile);
        aLocalServiceStorage = new LocalServiceStorageImpl(vServiceInfoFile, pLocalStorageDir);

    }

    /**
     * @return the security state storage
     */
    public SecurityStateStorage getSecurityStateStorage() throws IllegalStateException
    {
        if (!aIsShutdown)
        {
            return aSecurityStateStorage;
        }
        else
        {
            String vErrMsg = "The local Storage factory has been shut down.";
            aLogger.error(LocalStorageErrorCodes.EC_B5_305, vErrMsg);
            throw new IllegalStateException(vErrMsg);
        }
    }

    /**
     * @return the product storage associated by the factory
     */
    public ProductStorage getProductStorage() throws IllegalStateException
    {
        if (!aIsShutdown)
        {

            return aProductStorage;
        }
        else
        {
            String vErrMsg = "The local Storage factory has been shut down.";
            aLogger.error(LocalStorageErrorCodes.EC_B5_305, vErrMsg);
            throw new IllegalStateException(vErrMsg);
        }
    }

    /**
     * @return the local service storage associated by the factory
     */
    public LocalServiceStorage getServiceStorage() throws IllegalStateException
    {
        if (!aIsShutdown)
        {
            return aLocalServiceStorage;
        }
        else
        {
            String vErrMsg = "The local Storage factory has been shut down.";
            aLogger.error(LocalStorageErrorCodes.EC_B5_306, vErrMsg);
            throw new IllegalStateException(vErrMsg);
        }
    }

    /**
     * This method should be called before quit to be able to do clean up and release the lock. Call
     * only once in order to avoid unexpected result, this object SHOULD NOT be used once this
     * method is called. It will try to save all current state of the local storage.
     */
    public void shutdown()
    {
        // Each storage is shut down in its own try block so one failed save does not stop the
        // others from saving or the lock from being released.
        try
        {
            aProductStorage.shutdown();
            aLogger.info("Successfully closed local product storage storage.");

        }
        catch (IOException pIOEx)
        {
            aLogger.error(LocalStorageErrorCodes.EC_B5_307,
                    "Failed to save local product information: " + pIOEx.getMessage(), pIOEx);
        }

        try
        {
            aLocalServiceStorage.shutdown();
            aLogger.info("Successfully closed local service storage.");
        }
        catch (IOException pIOEx)
        {
            aLogger.error(LocalStorageErrorCodes.EC_B5_308,
                    "Failed to save local services: " + pIOEx.getMessage(), pIOEx);
        }

        try
        {
            aSecurityStateStorage.shutdown();
            aLogger.debug("Successfully closed local security state storage.");
        }
        catch (IOException pIOEx)
        {
            aLogger.error(LocalStorageErrorCodes.EC_B5_308,
                    "Failed to save local security states: " + pIOEx.getMessage(), pIOEx);
        }

        // The lock is released even if saving failed, so another instance can open the folder
        // afterwards.
        aLock.unlock();
        aIsShutdown = true;
        aLogger.info("LocalStorageFactory has been shut down.");
    }
}
