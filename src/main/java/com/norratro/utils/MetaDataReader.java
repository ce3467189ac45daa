/*
 * Reads named values from an XML resource given by id, and for the application key can decrypt an
 * encrypted form. readMetaData returns the text of the first element with the requested name.
 * getApplicationKey reads ApplicationKey as plain text when a Development element has text.
 * Otherwise it reads EncryptApplicationKey, Base64-decodes it and decrypts it with AesCipher,
 * using a key from getSignatureKey that depends on the service id or the app's signing
 * certificate.
 */
package com.norratro.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import com.norratro.config.ServiceRegistry;
import com.norratro.utils.android.Logger;

import java.security.MessageDigest;

public class MetaDataReader {

    /**
     * Element names looked up in the metadata XML. The encrypted form of a value is stored under
     * the same name with Encrypt in front.
     */
    private static String appIdKey = "ApplicationId";
    private static String appKeyKey = "ApplicationKey";
    private static String developmentKey = "Development";
    private static String consumerKeyKey = "ConsumerKey";
    private static String consumerSecretKey = "ConsumerSecret";

    public static String getApplicationId(Context context, int data) {
        return readMetaData(context, data, appIdKey);
    }

    /**
     * Returns the text of the first START_TAG named tag. The result is an empty string when the
     * resource cannot be opened, the tag is absent or parser.next fails. It is null when reading
     * the event type or the tag's text throws, for example when nextText meets child elements.
     */
    protected static String readMetaData(Context context, int data, String tag) {
        String value = "";
        try {
            XmlResourceParser parser = null;

            try {
                parser = context.getResources().getXml(data);
            } catch (Exception e) {
                Logger.logErrorMessage("getData error:" + e.toString());
                return ("");
            }

            try {
                while (true) {
                    try {
                        parser.next();
                    } catch (Exception e) {
                        break;
                    }
                    if (parser.getEventType() == XmlResourceParser.END_DOCUMENT) {
                        break;
                    }

                    if (parser.getEventType() == XmlResourceParser.START_TAG) {
                        if (tag.equals(parser.getName())) {
                            value = parser.nextText();
                            break;
                        }
                    }
                }
            }
            catch (Exception e) {
                value = null;
            }
            finally {
                try {parser.close();} catch (Exception e) {}
            }
        } catch (Exception e) {
            value = "";
        }

        return value;
    }

    public static String getDevelopment(Context context, int data) {
        return readMetaData(context, data, developmentKey);
    }

    protected static String readEncryptedMetaData(Context context, int data, String tag) {
        String value = "";
        try {
            String encrypted = readMetaData(context, data, "Encrypt" + tag);
            Base64Decoder belper = new Base64Decoder();
            // Any exception while reading, decoding or decrypting leaves the empty string as the
            // result.
            value = new String(AesCipher.decrypt(belper.decode(encrypted), MetaDataReader.getSignatureKey(context)), "UTF-8");
        } catch (Exception e) {
        }

        return value;
    }

    public static String getApplicationKey(Context context, int data) {
        String key = "";
        try {
            String dev = getDevelopment(context, data);

            // A non-empty Development value selects the plain key. An empty one, which is also
            // what a missing element returns, selects the encrypted key. A null value throws and
            // leaves the key empty.
            key = 0 != dev.length() ? readMetaData(context, data, appKeyKey) : readEncryptedMetaData(context, data, appKeyKey);
        } catch (Exception e) {
            Logger.logErrorMessage("error:" + e.toString());
        }

        return (key);
    }

    /**
     * Derives a 16-byte key as the MD5 of a string. That string is fixed for service ids 3, 11 and
     * 12; otherwise it is the HexEncoder form of the SHA-1 of the first signing certificate.
     * Returns null if the package info or a digest cannot be obtained.
     */
    protected static byte[] getSignatureKey(Context context) {
        String signature = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            if (ServiceRegistry.getInstance().getServiceId() == 3 || ServiceRegistry.getInstance().getServiceId() == 11 || ServiceRegistry.getInstance().getServiceId() == 12) {
                signature = "eivmahyg57dkadvp";
            } else {
                byte[] shaed = sha1.digest(packageInfo.signatures[0].toByteArray());
                HexEncoder encoder = new HexEncoder();
                signature = encoder.encode(shaed);
            }
        } catch (Exception e) {
            return null;
        }

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            md5.update(signature.getBytes());
            byte[] bytes = md5.digest();

            return bytes;
        } catch (Exception e) {
            Logger.logErrorMessage("Exception :: " + e.toString());
        }
        return null;

    }
}
