/*
 * Returns the name of the method that called getMethodName; index 2 skips getStackTrace and
 * getMethodName itself.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute.tess.util;

/**
 * Stacktrace utility methods.
 */
public class StackUtil {

    private StackUtil() { }

    public static String getMethodName() {
        return Thread.currentThread().getStackTrace()[2].getMethodName();
    }
}
