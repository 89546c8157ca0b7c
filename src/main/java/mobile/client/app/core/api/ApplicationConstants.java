/*
 * These are interface fields, so they are implicitly public static final. PortalFragment and
 * LoadDataTask turn them into header names and values. MainActivityTest sends them raw as request
 * properties, which produces the same headers.
 */
package mobile.client.app.core.api;

/**
 * Opaque header tags and values shared with the campus server; ThemeHelper.decrypt hands each
 * back as the wire value.
 */
public interface ApplicationConstants {
    String encryptionTagEncrypted = "Xq7vTa";
    String encryptionTagStart = "k3PzW9";
    String encryptionTagLogin = "m8RtQ2";
    String encryptionOtpFirst = "c5LwN1";
    String encryptionOtpResend = "v2HsJ7";
    String encryptionTagOtp = "f9GyB4";
    String encryptionTagPage = "p4DkZ6";
    String encryptionTagVersion = "u6MxC3";
    String encryptionFcmTagEncrypted = "Hb2nRk";
    String encryptionTagIdToken = "Jw5qLs";
    String encryptedDeviceType = "Ty8cVe";
    String encryptedAnd = "a1KdQ9";
    String getEncryptionTagUser = "Ur3fXo";
    String encryptedPwdLogin = "Pz6wYm";
    String otpText = "Oe4jNt";
    String pageText = "Gh7sAi";
}
