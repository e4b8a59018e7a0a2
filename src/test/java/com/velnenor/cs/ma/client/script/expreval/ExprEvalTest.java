package com.velnenor.cs.ma.client.script.expreval;

import com.velnenor.cs.ma.client.script.expreval.dataobjectinterface.FileVersionInterface;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

public class ExprEvalTest {

    @Test
    public void testExpressionWithAVariableIsEvaluatedByPriority() {
        // The session, service and script levels, as a scripted service runs.
        EvalEnvironment vEnvironment = new EvalEnvironment(new EvalEnvironment(new EvalEnvironment()));
        Assert.assertFalse(ExprEval.createVar(vEnvironment, vEnvironment, "count", ExprEval.VARTYPE_INT32,
            ExprEval.SCOPE_SCRIPT, false, "5", 0).hasErrors());

        EvalResult vResult = ExprEval.eval(vEnvironment, "1 + count * 2", new String[] {ExprEval.VARTYPE_INT32});

        Assert.assertFalse(vResult.hasErrors());
        Assert.assertEquals(11, ((EvalResultInt32) vResult).getInt32());
    }

    @Test
    public void testInt8TakesItsWholeRange() {
        EvalResult vResult = ExprEval.eval(new EvalEnvironment(), "100 + 27", new String[] {ExprEval.VARTYPE_INT8});

        Assert.assertFalse(vResult.hasErrors());
        Assert.assertEquals(127, ((EvalResultInt8) vResult).getInt8());
    }

    @Test
    public void testFileVersionsOfTheSameFileAreEqual() {
        EvalEnvironment vEnvironment = new EvalEnvironment(new EvalEnvironment(new EvalEnvironment()));
        FileVersionInterface vFile = EasyMock.niceMock(FileVersionInterface.class);
        EasyMock.replay(vFile);
        ExprEval.createVar(vEnvironment, vEnvironment, "first", "fileversion", ExprEval.SCOPE_SCRIPT, false, vFile, 0);
        ExprEval.createVar(vEnvironment, vEnvironment, "second", "fileversion", ExprEval.SCOPE_SCRIPT, false, vFile, 0);

        EvalResult vResult = ExprEval.eval(vEnvironment, "first equals second", new String[] {ExprEval.VARTYPE_BOOLEAN});

        Assert.assertFalse(vResult.hasErrors());
        Assert.assertTrue(((EvalResultBoolean) vResult).getBoolean());
    }

    @Test
    public void testSyntaxErrorIsReportedAsAProblem() {
        EvalResult vResult = ExprEval.eval(new EvalEnvironment(), "1 + * 2", new String[] {ExprEval.VARTYPE_INT32});

        Assert.assertTrue(vResult.hasErrors());
    }
}
