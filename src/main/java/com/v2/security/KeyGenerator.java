/*
 * Raises a decimal integer string to a random exponent modulo a fixed large constant and renders
 * the result in decimal or hexadecimal. The first call creates the modulus and exponent, and every
 * later call in the process reuses them.
 */
package com.v2.security;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

public class KeyGenerator {
    private static String prime_key = "2381927128365107155314115315141600661103002554852265029758893138132466739763375798646964314943854547309700511861262921628508170964317939580858880223974843";
    private static Random random = new SecureRandom();
    private static String exponentText = "";
    private static BigInteger exp = null;
    private static BigInteger mod = null;
    protected static String createSecret(String secret, boolean isPrivate)
    {
        // exponentText doubles as the initialised flag. The exponent is uniform from 1 to 2^(n-1),
        // where n is the modulus bit length; for an 8-bit modulus that is 1 to 128.
        if(exponentText.isEmpty()) {
            mod = new BigInteger(prime_key);
            exp = new BigInteger(mod.bitLength() - 1, random).add(BigInteger.ONE);
            exponentText = exp.toString();
        }
        String secretKey;
        // isPrivate only picks the radix, so a result of 255 comes back as "255" when false and
        // "ff" when true. The secret must parse as a decimal integer or BigInteger throws
        // NumberFormatException, and a null becomes "null" and throws too.
        if(!isPrivate)
            secretKey = new BigInteger(""+secret).modPow(exp, mod).toString(10);
        else
            secretKey = new BigInteger(""+secret).modPow(exp, mod).toString(16);

        return secretKey;
    }
}
