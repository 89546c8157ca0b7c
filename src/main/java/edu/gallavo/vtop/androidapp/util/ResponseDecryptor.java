/*
 * Turns a Base64 reply into UTF-8 text, for example "aGk=" into "hi". Bad Base64 throws.
 */
package edu.gallavo.vtop.androidapp.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class ResponseDecryptor {
    public String decrypt(String reply) {
        return new String(Base64.decode(reply, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
