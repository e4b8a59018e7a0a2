package com.velnenor.cs.ma.fc.core.user;

import org.junit.Assert;
import org.junit.Test;

public class EmailAddressTest {

    @Test
    public void testAddressIsValidatedByTheUserInformationRules() {
        Assert.assertEquals("operator@example.com", new EmailAddress("operator@example.com").getEmailAddress());
        Assert.assertFalse(EmailAddress.isValid("operator.example.com"));
        Assert.assertFalse(EmailAddress.isValid("oper ator@example.com"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void testInvalidAddressIsRefused() {
        new EmailAddress("operator@example");
    }
}
