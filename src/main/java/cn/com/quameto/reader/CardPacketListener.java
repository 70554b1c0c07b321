package cn.com.quameto.reader;

class CardPacketListener extends PacketListener {
	final BleManager owner;

	CardPacketListener(BleManager paramCardController) {
		this.owner = paramCardController;
	}

	/**
	 * The event handler gets the frame even when the status flag is false. The reply listener gets
	 * both values.
	 */
	@Override
	public void onPacket(boolean paramBoolean, byte[] paramArrayOfByte) {
		super.onPacket(paramBoolean, paramArrayOfByte);

		if (this.owner.eventHandler != null) {
			this.owner.eventHandler.onDataReceived(paramArrayOfByte);
		}

		if (this.owner.responseListener != null)
			this.owner.responseListener.onResponse(paramBoolean, paramArrayOfByte);
	}
}
