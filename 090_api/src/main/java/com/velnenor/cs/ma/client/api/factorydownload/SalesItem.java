/*
 * Read-only sales item with id, spc, model and its files.
 */
package com.velnenor.cs.ma.client.api.factorydownload;

import java.util.List;

public interface SalesItem {

    String getId();

    String getSpc();

    String getModel();

    List<File> getFiles();

}
