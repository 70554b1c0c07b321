/*
 * Puts one chunk that the prepare reply listed as missing onto its own thread. It hands the chunk
 * to the service's uploadSave, with its count and index turned into strings for the form fields.
 */
package com.g4b.g4bidssdk.server;

class MissingChunkRunnable implements Runnable {
    final SendVideoService service;
    final String fileName;
    final long chunkAmount;
    final int chunkIndex;
    final String fileMd5;
    final byte[] bytes;

    MissingChunkRunnable(SendVideoService service, String fileName, long chunkAmount, int chunkIndex, String fileMd5, byte[] bytes) {
        this.service = service;
        this.fileName = fileName;
        this.chunkAmount = chunkAmount;
        this.chunkIndex = chunkIndex;
        this.fileMd5 = fileMd5;
        this.bytes = bytes;
    }

    @Override
    public void run() {
        service.uploadSave(fileName, String.valueOf(chunkAmount), String.valueOf(chunkIndex), fileMd5, bytes);
    }
}
