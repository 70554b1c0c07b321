/*
 * Builds one text string from identity fields, signs it with SHA1withRSA using an RSA private key
 * decoded from an embedded Base64 PKCS#8 string, and returns the signature as hex or Base64 text.
 * The three public entry points differ only in field order and output encoding: passwordValue and
 * passwordValue2 use signText's order, and passwordValue1 uses its own. Each call decodes the key
 * again and goes through sign, and no state is kept between calls.
 */
package com.g4b.g4bidssdk.utils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class RegisterGenerator {

    /**
     * Same field order as passwordValue2, but the signature is returned through Hex.toHexString
     * instead of Base64, so the two results for the same input differ in form.
     */
    public static String passwordValue(String name, String sex, String nation, String address, String idNumber) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, InvalidKeySpecException {

        String smText = signText(name, sex, nation, address, idNumber);

        String signStr = "PRIVATE_KEY_BASE64_PLACEHOLDER";

        // The Base64 text must decode to a PKCS#8 RSA private key; otherwise generatePrivate below
        // throws InvalidKeySpecException out of this method.
        byte[] encodedPrivateKey = Base64.decode(signStr);

        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encodedPrivateKey);

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);

        // getBytes uses the platform default charset, so non-ASCII fields can give different
        // signed bytes, and a different signature, where that default differs.
        byte[] chipEncrypt = sign(smText.getBytes(), privateKey);

        String smEncryAfterBase64 = Base64.encode(chipEncrypt);
        return Hex.toHexString(chipEncrypt);
    }

    public static String passwordValue1(String name, String sex, String nation, String address, String idNumber) throws InvalidKeyException,
            NoSuchAlgorithmException, NoSuchProviderException, SignatureException, InvalidKeySpecException {

        // Order here is sex, name, nation (dropped when null or empty), address, idNumber; for
        // name "N", sex "S", nation "X", address "", idNumber "1" this gives "SNX1" where signText
        // gives "XNS1".
        String smText = sex + name + (nation == null || nation.equals("") ? "" : nation) + address + idNumber;

        String signStr = "PRIVATE_KEY_BASE64_PLACEHOLDER";

        byte[] encodedPrivateKey = Base64.decode(signStr);

        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encodedPrivateKey);

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);

        byte[] chipEncrypt = sign(smText.getBytes(), privateKey);

        String smEncryAfterBase64 = Base64.encode(chipEncrypt);

        return smEncryAfterBase64;
    }

    public static String passwordValue2(String name, String sex, String nation, String address, String idNumber) throws InvalidKeyException,
            NoSuchAlgorithmException, NoSuchProviderException, SignatureException, InvalidKeySpecException {

        String smText = signText(name, sex, nation, address, idNumber);

        String signStr = "PRIVATE_KEY_BASE64_PLACEHOLDER";

        byte[] encodedPrivateKey = Base64.decode(signStr);

        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encodedPrivateKey);

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);

        byte[] chipEncrypt = sign(smText.getBytes(), privateKey);

        String smEncryAfterBase64 = Base64.encode(chipEncrypt);

        return smEncryAfterBase64;
    }


    public static byte[] sign(byte[] strToSign, PrivateKey priKey)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
            SignatureException {
        // Registering BouncyCastle makes the "BC" lookup on the next line succeed; repeat calls
        // are ignored once a provider of that name is installed.
        Security.addProvider(new BouncyCastleProvider());
        Signature rsaSignature = Signature.getInstance("SHA1withRSA", "BC");

        rsaSignature.initSign(priKey);

        rsaSignature.update(strToSign);
        return rsaSignature.sign();
    }

    // Signing order: nation, name, sex, address, idNumber; null or empty sex/address are skipped.
    public static String signText(String name, String sex, String nation, String address, String idNumber) {

        // Nation and idNumber are appended without a null check, so a null one becomes the text
        // null; for nation "X", name "N", sex null, address "A", idNumber "1" the result is
        // "XNA1".
        return nation + name + (sex == null || sex.equals("") ? "" : sex)
                + (address == null || address.equals("") ? "" : address) + idNumber;
    }
}
