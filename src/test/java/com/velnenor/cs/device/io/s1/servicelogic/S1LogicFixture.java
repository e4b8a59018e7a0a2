package com.velnenor.cs.device.io.s1.servicelogic;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.easymock.EasyMock;

/**
 * What the core and the S1 utilities give an S1 service logic: the context of an identified
 * device, a config holding named service files, and utilities whose update XML lists one file per
 * asked tag ("file:TAG"), that name the partition image and boot delivery they send in the same
 * way, and that record each call, and each zip file sent with the files left out of it.
 */
public class S1LogicFixture implements InvocationHandler {

    private final List<String> aCalls = new ArrayList<>();

    private final Map<String, Object[]> aArguments = new HashMap<>();

    private final Map<String, List<String>> aSentZipFiles = new LinkedHashMap<>();

    private final Map<String, Exception> aFailures = new HashMap<>();

    /**
     * @return utilities recording their calls into this fixture
     */
    public S1ServiceLogicUtils utils() {
        return (S1ServiceLogicUtils) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {S1ServiceLogicUtils.class}, this);
    }

    /**
     * Lets the next call of the method throw.
     */
    public void failOnce(String pMethod, Exception pException) {
        aFailures.put(pMethod, pException);
    }

    /**
     * @return the names of the called methods, in call order
     */
    public List<String> calls() {
        return aCalls;
    }

    /**
     * @return the arguments of the last call of the method
     */
    public Object[] arguments(String pMethod) {
        return aArguments.get(pMethod);
    }

    /**
     * @return the names of the zip files sent, each with the files left out of it, in send order
     */
    public Map<String, List<String>> sentZipFiles() {
        return aSentZipFiles;
    }

    @Override
    public Object invoke(Object pProxy, Method pMethod, Object[] pArguments) throws Exception {
        String vName = pMethod.getName();
        aCalls.add(vName);
        aArguments.put(vName, pArguments);
        Exception vFailure = aFailures.remove(vName);
        if (vFailure != null) {
            throw vFailure;
        }
        switch (vName) {
            case "getTagValues":
                List<String> vFiles = new ArrayList<>();
                for (String vTag : (String[]) pArguments[2]) {
                    vFiles.add(pArguments[1] + ":" + vTag);
                }
                return vFiles;
            case "sendPartitionImage":
            case "updateBootDelivery":
                return pArguments[3] + ":" + pArguments[4];
            case "sendZipFile":
                String[] vExcluded = (String[]) pArguments[4];
                aSentZipFiles.put(String.valueOf(pArguments[3]),
                    vExcluded == null ? new ArrayList<>() : Arrays.asList(vExcluded));
                return null;
            case "getMultiSelectValues":
                Map<String, String> vColours = new LinkedHashMap<>();
                vColours.put("Black", "black.ta");
                return vColours;
            default:
                return pMethod.getReturnType() == boolean.class ? Boolean.FALSE : null;
        }
    }

    /**
     * @return the context of a device of the colour and IMEI, whose SIM lock is not reusable; the
     *         caller replays it
     */
    public static ExecutingContext context(Color pColour, String pIMEI) {
        IdentificationResult vIdentification = EasyMock.niceMock(IdentificationResult.class);
        EasyMock.expect(vIdentification.getColor()).andReturn(pColour).anyTimes();
        EasyMock.expect(vIdentification.getIMEI()).andReturn(pIMEI).anyTimes();
        EasyMock.expect(vIdentification.getIdentifier("SIMLockReusable")).andReturn("false").anyTimes();
        ExecutingContext vContext = EasyMock.niceMock(ExecutingContext.class);
        EasyMock.expect(vContext.getChannel()).andReturn(EasyMock.niceMock(GenericChannel.class)).anyTimes();
        EasyMock.expect(vContext.getIdentficationResult()).andReturn(vIdentification).anyTimes();
        EasyMock.replay(vIdentification);
        return vContext;
    }

    /**
     * @param pKeysAndNames each key of the config followed by the name of its service file
     * @return a config holding a service file of that name under each key
     */
    public static ExecutingServiceConfig config(Object... pKeysAndNames) {
        Map<Object, ServiceFile> vFiles = new HashMap<>();
        for (int i = 0; i < pKeysAndNames.length; i += 2) {
            String vName = (String) pKeysAndNames[i + 1];
            vFiles.put(pKeysAndNames[i], (ServiceFile) Proxy.newProxyInstance(S1LogicFixture.class.getClassLoader(),
                new Class<?>[] {com.sonyericsson.cs.ma.tess.api.TessFile.class},
                (pProxy, pMethod, pArguments) -> "toString".equals(pMethod.getName()) ? vName : null));
        }
        ExecutingServiceConfig vConfig = EasyMock.niceMock(ExecutingServiceConfig.class);
        EasyMock.expect(vConfig.getAttribute(EasyMock.anyObject(), EasyMock.anyObject()))
            .andAnswer(() -> vFiles.get(EasyMock.getCurrentArguments()[1])).anyTimes();
        EasyMock.replay(vConfig);
        return vConfig;
    }

    /**
     * @return a protocol whose cached version response holds the two id codes
     */
    public static S1Protocol protocol() throws Exception {
        S1Protocol vProtocol = EasyMock.niceMock(S1Protocol.class);
        EasyMock.expect(vProtocol.getCachedVersionResponseBytes(EasyMock.anyObject()))
            .andReturn("IDCODE_1=\"A1\";IDCODE_2=\"B2\"".getBytes(StandardCharsets.US_ASCII)).anyTimes();
        EasyMock.replay(vProtocol);
        return vProtocol;
    }
}
