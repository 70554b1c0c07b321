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

        sdtVerify dpv = new sdtVerify();
        KeyConfig param = new KeyConfig();
        byte[] testkey = param.getSm4Key();
        byte[] temp = dpv.a("SM4_ECB", testkey, data.getBytes());
        return new String(Base64.encode(temp, Base64.DEFAULT));
    }

    private byte[] sm3(String data) {

        sdtVerify dpv = new sdtVerify();
        return dpv.a("SM3", data.getBytes());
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

        if (idBlockLength != idBlock.length) {
            return null;
        }
        try {
            byte[] seed = Arrays.copyOfRange(idBlock, 0, 16);  // IDBlock的前16个数是密钥种子
            /** 获取SM3的hash */
            byte[] resultTemp = sm3(new String(sapmPacket));
            String idPacket = new String(Base64.encode(resultTemp, Base64.DEFAULT));
            idPacket += PacketUtil.bytesToString(seed);
            // 对idPacket进行SM4加密
            byte[] pocketSend = sm4EncryptBase64(idPacket).getBytes();
            byte[] extraBuffer = PacketUtil.shortToBytes((short) pocketSend.length);  //包长  2B

            return PacketUtil.concat(extraBuffer, pocketSend, PacketUtil.shortToBytes((short) 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

}
