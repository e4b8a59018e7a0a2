package com.sonyericsson.cs.softwarerevisionlogic;

import org.junit.Assert;
import org.junit.Test;

public class RevisionComparatorTest {

    private final RevisionComparator aComparator = new RevisionComparator();

    @Test
    public void testEDreamComparesGroupsAsNumbers() throws RevisionLogicException {
        Assert.assertEquals(1, aComparator.compareRevisions("1.2.A.3.10", "1.2.A.3.9"));
        Assert.assertEquals(-1, aComparator.compareRevisions("1.2.A.3.9", "1.2.A.3.10"));
        Assert.assertEquals(0, aComparator.compareRevisions("1.2.A.3.9", "1.2.A.3.9"));
    }

    @Test
    public void testEDreamIsNewerThanLegacy() throws RevisionLogicException {
        Assert.assertEquals(1, aComparator.compareRevisions("1.0.A.0.1", "R9A099"));
        Assert.assertEquals(-1, aComparator.compareRevisions("R9A099", "1.0.A.0.1"));
    }

    @Test(expected = RevisionLogicException.class)
    public void testUnlikeShapesCannotBeCompared() throws RevisionLogicException {
        aComparator.compareRevisions("AB12", "12.3");
    }
}
