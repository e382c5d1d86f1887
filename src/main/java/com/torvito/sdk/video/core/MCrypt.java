/*
 * Encrypts strings with AES in CBC mode and NoPadding, using a key and IV built from fixed string
 * fields. encrypt pads with zero characters to a 16-byte boundary, and decrypt strips every
 * trailing zero byte. encrypt returns raw bytes but decrypt takes hex, so a round trip is
 * decrypt(bytesToHex(encrypt(s))).
 */
package com.torvito.sdk.video.core;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MCrypt
{
    static char[] HEX_CHARS = new char[] {
                            '0', '1', '2', '3',
                            '4', '5', '6', '7',
                            '8', '9', 'a', 'b',
                            'c', 'd', 'e', 'f',
                            };
    private String iv = "IV_PLACEHOLDER__";
    private String SecretKey = "KEY_PLACEHOLDER_";
    private IvParameterSpec ivspec;
    private SecretKeySpec keyspec;
    /**
     * encrypt and decrypt share this one Cipher and reinitialise it on each call, so an instance
     * must not be used from two threads at once.
     */
    private Cipher cipher;



    public MCrypt()
    {
        // AES needs a 16-byte IV and a 16, 24 or 32-byte key; otherwise init fails inside encrypt
        // or decrypt.
        ivspec = new IvParameterSpec(iv.getBytes());
        keyspec = new SecretKeySpec(SecretKey.getBytes(), "AES");

        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    public static String bytesToHex(byte[] bytes)
    {
        char[] hexChars = new char[bytes.length * 2];

        for (int j = 0; j < bytes.length; j++)
        {
            // Masking before the shift avoids sign extension. E.g. byte -1 gives "ff" and 0x3C
            // gives "3c".
            hexChars[j * 2] = HEX_CHARS[(bytes[j] & 0xF0) >>> 4];
            hexChars[j * 2 + 1] = HEX_CHARS[bytes[j] & 0x0F];
        }

        return new String(hexChars);
    }

    public static byte[] hexToBytes(String hexString)
    {
        if (hexString == null)
            return null;

        if (hexString.length() < 2)
        {
            return null;
        }
        else
        {
            // An odd length drops the last character, e.g. "abc" gives the single byte 0xab. A
            // pair that is not hex throws NumberFormatException.
            int nSize = hexString.length() / 2;

            byte[] hb = new byte[nSize];

            for (int i = 0; i < nSize; i++)
            {
                String strByte = hexString.substring(i*2, i*2+2);
                hb[i] = (byte)Integer.parseInt(strByte, 16);
            }
            return hb;
        }
    }

    private static String padString(String source)
    {
        char paddingChar = 0;
        int size = 16;
        // NoPadding needs whole 16-byte blocks. E.g. 20 bytes give x = 4 and 12 zero chars, for 32
        // in total, while exactly 16 bytes still get 16 more.
        int x = source.getBytes().length % size;
        int padLength = size - x;

        for (int i = 0; i < padLength; i++)
        {
            source += paddingChar;
        }

        return source;
    }

    // Encrypt the given text.
    public byte[] encrypt(String text) throws Exception
    {
        if(text == null || text.length() == 0)
            throw new Exception("Empty string");

        try {
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
            text = padString(text);
            return cipher.doFinal(text.getBytes());
        } catch (Exception e) {
            throw new Exception("[encrypt] " + e.getMessage());
        }
    }

    // Decrypt the given text; checked exceptions are rethrown undeclared.
    public byte[] decrypt(String code)
    {
        try {
            if(code == null || code.length() == 0)
                throw new Exception("Empty string");

            try {
                cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
                byte[] decrypted = cipher.doFinal(hexToBytes(code));
                int size = decrypted.length;
                if (size > 0) {
                    // Counts the trailing zero bytes from the end. E.g. 32 bytes ending in 12
                    // zeros return 20 bytes, and zero bytes at the end of the original text are
                    // removed too.
                    int padCount = 0;
                    int i = size - 1;
                    for (; i >= 0; --i) {
                        if (decrypted[i] == 0) {
                            padCount++;
                        } else {
                            break;
                        }
                    }
                    if (padCount > 0) {
                        byte[] newDecrypted = new byte[size - padCount];
                        System.arraycopy(decrypted, 0, newDecrypted, 0, size - padCount);
                        decrypted = newDecrypted;
                    }
                }
                return decrypted;
            } catch (Exception e) {
                throw new Exception("[decrypt] " + e.getMessage());
            }
        } catch (Throwable thrown) {
            // The wrapped Exception escapes as it is, so callers can receive a checked
            // java.lang.Exception.
            throw MCrypt.<RuntimeException>sneakyThrow(thrown);
        }
    }

    // Lets a checked exception escape without a throws clause.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased at runtime, so the throwable is rethrown unchanged; the
        // RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }
}
