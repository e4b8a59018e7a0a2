package com.sonyericsson.cs.ma.tess.engine;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * Compiles the Groovy code of a service into the class it declares. The Groovy script engine is
 * looked up through javax.script, so it must be on the class path at run time.
 */
public class GroovyClassCreator {

    private static final String ENGINE_NAME = "groovy";

    private final String aCode;

    /**
     * Creates a class creator.
     *
     * @param pCode
     *            the Groovy code of the service
     */
    public GroovyClassCreator(String pCode) {
        aCode = pCode;
    }

    /**
     * Compiles the code. The Groovy engine gives back the class itself when the code declares a
     * class and not a script.
     *
     * @return the class declared by the code
     * @throws ScriptException
     *             if the code cannot be compiled, does not declare a class or no Groovy engine is
     *             available
     */
    public Class<?> parse() throws ScriptException {
        ScriptEngine vEngine = new ScriptEngineManager(GroovyClassCreator.class.getClassLoader())
                .getEngineByName(ENGINE_NAME);
        if (vEngine == null) {
            throw new ScriptException("No script engine available for " + ENGINE_NAME);
        }
        Object vResult = vEngine.eval(aCode);
        if (!(vResult instanceof Class)) {
            throw new ScriptException("The code does not declare a class.");
        }
        return (Class<?>) vResult;
    }
}
