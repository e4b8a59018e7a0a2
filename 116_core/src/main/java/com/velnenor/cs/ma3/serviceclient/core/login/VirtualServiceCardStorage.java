/*
 * Persists one user's virtual service card as two files in a "sec" folder under the application
 * data path. The card object is serialized into one file, and its key store goes into a second
 * file as a serialized byte array protected by the user's password. The constructor loads both
 * files at once and caches the card. setVSCForUser writes both files and replaces the cached card
 * only when both writes succeed. hasVSC checks only that the card file exists.
 */
package com.velnenor.cs.ma3.serviceclient.core.login;

import com.sonyericsson.cs.common.servicecard.RSAVirtualServiceCard;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.serviceclient.core.internal.ErrorCodes;
import com.velnenor.cs.uac.UACHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.KeyStore;

/**
 * Handles loading and saving of the VSC.
 */

public class VirtualServiceCardStorage {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Resolved once when the class loads, so a later change to the application data path is not
     * picked up.
     */
    private static String aPathToFiles = UACHelper.getInstance().getAppDataPath() + File.separator + "sec";

    /**
     * Holds the card loaded by the constructor or the one last saved successfully; null when the
     * card file could not be read.
     */
    private RSAVirtualServiceCard aVSC;

    /**
     * @param userName user name.
     * @param password password.
     */
    public VirtualServiceCardStorage(String userName, String password) {
        // Loading never throws here; callers must check getVSC for null.
        aVSC = getVSCForUser(userName, password);
    }

    /**
     * @return Returns the virtual service card.
     */
    public RSAVirtualServiceCard getVSC() {
        return aVSC;
    }

    /**
     * Reads the card file first and the key store file second. If the card deserializes but a
     * later step fails, the card is returned without a key store set; if the card file itself
     * fails, null is returned.
     */
    private RSAVirtualServiceCard getVSCForUser(String userName, String password) {
        // Read from disk.
        RSAVirtualServiceCard vsc = null;
        try {
            // Read VSC
            String vscPath = getVscPath(userName);
            FileInputStream fileIn1 = new FileInputStream(vscPath);
            ObjectInputStream in1 = new ObjectInputStream(fileIn1);

            vsc = (RSAVirtualServiceCard)in1.readObject();
            in1.close();

            // Read Keys

            String keyStorePath = getKeyStorePath(userName);
            FileInputStream fileIn2 = new FileInputStream(keyStorePath);
            ObjectInputStream in2 = new ObjectInputStream(fileIn2);
            // The key store file holds a serialized byte[] wrapping the key store bytes, matching
            // how setVSCForUser writes it.
            byte[] byteKeyStore = (byte[])in2.readObject();
            ByteArrayInputStream bin = new ByteArrayInputStream(byteKeyStore);
            in2.close();

            KeyStore ks = KeyStore.getInstance("JCEKS");
            // A wrong password makes load throw, which the generic handler below catches.
            ks.load(bin, password.toCharArray());

            vsc.setKeyStore(ks);

        } catch (FileNotFoundException e) {
            // Reached when either file is missing; if only the key store file is absent, the card
            // read above is still returned.
            aLogger.warn(ErrorCodes.EC_03_03B, "VSC not found.", e);
        } catch (Exception e) {
            aLogger.warn(ErrorCodes.EC_03_03B, "Failed to load VSC.", e);
        }
        return vsc;
    }

    private static String getKeyStorePath(String userName) {
        // For user name "user1" this gives <appdata>/sec/user1_b.bin; the name is used unaltered.
        return aPathToFiles + File.separator + userName + "_b.bin";
    }

    private static String getVscPath(String userName) {
        return aPathToFiles + File.separator + userName + "_a.bin";
    }

    /**
     * @param vsc virtual service card.
     * @param userName user name.
     * @param password password.
     * @return <b>true</b> if the virtual service card was set otherwise <b>false</b>.
     */
    public boolean setVSCForUser(RSAVirtualServiceCard vsc, String userName, String password) {
        File file;
        file = new File(aPathToFiles);
        // The result of mkdirs is ignored; if the folder cannot be created, opening the output
        // stream below throws and false is returned.
        file.mkdirs();
        try {
            // Must build the same path as getVscPath or the saved card cannot be read back.
            String vscPath = aPathToFiles + File.separator + userName + "_a.bin";
            FileOutputStream fileOut = new FileOutputStream(vscPath);
            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            out.writeObject(vsc);
            out.close();

            // Get keystore as bytes
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            // By this point the card file is already written, so a failure here leaves a card file
            // with no matching key store file.
            vsc.getKeyStore().store(bout, password.toCharArray());

            String path2 = aPathToFiles + File.separator + userName + "_b.bin";
            FileOutputStream fileOut2 = new FileOutputStream(path2);
            ObjectOutputStream out2 = new ObjectOutputStream(fileOut2);
            out2.writeObject(bout.toByteArray());
            out2.close();

            // The cache is updated only after both files are written.
            aVSC = vsc;
            return true;
        } catch (Exception e) {
            aLogger.warn(ErrorCodes.EC_03_03C, "Failed to save VSC.", e);
        }
        return false;
    }

    /**
     * @param userName the user name to check
     * @return <b>true</b> if the user has a VSC otherwise <b>false</b>.
     */
    public static boolean hasVSC(String userName) {
        // A user with a card file but no key store file still counts as having a card.
        String vscPath = getVscPath(userName);
        File vscFile = new File(vscPath);
        return vscFile.exists();
    }
}
