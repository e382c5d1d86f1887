package com.torvito.sdk.video.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class MCryptTest {

    @Test
    public void encryptThenDecryptGivesTheText() throws Exception {
        MCrypt mcrypt = new MCrypt();
        String hex = MCrypt.bytesToHex(mcrypt.encrypt("hello offer wall, 32 chars long!"));
        assertEquals("hello offer wall, 32 chars long!", new String(new MCrypt().decrypt(hex)));
        String text = "caf\u00e9 offer wall";
        assertArrayEquals(text.getBytes(), new MCrypt().decrypt(MCrypt.bytesToHex(mcrypt.encrypt(text))));
    }

    @Test
    public void emptyTextThrows() {
        assertThrows(Exception.class, () -> new MCrypt().encrypt(""));
        assertThrows(Exception.class, () -> new MCrypt().decrypt(""));
    }
}
