package com.velnenor.cs.ma3.client.servercomm;

import com.sonyericsson.cs.ma3.common.communication.coding.ObjectCoder;
import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ErrorResponse;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Assert;
import org.junit.Test;

public class ServerCallTest {

    private static class TestCall extends ServerCall {
        @Override
        public ClientRequest getRequest() {
            return null;
        }

        @Override
        public String handleResponse(ServerResponse pResponse) {
            return null;
        }
    }

    @Test
    public void testErrorResponseFromTheServerBecomesItsException() throws Exception {
        ByteArrayOutputStream vWire = new ByteArrayOutputStream();
        ObjectCoder.encodeObjectStream(vWire, new Object[] {new ErrorResponse(-2, "no permission")}, null);
        Object[] vReceived = ObjectCoder.decodeObjectInputStream(new ByteArrayInputStream(vWire.toByteArray()));

        TestCall vCall = new TestCall();
        vCall.handleWrongResponse((ServerResponse) vReceived[0]);

        Assert.assertEquals("no permission", vCall.getErrorMessage());
        try {
            vCall.verifyCorrectResult();
            Assert.fail();
        } catch (DatabaseErrorNoPermissionException pEx) {
            Assert.assertEquals(-2, pEx.getErrorCode());
        }
    }
}
