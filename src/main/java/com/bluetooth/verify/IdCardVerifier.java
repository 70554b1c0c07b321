/*
 * Checks a signed request buffer, runs card authentication through `CardSecurity`, and packs the
 * encrypted result into a `ResultModel`. `handleCommand` is the entry point: it splits the buffer,
 * verifies its signature, then calls `parseAndEncrypt`. That method lets `authenticate` fill the
 * instance buffers (`names`, `cipherBuffer`, `headerBuffer`, `extraBuffer`), which it and
 * `handleCommand` then read. It hashes part of the header with SM3 and SM4-encrypts a hex and
 * string form of header, seed, flag and extra bytes. The same `result` object and buffers are
 * reused on every call to one instance.
 */
package com.bluetooth.verify;

import android.util.Base64;

import com.bluetooth.processor.CardProcessor;
import com.bluetooth.util.PacketUtil;
import com.bluetooth.model.ResultModel;
import com.bluetooth.model.KeyConfig;
import com.example.sdtverify.sdtVerify;
import cn.com.quameto.reader.BleManager;
import cn.com.quameto.security.CardSecurity;

import java.util.Arrays;

/**
 * 验证身份证验证类
 */
public class IdCardVerifier implements CardProcessor {

    /**
     * 密钥种子长度
     */
    private short seedLength = 0x0010;
    /**
     * 算法标志长度
     */
    private short tagLength = 2;
    /**
     * 用于存储照片数据存储文件的路径
     */
    private String[] names = new String[1];
    /**
     * 指定存储路径的内存是否有足够长度
     */
    private short[] lengths = new short[1];
    /**
     * 用于存储认证返回的数据
     */
    private byte[] cipherBuffer = new byte[285];
    /**
     * 用于存储cipherBuffer中数据长度
     */
    private short[] outLengths = new short[1];
    /**
     * 用于存储IDBlock中所有数据内容
     */
    private byte[] headerBuffer = new byte[44];
    /**
     * 用于存储IDBlock中数据长度
     */
    private short[] extraLengths = new short[1];
    /**
     * 用于将IDBlock中的某些字节进行合并
     */
    private byte[] extraBuffer = new byte[2 + 16 + 4 + 4 + 4 + 4 + 16];
    /**
     * 用于存储ID验证数据
     */
    private byte[] encryptedData = null;
    /**
     * 用于存储返回值
     */
    private ResultModel result = new ResultModel();
    private String hexIdBlock2Bytes;
    private String wzPath;


    /**
     * id验证参数组装
     *
     * @param seed      密钥种子
     * @param salt      算法标志
     * @param flag      是否拍照
     */
    private int parseAndEncrypt(BleManager connector, CardSecurity cardSecurity, byte[] seed, byte[] salt, boolean flag) {
        // `authenticate` writes into the instance arrays passed here. Its return code is mapped by
        // `handleCommand`: 0 to status 0, 7 to status 2, anything else to status 1.
        int nRet = cardSecurity.authenticate(connector, seedLength, seed, tagLength, salt, names, lengths, cipherBuffer, outLengths, headerBuffer, extraLengths, extraBuffer, flag);

        String headerHex;
        // The plaintext is the uppercase hex of the header, the seed and flag converted by
        // `PacketUtil`, then the uppercase hex of `extraBuffer`.
        String strPlain = toHexString(headerBuffer) + PacketUtil.bytesToString(seed) + PacketUtil.bytesToString(salt) + toHexString(extraBuffer);
        headerHex = toHexString(headerBuffer);
        /** 获取headersBuffer进行hash得到的值 */
        sessionHash = toHexString(sm3(headerHex.substring(24, 56)));
        try {
            byte[] encrypted = encryptSm4Base64(strPlain.getBytes());

            // The Base64 text of the ciphertext follows all 285 bytes of `cipherBuffer` in the ID
            // data.
            encryptedData = PacketUtil.concat(cipherBuffer, encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("加密失败");
            // Any encryption error turns the call into a failure, which `handleCommand` reports as
            // status 1.
            nRet = 1;
        }

        return nRet;
    }

    private String sessionHash;

    /**
     * 字节数组转化为16进制字符串
     */
    private String toHexString(byte[] array) {
        String value = "";
        for (int i = 0; i < array.length; i++) {
            // Uppercase with no separators; for example {0x0A, 0xFF} gives "0AFF".
            value += String.format("%02X", array[i]);
        }
        return value;
    }

    private byte[] sm3(String data) {

        sdtVerify verifier = new sdtVerify();
        // Hashes the string's bytes in the platform default charset.
        return verifier.a("SM3", data.getBytes());
    }

    /**
     * SM4加密
     */
    private byte[] encryptSm4Base64(byte[] data) {
        sdtVerify verifier = new sdtVerify();
        KeyConfig keyConfig = new KeyConfig();
        byte[] sm4Key = keyConfig.getSm4Key();
        // `Base64.DEFAULT` wraps lines and ends the text with a newline, and those characters
        // become part of the returned bytes.
        return Base64.encode(verifier.a("SM4_ECB", sm4Key, data), Base64.DEFAULT);
    }

    @Override
    public ResultModel handleCommand(BleManager bleConnector, final CardSecurity security, short idSaltLength, byte[] idSalt, int photo) {
        // A declared length that differs from the array length is rejected before any signature
        // check or card access.
        if (idSaltLength != idSalt.length) {
            //---- 验证失败
            result.setStatus(3);
            return result;
        }
        boolean verifiedResult = false;
        // Bytes 0–15 are the seed and 16–17 the algorithm flag. The signature covers exactly these
        // first 18 bytes and is everything after them.
        byte[] seed = Arrays.copyOfRange(idSalt, 0, 16);
        byte[] salt = Arrays.copyOfRange(idSalt, 16, 16 + 2);
        byte[] data = Arrays.copyOfRange(idSalt, 0, 16 + 2);
        byte[] signature = Arrays.copyOfRange(idSalt, 16 + 2, idSalt.length);
        System.out.println("开始验签");
        verifiedResult = verifySignature(data, signature);
        if (verifiedResult) {
            // Photo value 1 passes true and also returns the file path from `names[0]`. Value 0
            // passes false. Any other value is status 3.
            if (photo == 1) {
                /**
                 *  拍照且验证
                 */
                int res = parseAndEncrypt(bleConnector, security, seed, salt, true);
                if (res == 0) {
                    wzPath = names[0];
                    result.setWzPath(wzPath);
                    result.setIdData(encryptedData);
                    result.setStatus(0);
                    result.setDnData(sessionHash);
                } else if (res == 7) {
                    result.setIdData(encryptedData);
                    result.setStatus(2);
                    result.setDnData(sessionHash);
                } else {
                    // Only the status changes here. Other fields keep whatever an earlier call on
                    // this instance set.
                    result.setStatus(1);
                }
            } else if (photo == 0) {
                /**
                 *  不拍照且验证
                 */

                int res = parseAndEncrypt(bleConnector, security, seed, salt, false);

                if (res == 0) {
                    result.setIdData(encryptedData);
                    result.setStatus(0);
                    result.setDnData(sessionHash);
                } else if (res == 7) {
                    result.setIdData(encryptedData);
                    result.setStatus(2);
                    result.setDnData(sessionHash);
                } else {
                    result.setStatus(1);
                }
            } else {
                //---- 验证失败
                result.setStatus(3);
            }
        } else {
            //---- 验签失败
            result.setStatus(3);
        }
        return result;
    }


    public boolean verifySignature(byte[] plain, byte[] signature) {

        sdtVerify verifier = new sdtVerify();
        KeyConfig keyConfig = new KeyConfig();
        int plainLen = plain.length;
        int signatureLen = signature.length;
        // Uses the verify key from `KeyConfig`; only a library result of 0 counts as a valid
        // signature.
        int res = verifier.a(keyConfig.getVerifyKey(), plain, plainLen, signature, signatureLen);
        if (res != 0) {
            System.out.println("验签失败");
            return false;
        } else {
            System.out.println("验签成功.........");
            return true;
        }
    }

}
