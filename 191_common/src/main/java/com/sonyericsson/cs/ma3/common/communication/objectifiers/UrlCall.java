package com.sonyericsson.cs.ma3.common.communication.objectifiers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

/**
 * Gets a generated resource from a URL and creates the object it holds with an
 * {@link Objectifier}. A missing resource fails with a {@link java.io.FileNotFoundException}.
 *
 * @param <T> the type of the object at the URL
 */
public class UrlCall<T> implements Callable<T> {

    /** The URL of the resource. */
    private final URL aUrl;

    /** The objectifier that reads the resource. */
    private final Objectifier aObjectifier;

    /** The class of the object at the URL. */
    private final Class<T> aClass;

    /** Whether the resource is gzipped. */
    private final boolean aIsResourceZipped;

    /**
     * Creates a new call.
     *
     * @param pUrl the URL of the resource
     * @param pObjectifier the objectifier that reads the resource
     * @param pClass the class of the object at the URL
     * @param pIsResourceZipped whether the resource is gzipped
     */
    public UrlCall(URL pUrl, Objectifier pObjectifier, Class<T> pClass, boolean pIsResourceZipped) {
        aUrl = pUrl;
        aObjectifier = pObjectifier;
        aClass = pClass;
        aIsResourceZipped = pIsResourceZipped;
    }

    /**
     * Gets the resource and creates its object.
     *
     * @return the object at the URL
     * @throws Exception if the resource cannot be read (a
     *             {@link java.io.FileNotFoundException} if it does not exist) or objectified
     */
    @Override
    public T call() throws Exception {
        URLConnection vConnection = aUrl.openConnection();
        try {
            InputStream vInputStream = vConnection.getInputStream();
            try {
                if (aIsResourceZipped) {
                    vInputStream = new GZIPInputStream(vInputStream);
                }
                return aObjectifier.objectify(vInputStream, aClass);
            } finally {
                vInputStream.close();
            }
        } finally {
            if (vConnection instanceof HttpURLConnection) {
                ((HttpURLConnection) vConnection).disconnect();
            }
        }
    }

    @Override
    public String toString() {
        return aUrl.toString();
    }
}
