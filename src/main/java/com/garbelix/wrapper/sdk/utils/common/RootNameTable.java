/*
 * Supplies host names that are kept in the source only as encrypted strings and decrypts one on
 * each call. Every public accessor passes the shared key constant and its own ciphertext constant
 * to AESUtils.decrypt. If that call throws, the accessor logs the exception and returns an empty
 * string instead of rethrowing, so callers never see the exception but must treat an empty result
 * as a failed lookup. Nothing is cached, so repeated calls decrypt again each time.
 */
package com.garbelix.wrapper.sdk.utils.common;

import com.garbelix.wrapper.util.AESUtils;
import com.garbelix.wrapper.util.LogUtils;

/**
 * 域名列表提供
 *
 */
public class RootNameTable {

    /**
     * Ciphertext constants, one per accessor below; each is only ever turned into a host name at
     * call time by decrypting it with SECRET_KEY_DOMAIN.
     */
    private static final String DOMAIN_PRIMARY = "";
    private static final String DOMAIN_SRO = "";
    private static final String DOMAIN_XHG = "";
    private static final String DOMAIN_TYN = "";
    private static final String DOMAIN_MINOR = "";
    private static final String DOMAIN_FSY = "";
    private static final String DOMAIN_LGS = "";
    private static final String DOMAIN_GSH = "";
    private static final String DOMAIN_GLOBAL = "";

    /**
     * 加密密钥
     */
    private static final String SECRET_KEY_DOMAIN = "";

    private static final String SENSITIVE_DOMAIN_ONE = "";

    /**
     * Log tag shared by the error logging in every accessor of this class.
     */
    private static final String TAG = "URLObfuscator";

    /**
     * @return 域名
     */
    public static String minor() {
        // Decrypts DOMAIN_MINOR with the shared key; any exception from AESUtils.decrypt is logged
        // and swallowed, so the method returns either the decrypted text or an empty string and
        // never throws.
        String decrypt;
        try {
            decrypt = AESUtils.decrypt(SECRET_KEY_DOMAIN, DOMAIN_MINOR);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            decrypt = "";
        }
        return decrypt;
    }

    /**
     * @return 域名
     */
    public static String primary() {
        // Same decrypt-or-empty pattern as minor(), applied to DOMAIN_PRIMARY; a caller building a
        // URL from this result should check for the empty string first.
        String decrypt;
        try {
            decrypt = AESUtils.decrypt(SECRET_KEY_DOMAIN, DOMAIN_PRIMARY);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            decrypt = "";
        }
        return decrypt;
    }

    /**
     * @return 域名
     */
    public static String sro() {
        String decrypt;
        try {
            decrypt = AESUtils.decrypt(SECRET_KEY_DOMAIN, DOMAIN_SRO);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            decrypt = "";
        }
        return decrypt;
    }

    /**
     * @return 域名
     */
    public static String xhg() {
        String decrypt;
        try {
            decrypt = AESUtils.decrypt(SECRET_KEY_DOMAIN, DOMAIN_XHG);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            decrypt = "";
        }
        return decrypt;
    }

    /**
     * @return 域名
     */
    public static String tyn() {
        String decrypt;
        try {
            decrypt = AESUtils.decrypt(SECRET_KEY_DOMAIN, DOMAIN_TYN);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            decrypt = "";
        }
        return decrypt;
    }

    /**
     * @return 域名
     */
    public static String fsy() {
        String decrypt;
        try {
            decrypt = AESUtils.decrypt(SECRET_KEY_DOMAIN, DOMAIN_FSY);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            decrypt = "";
        }
        return decrypt;
    }

    /**
     * @return 域名
     */
    public static String lgs() {
        String decrypt;
        try {
            decrypt = AESUtils.decrypt(SECRET_KEY_DOMAIN, DOMAIN_LGS);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            decrypt = "";
        }
        return decrypt;
    }

    /**
     * @return 域名
     */
    public static String gsh() {
        String decrypt;
        try {
            decrypt = AESUtils.decrypt(SECRET_KEY_DOMAIN, DOMAIN_GSH);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            decrypt = "";
        }
        return decrypt;
    }

    /**
     * @return 域名
     */
    public static String mainlandChina() {
        // Decrypts the DOMAIN_MINOR constant, the same input minor() uses, with the same logging
        // and empty-string fallback on failure.
        String decrypt;
        try {
            decrypt = AESUtils.decrypt(SECRET_KEY_DOMAIN, DOMAIN_MINOR);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            decrypt = "";
        }
        return decrypt;
    }

    /**
     * @return 域名
     */
    public static String global() {
        // Decrypts DOMAIN_GLOBAL; like every accessor here it returns an empty string when
        // decryption throws.
        String decrypt;
        try {
            decrypt = AESUtils.decrypt(SECRET_KEY_DOMAIN, DOMAIN_GLOBAL);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            decrypt = "";
        }
        return decrypt;
    }


}
