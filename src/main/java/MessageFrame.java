/**
 * Holds a message as bytes whose first byte packs type (high nibble) and subtype (low nibble); the
 * two-argument constructor prepends that byte, leaving data null when rest is null.
 */
public final class MessageFrame {

	// Raw frame bytes, the first byte holds type and subtype
	public byte[] data = null;

	public MessageFrame(final byte[] data) {
		this.data = data;
	}

	public MessageFrame(final byte encodedType, final byte[] rest) {
		if (null == rest) {
			return;
		} else {
			this.data = new byte[rest.length + 1];
			this.data[0] = encodedType;
			System.arraycopy(rest, 0, this.data, 1, rest.length);
		}
	}

	public final byte getType() {
		return (byte) (this.data[0] & 0xF0);
	}

	public final byte getSubtype() {
		return (byte) (this.data[0] & 0x0F);
	}

	public final int getSize() {
		return this.data.length;
	}
}
