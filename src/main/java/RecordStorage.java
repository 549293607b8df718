import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Record store supports random access to I/O.
 */
public final class RecordStorage {

	private String name = "appData";
	// Backing store connection
	private RecordStore store = null;
	// Size of an integer, in bytes
	private int recordSize = 4;

	/**
	 * A failed open leaves store null. After that every read returns Integer.MIN_VALUE or null,
	 * and every write returns false.
	 */
	public RecordStorage(final String name) {
		try {
			this.store = null;
			this.name = name;
			this.store = RecordStore.openRecordStore(this.name, true);
		} catch (RecordStoreFullException ex) {
			ex.printStackTrace();
			this.store = null;
		} catch (RecordStoreNotOpenException ex) {
			ex.printStackTrace();
			this.store = null;
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
			this.store = null;
		}
	}

	/**
	 * Integer.MIN_VALUE stands for missing, empty or unreadable, so a stored Integer.MIN_VALUE
	 * reads the same as no value.
	 */
	public final int readInt(final int slot) {
		if (null != this.store) {
			try {
				final byte[] data = this.store.getRecord(slot);
				if (null == data) {

					return Integer.MIN_VALUE;
				}

				// handle int data
				final ByteArrayInputStream bais = new ByteArrayInputStream(
						data, 0, this.recordSize);
				// Reads the first 4 bytes as a big-endian int. A shorter record throws
				// EOFException and yields Integer.MIN_VALUE.
				final DataInputStream dis = new DataInputStream(bais);
				final int result = dis.readInt();

				return result;
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (RecordStoreException ex) {
				ex.printStackTrace();
			}
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * The value is written as 4 big-endian bytes. For a missing id, empty records fill the ids
	 * below slot first, as in writeRecord, so the value lands at slot.
	 */
	public final boolean writeInt(final int slot, final int value) {
		if (null != this.store) {
			final ByteArrayOutputStream bas = new ByteArrayOutputStream();
			final DataOutputStream dos = new DataOutputStream(bas);
			try {
				dos.writeInt(value);
				this.store.setRecord(slot, bas.toByteArray(), 0, bas
						.toByteArray().length);
			} catch (IOException ex) {
				ex.printStackTrace();
				return false;
			} catch (InvalidRecordIDException ex) {
				try {
					while (slot > (this.store.getNumRecords() + 1)) {
						this.store.addRecord(new byte[] {}, 0, 0);
					}
					this.store.addRecord(bas.toByteArray(), 0,
							bas.toByteArray().length);
				} catch (RecordStoreException rse) {
					rse.printStackTrace();
					return false;
				}
			} catch (RecordStoreException ex) {
				ex.printStackTrace();
				return false;
			}
			return true;
		}
		return false;
	}

	public final byte[] readRecord(final int slot) {
		if (null != this.store) {
			try {
				// RecordStore.getRecord returns null for a record with no data, so padding records
				// read back as null.
				return this.store.getRecord(slot);
			} catch (RecordStoreException ex) {
				ex.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

	public final boolean writeRecord(final int slot, final byte[] value) {
		if (null != this.store) {
			try {
				this.store.setRecord(slot, value, 0, value.length);
				return true;
			} catch (InvalidRecordIDException ex) {
				//
				// Invalid record ID, so try to add a new record
				//
				try {
					final byte[] emptyBytes = new byte[] {};
					// First fill all the slots up until slot id
					while (slot > (this.store.getNumRecords() + 1)) {
						this.store.addRecord(emptyBytes, 0, emptyBytes.length);
					}
					this.store.addRecord(value, 0, value.length);
				} catch (RecordStoreException e) {
					e.printStackTrace();
					return false;
				}
				return true;
			} catch (RecordStoreException e) {
				//
				// Catch all other errors.
				//
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
}
