/*
 * Hands out one shared WinRegistryEditorImplementation, built on the first getRegistryEditor call;
 * the private constructor prevents instances.
 */
package com.velnenor.cs.registry;

/**
 * A factory for creating WinRegistryEditor objects.
 */
public class WinRegistryEditorFactory {

    private static final Object SYNCH_OBJECT = new Object();
    private static WinRegistryEditor editor = null;

    private WinRegistryEditorFactory(){
    }

    public static WinRegistryEditor getRegistryEditor(){

        // Locking on SYNCH_OBJECT stops concurrent first calls from creating two editors.
        synchronized (SYNCH_OBJECT) {
            if(editor == null){
                editor = new WinRegistryEditorImplementation();
            }
        }
        return editor;
    }

}
