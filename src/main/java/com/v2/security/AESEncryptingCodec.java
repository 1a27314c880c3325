/*
 * Wraps AESCrypt string encryption and decryption in two package-level static helpers that log
 * progress through WebRTCInterface. Both turn a GeneralSecurityException into a logged error and
 * an empty-string result, so callers get "" rather than an exception when the operation fails.
 */
package com.v2.security;

import com.scottyab.aescrypt.AESCrypt;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;

import java.security.GeneralSecurityException;

public class AESEncryptingCodec
{
    private static final String TAG = "AESEncryptingCodec";
    private static AESEncryptingCodec aesEncryptingCodec;
    /**
     * The password goes first in the AESCrypt call; swapping the two arguments would encrypt the
     * password with the message as its key.
     */
    protected static String aesEncrypt(String plainMessage, String password)
    {
        String encryptedText = "";
        try
        {
            WebRTCInterface.printConsolMessage(TAG,"----- Encrypting content ... ");
            encryptedText = AESCrypt.encrypt(password, plainMessage);
            WebRTCInterface.printConsolMessage(TAG,"----- Encryption successful .. ");
        } catch (GeneralSecurityException e) {
            WebRTCInterface.printConsolError(TAG, "Exception ", e);

        }
        return encryptedText;
    }

    /**
     * An empty return can mean either a failed decryption or a plaintext that was itself empty;
     * the caller cannot tell these apart.
     */
    protected static String aesDecrypt(String encryptedMessage, String password)
    {
        String plainText = "";

        try
        {
            WebRTCInterface.printConsolMessage(TAG,"Decrypting content ... ");
            plainText = AESCrypt.decrypt(password, encryptedMessage);
            WebRTCInterface.printConsolMessage(TAG,"Decryption successful");
        } catch (GeneralSecurityException e) {
            WebRTCInterface.printConsolError(TAG, "Exception ", e);

        }
        return plainText;
    }
}
