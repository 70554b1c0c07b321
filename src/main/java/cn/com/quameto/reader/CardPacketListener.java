/*
 * Receives complete packets from FrameAssembler. After the base class handling, it hands the frame
 * to the connection listener and the ok flag plus frame to the current response listener.
 */
package cn.com.quameto.reader;

class CardPacketListener extends PacketListener {
	final BleManager owner;

	CardPacketListener(BleManager owner) {
		this.owner = owner;
	}

	@Override
	public void onPacket(boolean ok, byte[] frame) {
		super.onPacket(ok, frame);

		if (this.owner.eventHandler != null) {
			this.owner.eventHandler.onDataReceived(frame);
		}

		if (this.owner.responseListener != null)
			this.owner.responseListener.onResponse(ok, frame);
	}
}
