package com.lib.customtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class CustomToolsRulesTest {

    @Test
    public void codeThenDecodeGivesBackPassword() {
        String password = "pa$$wörd 123";
        String coded = CustomTools.Code(password, "kehvmyjsbbdrkp");
        assertNotEquals(password, coded);
        assertEquals(password, CustomTools.Decode(coded, "kehvmyjsbbdrkp"));
    }
}
