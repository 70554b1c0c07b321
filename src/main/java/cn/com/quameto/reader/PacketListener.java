package cn.com.quameto.reader;

/**
 * Receives each frame FrameAssembler completes, with its status flag.
 */
public class PacketListener {

    public void onPacket(boolean ok, byte[] frame) {
    }
}
