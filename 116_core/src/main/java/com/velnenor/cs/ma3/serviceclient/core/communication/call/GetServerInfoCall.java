package com.velnenor.cs.ma3.serviceclient.core.communication.call;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetServerInfoRequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetServerInfoResponse;
import com.velnenor.cs.ma3.client.servercomm.ServerCall;

import java.util.Map;

/**
 * Instantiate the GetServerSettings call used in Service Client.
 */
public class GetServerInfoCall extends ServerCall {
    private String aServerName = null;
    private Map<String, String> aServerSettings;

    /**
     * Instantiates a new GetServerSettings call
     */
    public GetServerInfoCall() {
    }

    @Override
    public ClientRequest getRequest() {
        return new GetServerInfoRequest();
    }

    @Override
    public String handleResponse(ServerResponse response) {
        if (response instanceof GetServerInfoResponse) {
            final GetServerInfoResponse osr = (GetServerInfoResponse)response;
            aServerName = osr.getServerName();
            // A missing server name becomes "" so callers get non-null after success; before any
            // response the name is still null.
            if (aServerName == null) {
                aServerName = "";
            }
            aServerSettings = osr.getSettings();
            return null;
        }
        return handleWrongResponse(response);
    }

    /**
     * Gets the server name
     *
     * @return server name
     */
    public String getServerName() {
        return aServerName;
    }

    /**
     * Gets the content of one named server setting.
     *
     * @param aSettingName
     *            the a setting name
     * @return the server setting, or null if setting couldn't be found
     */
    public String getServerSetting(String aSettingName) {
        // Returns null both before a response is handled and when the setting is absent.
        return aServerSettings != null ? aServerSettings.get(aSettingName) : null;
    }
}
