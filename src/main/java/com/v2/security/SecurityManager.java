/*
 * Public entry point for the security package. Each call passes unchanged to the package-level
 * Jwt, KeyGenerator or AESEncryptingCodec helpers, so callers outside the package never reach
 * those helpers directly.
 */
package com.v2.security;

public class SecurityManager
{

    public static String createConnectionJwt(String publicKey, String privateKey) {
        return Jwt.createConnectionJwt(publicKey, privateKey);
    }

    public static String readPublicKeyFromJwt(String jwtToken, String privateKey) {
        return Jwt.readPublicKeyFromJwt(jwtToken, privateKey);
    }

    /**
     * Public and private keys share the same process-wide exponent and modulus; only the output
     * radix differs, decimal here and hex in createPrivateKey.
     */
    public static String createPublicKey(String clientRandom)
    {
        return KeyGenerator.createSecret(clientRandom,false);
    }

    public static String createPrivateKey(String serverRandom)
    {
        return KeyGenerator.createSecret(serverRandom,true);
    }

    public static String encryptMessage(String plainMessage, String key)
    {
        return AESEncryptingCodec.aesEncrypt(plainMessage, key);
    }

    public static String decryptMessage(String encryptedMessage, String key)
    {
        return AESEncryptingCodec.aesDecrypt(encryptedMessage, key);
    }
}
