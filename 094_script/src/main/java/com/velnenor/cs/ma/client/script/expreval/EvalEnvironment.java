/*
 * Holds named variables for expression evaluation in a chain of environments, where a name missing
 * here is looked up in the parent passed as the global environment. Every constructor starts in
 * check mode. In check mode a missing variable reads as null, and the last method result and
 * client type get placeholder answers instead of asking the ScriptEnvironment callback.
 * setMode(false) switches to real evaluation, where missing names throw and the callback is
 * queried. clone copies this level's map and clones the parent chain recursively, while the
 * callback object is shared.
 */
package com.velnenor.cs.ma.client.script.expreval;

import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.ma.client.script.expreval.nodes.DataTypeNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.ArrayNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.BoolNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.NumberNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.StringNode;
import com.velnenor.cs.ma.client.script.expreval.parser.VariableInterface;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class EvalEnvironment implements VariableInterface, Cloneable {

    /**
     * Callback that supplies values from the running script: the last method result, raw GDFS
     * bytes by name and the client type bytes.
     */
    public interface ScriptEnvironment {
        public boolean getLastMethodResult();

        public byte[] getGdfsVariable(String aVarName);

        public byte[] getClientTypeVariable();
    }

    /**
     * Parent environment, or null for a root; getVariable and copyVariablesFrom reach into it.
     */
    private EvalEnvironment aGlobalEnvironment;
    private ScriptEnvironment aScriptEnvironment;

    private HashMap<String, Variable> aVariables;
    /**
     * True means check mode; set true by the constructor and changed only through setMode.
     */
    private boolean aCheckOnly;

    public EvalEnvironment(EvalEnvironment aGlobalEnvironment, ScriptEnvironment aScriptEnvironment) {
        this.aGlobalEnvironment = aGlobalEnvironment;
        this.aScriptEnvironment = aScriptEnvironment;
        this.aCheckOnly = true;

        aVariables = new HashMap<String, Variable>();
    }

    public EvalEnvironment(EvalEnvironment aGlobalEnvironment) {
        this(aGlobalEnvironment, null);
    }

    public EvalEnvironment() {
        this(null, null);
    }

    EvalEnvironment geParentEnvironment() {
        return aGlobalEnvironment;
    }

    /**
     * Removes the name from this level's map only, leaving any parent's variable of the same name
     * reachable; returns whether something was removed.
     */
    protected boolean deleteVar(String aName) {

        Variable vControlVariable = aVariables.remove(aName);

        if (vControlVariable == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Searches this level first, then recurses through the parents, so a local variable shadows a
     * parent's one of the same name; null when no level has it.
     */
    public Variable getVariable(String aName) {
        Variable vReturnVar = aVariables.get(aName);

        if (vReturnVar == null && aGlobalEnvironment != null) {
            vReturnVar = aGlobalEnvironment.getVariable(aName);
        }

        return vReturnVar;
    }

    /**
     * Replaces any variable already stored under the name at this level.
     */
    protected void addVariable(String aName, Variable aVar) {
        aVariables.put(aName, aVar);
    }

    /**
     * If checkMode == true, missing variables yield null instead of an exception and
     * script environment values are not queried
     */
    @Override
    public void setMode(boolean checkMode) {
        this.aCheckOnly = checkMode;
    }

    /* =============== Interface implementations === */
    @Override
    public DataTypeNode getVariableValue(String aName) throws ExprEvalException {

        // The two last-method-result names are answered directly and never looked up as variables.
        if (!aName.equals("VarLastMethodResult") && !aName.equals("sLastMethodResult")) {
            Variable vVar = getVariable(aName);
            if (vVar == null) {
                // A root environment has no parent to consult.
                vVar = geParentEnvironment() != null ? geParentEnvironment().getVariable(aName) : null;
                if (vVar == null) {
                    // Check mode reports a missing variable as null so checking can go on;
                    // otherwise it throws with category 1.
                    if (aCheckOnly) {
                        return null;
                    } else {
                        throw new ExprEvalException("Variable not found: " + aName, 1);
                    }
                } else {
                    return vVar.getValue();
                }
            } else {
                return vVar.getValue();
            }
        } else {
            boolean vLastMethodResultExpr;

            // Check mode assumes the last method succeeded without calling the script environment.
            if (aCheckOnly) {
                vLastMethodResultExpr = true;
            } else {
                vLastMethodResultExpr = aScriptEnvironment.getLastMethodResult();
            }

            return new BoolNode(vLastMethodResultExpr);
        }
    }

    @Override
    public DataTypeNode getGdfsVariable(String aName, boolean aConvertTrailingZeros)
            throws ExprEvalException {

        // Queried even in check mode when a script environment is present.
        byte[] vVarData = aScriptEnvironment != null ? aScriptEnvironment.getGdfsVariable(aName) : null;

        // With no script environment the data is null, so check mode yields null and real mode
        // throws with category 1.
        if (vVarData == null) {
            if (aCheckOnly) {
                return null;
            } else {
                throw new ExprEvalException("GDFS variable not found: " + aName, 1);
            }
        } else {

            // Strips trailing zero bytes only; {0,5,0,7,0} becomes {0,5,0,7}.
            if (aConvertTrailingZeros) {
                int vEnd = vVarData.length - 1;

                while (vEnd >= 0 && vVarData[vEnd] == 0) {
                    vEnd--;
                }

                // All-zero or empty data leaves no byte, giving an empty array.
                vVarData = Arrays.copyOf(vVarData, vEnd + 1);
            }

            // Each remaining byte becomes one NumberNode through
            // ByteUtils.signedByteToUnsignedByte, and the array is tagged with NumberNode as its
            // element type.
            DataTypeNode[] vArrayNodes = new DataTypeNode[vVarData.length];

            for (int i = 0; i < vArrayNodes.length; i++) {
                vArrayNodes[i] = new NumberNode(ByteUtils.signedByteToUnsignedByte(vVarData[i]));
            }

            return new ArrayNode(vArrayNodes, NumberNode.class);
        }
    }

    @Override
    public DataTypeNode getClientTypeVariable() {

        String vValue = null;

        // Check mode gives a blank StringNode without touching the script environment.
        if (aCheckOnly) {
            vValue = "";
        } else {
            // new String(byte[]) decodes with the platform's default charset.
            vValue = new String(aScriptEnvironment.getClientTypeVariable());
        }

        StringNode vStringNode = new StringNode(vValue);

        return vStringNode;
    }

    /**
     * HashMap.clone is shallow: the clone gets its own name table but shares the Variable objects,
     * so adding or removing names stays separate while changes made inside a shared Variable show
     * in both.
     */
    @Override
    public Object clone() {

        // The no-argument constructor would leave check mode on, so aCheckOnly is copied
        // explicitly below.
        EvalEnvironment vClone = new EvalEnvironment();

        vClone.aVariables = (HashMap<String, Variable>) aVariables.clone();

        if (aGlobalEnvironment != null) {
            vClone.aGlobalEnvironment = (EvalEnvironment) aGlobalEnvironment.clone();
        } else {
            vClone.aGlobalEnvironment = null;
        }

        vClone.aScriptEnvironment = aScriptEnvironment;

        vClone.aCheckOnly = aCheckOnly;

        return vClone;

    }

    /**
     * Copies the variables of aEnvironment's global environment into this environment
     * 
     * @param aEnvironment
     * @param aOverwrite Whether already existing variables get replaced
     */
    public void copyVariablesFrom(EvalEnvironment aEnvironment, boolean aOverwrite) {
        // Reads only the own map of aEnvironment's direct parent, not aEnvironment's local
        // variables or any further ancestors; aEnvironment must have a parent.
        Collection<Variable> vVariables = aEnvironment.aGlobalEnvironment.aVariables.values();

        for (Variable var : vVariables) {
            // Existence is checked through this whole chain, so a name held only by a parent also
            // counts.
            boolean vAlreadyExists = getVariable(var.getName()) != null;

            // With overwrite, the name is removed from this level and from the direct parent, so
            // this environment must then have a parent.
            if (vAlreadyExists && aOverwrite) {
                deleteVar(var.getName());
                aGlobalEnvironment.deleteVar(var.getName());
            }

            if (!aOverwrite && vAlreadyExists) {
                continue;
            }

            // Constants are shared as the same Variable object. Others are recreated through
            // ExprInternal.createVar, reading from aEnvironment and writing here, in service scope
            // and not constant, with the name as value, start line -1 and flag false.
            if (var.isConstant()) {
                addVariable(var.getName(), var);
            } else {
                ExprInternal.createVar(this, aEnvironment, var.getName(), var.getType(),
                        ExprEval.SCOPE_SERVICE, false, var.getName(), -1, false);
            }
        }

    }

}
