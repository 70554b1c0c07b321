/*
 * Handles one card command given a BLE reader link, a security helper, an ID salt with its length
 * and a photo flag, returning a ResultModel.
 */
package com.bluetooth.processor;

import com.bluetooth.model.ResultModel;

import cn.com.quameto.reader.BleManager;
import cn.com.quameto.security.CardSecurity;

/**
 * 读卡验证处理接口
 */
public interface CardProcessor {

    ResultModel handleCommand(BleManager bleConnector, CardSecurity security, short idSaltLength, byte[] idSalt, int photo);
}
