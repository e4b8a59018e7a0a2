/*
 * Stand-in for the NetStorage resource host (the static files under the preferences ng/resource.url
 * and application.update/url.root: the NG properties, the network test file, the release notes and
 * the AppSync meta data and application files that the update wizard reads, and the remote settings
 * of the client's user-behaviour collection), which cannot be had here. It is one context of the ESS
 * stand-in's server and answers from the ns folder of its data folder.
 */
package ess;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Path;

/**
 * The NetStorage files: a GET of {@code /ns/<path>} answers the file {@code ns/<path>} of the data
 * folder, read on every request, with its change time as Last-Modified; a request whose
 * If-Modified-Since is not older than the file gets 304, as the AppSync version check expects. A
 * path that names no file of the folder gets 404.
 */
class NetStorageHandler extends StandInHandler {

    static final String PATH = "/ns";

    NetStorageHandler(EssData pData) {
        super(pData, PATH, PATH.substring(1));
    }

    @Override
    void answer(HttpExchange pExchange) throws IOException {
        Path vFile = getFile(pExchange);
        if (!"GET".equals(pExchange.getRequestMethod())) {
            DistributionHandler.send(pExchange, 405, DistributionHandler.TEXT, null);
        } else if (vFile == null) {
            DistributionHandler.send(pExchange, 404, DistributionHandler.TEXT, null);
        } else {
            DistributionHandler.sendFile(pExchange, vFile);
        }
    }
}
