/*
 * Builds a length-prefixed packet from an ID block and a second packet. The second packet is
 * hashed with SM3 and Base64-encoded, then the ID block's 16-byte seed is appended. That text is
 * SM4-encrypted and Base64-encoded again, prefixed with its length as a short and followed by a
 * zero short. Returns null on a length mismatch or any exception.
 */
package com.bluetooth.verify;

import android.util.Base64;

import com.bluetooth.util.PacketUtil;
import com.bluetooth.model.KeyConfig;
import com.example.sdtverify.sdtVerify;

import java.util.Arrays;

/**
 * 身份证验证数据包组装类
 */
public class PacketBuilder {

    /**
     * SM4加密
     */
    private String sm4EncryptBase64(String data) {

        sdtVerify verifier = new sdtVerify();
        KeyConfig keyConfig = new KeyConfig();
        byte[] sm4Key = keyConfig.getSm4Key();
        byte[] encrypted = verifier.a("SM4_ECB", sm4Key, data.getBytes());
        // `Base64.DEFAULT` output includes line breaks and a trailing newline.
        return new String(Base64.encode(encrypted, Base64.DEFAULT));
    }

    private byte[] sm3(String data) {

        sdtVerify verifier = new sdtVerify();
        return verifier.a("SM3", data.getBytes());
    }

    /**
     * 身份证识别验证数据包
     *
     * @param idBlockLength
     * @param idBlock
     * @param sapmPacket
     * @return
     */
    public byte[] buildPacket(short idBlockLength, byte[] idBlock, byte[] sapmPacket) {

        // A declared length that differs from the array length yields null before any hashing.
        if (idBlockLength != idBlock.length) {
            return null;
        }
        try {
            byte[] seed = Arrays.copyOfRange(idBlock, 0, 16);  // IDBlock的前16个数是密钥种子
            /** 获取SM3的hash */
            byte[] hash = sm3(new String(sapmPacket));
            String idPacket = new String(Base64.encode(hash, Base64.DEFAULT));
            idPacket += PacketUtil.bytesToString(seed);
            // 对idPacket进行SM4加密
            byte[] packetBody = sm4EncryptBase64(idPacket).getBytes();
            // The length counts the Base64 text bytes of the encrypted body, including the line
            // breaks `Base64.DEFAULT` inserts.
            byte[] lengthBytes = PacketUtil.shortToBytes((short) packetBody.length);  //包长  2B

            // Layout: 2 length bytes, then the body, then 2 bytes from `shortToBytes(0)`.
            return PacketUtil.concat(lengthBytes, packetBody, PacketUtil.shortToBytes((short) 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

}
