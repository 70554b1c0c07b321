package com.g4b.g4bidssdk.utility;

import com.g4b.g4bidssdk.openam.OpenamStorage;

/**
 * Keeps the terminal credentials (app key and key) that the terminal-id calls send.
 */
public class InitUtility {
    public static String testterminalId;
    public static String testterminalKey;

    public InitUtility(String terminalId, String terminalKey) {
        testterminalId = terminalId;
        testterminalKey = terminalKey;
        OpenamStorage.saveTestterminalId(terminalId);
        OpenamStorage.saveTestterminalKey(terminalKey);
    }
}
