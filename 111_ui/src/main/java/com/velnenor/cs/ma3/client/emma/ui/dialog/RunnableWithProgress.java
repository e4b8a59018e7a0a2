/*
 * Declares a callback that performs work while reporting to a progress monitor, surfacing failures
 * as InvocationTargetException.
 */
package com.velnenor.cs.ma3.client.emma.ui.dialog;

import com.velnenor.cs.generic.progress.ProgressMonitor;

import java.lang.reflect.InvocationTargetException;

public interface RunnableWithProgress {
    public void run(ProgressMonitor pProgressMonitor)
            throws InvocationTargetException;
}
