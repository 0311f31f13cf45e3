package com.garbelix.wrapper.util;

/**
 * The project hides its domain names (see RootNameTable) behind this decrypt call. By this
 * project's rules no working decoder is shipped: decrypt always throws, and RootNameTable's own
 * catch turns that into an empty domain.
 */
public class AESUtils {

    public static String decrypt(String key, String data) throws Exception {
        throw new UnsupportedOperationException("AESUtils.decrypt: no decoder is shipped with this project");
    }
}
