/*
 * Builds a JavaScript engine prepared for PAC scripts. It binds a PacScriptMethodsImpl instance
 * under a fixed global name, then defines one global JavaScript function for each public method of
 * PacScriptMethods, and each of these functions forwards its arguments to that instance. The
 * returned engine is then ready for a PAC script to be evaluated in it.
 */
package com.velnenor.cs.network.proxy.pac;

import com.velnenor.swup.network.proxy.pac.PacScriptMethods;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

class PacScriptEngineFactory {

    static final String PAC_METHOD_OBJECT_NAME = "_javaPacScriptMethodImplementation";

    private PacScriptEngineFactory() {
        // Declared to hide the public constructor
    }

    static ScriptEngine createEngine() throws ScriptException {
        // getEngineByName returns null when no JavaScript engine is available, and the following
        // put then throws; the evaluator's catch turns this into an empty proxy list.
        ScriptEngine scriptEngine = new ScriptEngineManager().getEngineByName("JavaScript");
        scriptEngine.put(PAC_METHOD_OBJECT_NAME, new PacScriptMethodsImpl());

        for (String functionAsJs : createBridgeFunctions(PacScriptMethods.class.getMethods())) {
            scriptEngine.eval(functionAsJs);
        }
        return scriptEngine;
    }

    static List<String> createBridgeFunctions(Method... aMethods) {
        List<String> functions = new ArrayList<String>(aMethods.length);
        for (Method method : aMethods) {
            functions.add(createBridgeFunction(method.getName(), method.getParameterTypes().length));
        }
        return functions;
    }

    static String createBridgeFunction(String aMethodName, int aNrParams) {
        StringBuilder functionDecl = new StringBuilder();
        for (int i = 0; i < aNrParams; i++) {
            if (functionDecl.length() > 0) {
                functionDecl.append(","); // $NON-NLS-1$
            }
            functionDecl.append("pArg").append(i); // $NON-NLS-1$
        }
        String params = functionDecl.toString();
        StringBuilder methodCall = new StringBuilder(aMethodName);

        // For example ("isInNet", 3) yields isInNet=function(pArg0,pArg1,pArg2){ return
        // _javaPacScriptMethodImplementation.isInNet(pArg0,pArg1,pArg2); }, and zero parameters
        // yields empty parentheses on both sides.
        methodCall.append("=function(").append(params).append("){\n"); // $NON-NLS-1$
        methodCall.append("return ").append(PAC_METHOD_OBJECT_NAME).append("."); // $NON-NLS-1$
        methodCall.append(aMethodName).append("(").append(params).append(");\n");
        methodCall.append("}");

        return methodCall.toString();
    }
}
