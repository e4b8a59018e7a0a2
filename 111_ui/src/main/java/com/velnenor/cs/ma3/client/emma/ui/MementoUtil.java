/*
 * Reads an integer from a memento, falling back to a caller's default when the memento or key is
 * absent.
 */
package com.velnenor.cs.ma3.client.emma.ui;

import org.eclipse.ui.IMemento;

public class MementoUtil {

    private MementoUtil() {
    }

    public static int getInt(final IMemento memento, final String key, final int defaultValue) {
        if (memento != null) {
            Integer value = memento.getInteger(key);
            if (value != null) {
                return value;
            }
        }
        return defaultValue;
    }
}
