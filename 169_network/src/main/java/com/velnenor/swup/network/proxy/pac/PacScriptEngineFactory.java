package com.velnenor.swup.network.proxy.pac;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

class PacScriptEngineFactory {

    /**
     * The name under which the PAC script methods object is stored in the engine bindings.
     */
    static final String PAC_METHOD_OBJECT_NAME = "_javaPacScriptMethodImplementation";

    static ScriptEngine createEngine() throws ScriptException {
        // getEngineByName returns null when no JavaScript engine is available. The next line then
        // throws, and callers turn that into an empty list.
        ScriptEngine engine = new ScriptEngineManager().getEngineByName("JavaScript");
        // Must be stored before any bridge function runs, because every bridge calls methods on
        // this object.
        engine.put(PAC_METHOD_OBJECT_NAME, new PacScriptMethodsImpl());

        // Add pre-amble JavaScript that will establish a bridge to the Java PAC script methods.
        List<Method> pacMethods = Arrays.asList(PacScriptMethods.class.getMethods());
        List<String> bridgeMethod = createBridgeFunctions(pacMethods.toArray(new Method[0]));
        for (String method : bridgeMethod) {
            // The bridges are defined before the PAC script is evaluated, so the script can call
            // isInNet, dnsResolve and the rest as global functions.
            engine.eval(method);
        }

        return engine;
    }

    /**
     * Creates a list of JavaScript functions that calls the corresponding Java methods.
     *
     * @param aMethods The methods that should be bridged.
     * @return A list of strings providing JavaScript function implementations.
     */
    static List<String> createBridgeFunctions(Method... aMethods) {
        List<String> jsBridges = new ArrayList<>(aMethods.length);
        for (Method method : aMethods) {
            jsBridges.add(createBridgeFunction(method.getName(), method.getParameterTypes().length));
        }

        return jsBridges;
    }

    /**
     * Creates a JavaScript function calling the Java method with the provided name. All parameters are passed on
     * as is, and some may require cast in the Java method to be converted.
     *
     * @param aFuncName The name of the Java method.
     * @param aArgSize Number of method parameters.
     * @return The JavaScript code implementing the JavaScript function.
     */
    static String createBridgeFunction(String aFuncName, int aArgSize) {

        // Generate unique arguments pArg0,pArg1,..,pArg$n which will be forwarded to the Java methods.
        StringBuilder indexedArguments = new StringBuilder();
        // For "isInNet" with 3 parameters, this produces isInNet=function(pArg0,pArg1,pArg2){
        // return _javaPacScriptMethodImplementation.isInNet(pArg0,pArg1,pArg2); }
        for (int i = 0; i < aArgSize; i++) {
            if (indexedArguments.length() > 0) {
                indexedArguments.append(",");
            }
            indexedArguments.append("pArg");
            indexedArguments.append(i);
        }
        String args = indexedArguments.toString();

        // Assigned without var, so the function becomes a global in the engine.
        StringBuilder jsFunc = new StringBuilder(aFuncName);
        jsFunc.append("=");
        jsFunc.append("function(");
        jsFunc.append(args);
        jsFunc.append("){\n");

        jsFunc.append("return "); // Always return the result, also if it is void.
        jsFunc.append(PAC_METHOD_OBJECT_NAME);
        jsFunc.append(".");
        jsFunc.append(aFuncName);
        jsFunc.append("(");
        jsFunc.append(args);
        jsFunc.append(");\n");
        jsFunc.append("}");

        return jsFunc.toString();
    }

    private PacScriptEngineFactory() {}
}
