/*
 * Writes keyed values as tagged binary records and parses such records back into a lookup table.
 * Each put call appends one record to an in-memory output buffer, which toBytes returns. A record
 * is a 4-byte big-endian key, a 1-byte type tag and a typed payload. The byte-array constructor
 * runs decode, which fills a Hashtable that the get methods read. The two sides share no state:
 * decoded values never appear in toBytes, and put values are not visible to the getters.
 */
import java.io.DataInputStream;
import java.util.Hashtable;

public final class BinaryDataStore {
	// output data
	private java.io.ByteArrayOutputStream outBytes = null;
	private java.io.DataOutputStream outWriter = null;
	// input data
	private java.io.ByteArrayInputStream inBytes = null;
	private java.io.DataInputStream inReader = null;
	
	/**
	 * Keys are Integer objects, and values are typed by the record tag. A later record with the
	 * same key replaces the earlier value.
	 */
	private Hashtable values = null;
	/**
	 * The default only sets the initial capacity of the output buffer, which grows past it as
	 * needed. The byte-array constructor sets it to the input length, and decode rejects any
	 * length field that is not below it.
	 */
	private int maxSize = 3024;
	
	public BinaryDataStore() {
		values = new Hashtable();
		outBytes = new java.io.ByteArrayOutputStream(maxSize);
		outWriter = new java.io.DataOutputStream(outBytes);
	}
	
	/**
	 * A decode failure is only logged, so the object is still built. Records decoded before the
	 * failure stay readable through the getters.
	 */
	public BinaryDataStore(byte[] bytes) {
		maxSize = bytes.length;
		values = new Hashtable();
		outBytes = new java.io.ByteArrayOutputStream(maxSize);
		outWriter = new java.io.DataOutputStream(outBytes);
		if (!decode(bytes)) {
			BinaryResources.log("-------------- Decode failed!");
		}
	}

	private boolean decode(byte[] bin) {
		// When called from the constructor, maxSize equals bin.length, so the size test passes
		// there.
		if ( bin == null || ( bin != null && bin.length >  maxSize ) )	{
			BinaryResources.log("bin = null");
			return false;
		}
		inBytes = new java.io.ByteArrayInputStream(bin);
		inReader = new java.io.DataInputStream(inBytes);
		// Clearing first makes the table reflect only this input.
		values.clear();
		try {
			int dataType;
			// On a ByteArrayInputStream, available() is the count of unread bytes, so the loop
			// stops exactly at the end of the input. A record cut short raises EOFException, which
			// the catch below turns into false.
			while(inReader.available() > 0) {
				Integer key = new Integer(inReader.readInt());
				// Masking gives a tag from 0 to 255. Any tag outside 1 to 9 stops decoding at the
				// default case.
				dataType = inReader.readByte() & 0xFF;
				
				switch (dataType) {
					case 1: // string
						// This matches the 2-byte length and UTF-8 bytes that putString writes,
						// and a zero length yields "" without consuming payload. A length must be
						// below maxSize, for example below 20 for a 20-byte input. A cut payload
						// fails the decode.
						int dataLen = inReader.readShort() & 0xFFFF;
                        String str = "";
						if(dataLen > 0 && dataLen < maxSize) {
							byte[] dataBytes = new byte[dataLen];
							inReader.readFully(dataBytes);
							str = new String(dataBytes, "UTF-8");
						}
						values.put(key, str);
						break;
					case 2: // boolean stored as byte
						// The raw byte is kept, and getBoolean decides what counts as true.
						values.put(key, new Byte(inReader.readByte()));
						break;
					case 3: // short
						values.put(key, new Short(inReader.readShort()));
						break;
					case 4: // int
						values.put(key, new Integer(inReader.readInt()));
						break;
					case 5: // long
						values.put(key, new Long(inReader.readLong()));
						break;
					case 6: // float
						values.put(key, new Float(inReader.readFloat()));
						break;
					case 7: // double
						values.put(key, new Double(inReader.readDouble()));
						break;
					case 8: // byte array
						dataLen = inReader.readShort() & 0xFFFF;
						if(dataLen > 0 && dataLen < maxSize){
							byte[] dataBytes = new byte[dataLen];
							inReader.readFully(dataBytes);
							values.put(key, dataBytes);
						} else {
							// putBytes writes null and empty data with length 0: read back as null.
							values.remove(key);
						}
						break;
					case 9: // typed array
						// decodeArray reads its own element tag and count from the same stream,
						// continuing where this record's tag ended.
						if (!decodeArray(key, inReader)) {
							return false;
						}
						break;
					default:
						BinaryResources.log("Other type : "+ dataType);
						return false;
				}
			}
		}
		catch(Exception e)	{
			BinaryResources.log("Err at decode()");
			BinaryResources.log("" + e);
			return false;
		}
		return true;
	}


	// return the value for Index
	public final String getString(int index) {
		// A missing key and a value of another type both give "", the same as a stored empty
		// string.
		Object result = values.get(new Integer(index));
		if (result instanceof String) {
			return (String)result;
		} else {
			return "";
		}
	}
	
	public final byte[] getBytes(int index) {
		byte[] result = null;
		// The stored array itself is returned, so changing it changes the table entry. Boolean
		// arrays decoded by decodeArray are also byte[] and come back here.
		Object data = values.get( new Integer(index) );
		if (data != null && data instanceof byte[]) {
			result = (byte[])data;
		}
		return result;
	}


	public final boolean getBoolean(int index)
	{
		byte result = -1;
		Object data = values.get(new Integer(index));
		if(data instanceof Byte) {
			result = ((Byte)data).byteValue();
		}
		
		// Only a stored byte of exactly 1 is true. A missing key, another type, or a byte such as
		// 2 all give false.
		if(result == 1)	{
			return true;
		} else {
			return false;
		}
	}


	/**
	 * -1 marks a missing or mistyped value, so it cannot be told apart from a stored -1.
	 */
	public final short getShort(int index)
	{
		Object result = values.get(new Integer(index));
		if (result instanceof Short) {
			return ((Short)result).shortValue();
		} else {
			return -1;
		}
	}


	public final int getInt(int index)
	{
		Object result = values.get(new Integer(index));
		if (result instanceof Integer) {
			return ((Integer)result).intValue();
		} else {
			return -1;
		}
	}

	
	public final byte[] toBytes() {
		// Holds only the records written by put calls, in call order.
		return outBytes.toByteArray();
	}
	
	public final String toString() {
		String result = "";
		try {
			// ByteArrayOutputStream.toString decodes with the platform default charset, so binary
			// payloads may not come back byte for byte.
			result = outBytes.toString();
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * The text is encoded as UTF-8 before anything is written, so a null text or one over 65535
	 * bytes writes no record and leaves the output readable.
	 */
	public final void putString(int index, String text) {
		try	{
			byte[] data = text.getBytes("UTF-8");
			if (data.length > 0xFFFF) {
				return;
			}
			outWriter.writeInt(index);
			outWriter.writeByte(1);
			outWriter.writeShort(data.length);
			outWriter.write(data, 0, data.length);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Null and empty data both write a length of 0, and decode then removes the key instead of
	 * storing an empty array.
	 */
	public final void putBytes(int index, byte[] data) {
		try	{
			// The length field holds at most 65535, so longer data writes no record.
			if (data != null && data.length > 0xFFFF) {
				return;
			}
			outWriter.writeInt(index);
			outWriter.writeByte(8);
			if(data == null || data.length == 0) {
				outWriter.writeShort(0);
			} else {
				outWriter.writeShort(data.length);
				outWriter.write(data, 0, data.length);
			}
		} catch (Exception e) {
		}
	}
	
	public final void putBoolean(int index, boolean val) {
		byte v = 0;
		// Only 0 or 1 is written, matching the test in getBoolean.
		if(val == true) v = 1;
		try {
			outWriter.writeInt(index);
			outWriter.writeByte(2);
			outWriter.writeByte(v);
		} catch (Exception e) {
		}
	}
	
	/**
	 * writeShort keeps the low 16 bits, so 70000 is written as 4464. The value is decoded as a
	 * signed short, so 40000 comes back as -25536.
	 */
	public final void putShort(int index, int val) {
		try	{
			outWriter.writeInt(index);
			outWriter.writeByte(3);
			outWriter.writeShort(val);
		} catch (Exception e) {
		}
	}
	
	public final void putInt(int index, int val) {
		try {
			outWriter.writeInt(index);
			outWriter.writeByte(4);
			outWriter.writeInt(val);
		} catch (Exception e) {
		}
	}
	
	/**
	 * An array record has an element tag, a 2-byte count, then the elements. Only tags 1 to 6 and
	 * 8 are accepted. The count must be from 1 to maxSize minus 1, so a zero count fails the whole
	 * decode. Each array is stored only after all its elements are read, so a failure leaves no
	 * entry for the key.
	 */
	private boolean decodeArray(Integer key, DataInputStream dis) {
		int dataType;
		try {
			dataType = dis.readByte() & 0xFF;
			int dataLen = 0;
			String dataStr;
			byte[] dataBytes;
			switch (dataType) {
				case 1: // string array
					dataLen = dis.readShort() & 0xFFFF;
					if (dataLen > 0 && dataLen < maxSize) {
						String[] dataStrArr = new String[dataLen];
						for (int i=0; i<dataLen; i++) {
							int dataStringInArrayLength = dis.readShort() & 0xFFFF;
							// An empty string element becomes "", unlike byte-array elements,
							// where a zero length fails the decode.
							if (dataStringInArrayLength == 0) {
								dataStrArr[i] = "";
							} else if(dataStringInArrayLength > 0 && dataStringInArrayLength < maxSize) {
								dataBytes = new byte[dataStringInArrayLength];
								dis.readFully(dataBytes);
								dataStr = new String(dataBytes, "UTF-8");
								dataStrArr[i] = dataStr;
							} else {
								return false;
							}
						}
						values.put(key, dataStrArr);
					} else {
						return false;
					}
					break;
				case 2: // boolean array stored as bytes
					dataLen = dis.readShort() & 0xFFFF;
					if(dataLen > 0 && dataLen < maxSize){
						// Stored as byte[], so getBytes returns this array for the key.
						byte[] dataBooleanArr = new byte[dataLen];
						for (int i=0; i<dataLen; i++) {
							byte valBoolean = dis.readByte();
							dataBooleanArr[i] = valBoolean;
						}
						values.put(key, dataBooleanArr);
					} else {
						return false;
					}
					break;
				case 3: // short array
					dataLen = dis.readShort() & 0xFFFF;
					if(dataLen > 0 && dataLen < maxSize) {
						short[] dataShortArr = new short[dataLen];
						for (int i=0; i<dataLen; i++) {
							dataShortArr[i] = dis.readShort();
						}
						values.put(key, dataShortArr);
					} else {
						return false;
					}
					break;
				case 4: // int array
					dataLen = dis.readShort() & 0xFFFF;
					if(dataLen > 0 && dataLen < maxSize){
						int[] dataIntArr = new int[dataLen];
						for (int i=0; i<dataLen; i++) {
							dataIntArr[i] = dis.readInt();
						}
						values.put(key, dataIntArr);
					} else {
						return false;
					}
					break;
				case 5: // long array
					dataLen = dis.readShort() & 0xFFFF;
					if(dataLen > 0 && dataLen < maxSize) {
						long[] dataLongArr = new long[dataLen];
						for (int i=0; i<dataLen; i++) {
							dataLongArr[i] = dis.readLong();
						}
						values.put(key, dataLongArr);
					} else {
						return false;
					}
					break;
				case 6: // float array
					dataLen = dis.readShort() & 0xFFFF;
					if (dataLen > 0 && dataLen < maxSize) {
						float[] dataFloatArr = new float[dataLen];
						for (int i=0; i<dataLen; i++) {
							dataFloatArr[i] = dis.readFloat();
						}
						values.put(key, dataFloatArr);
					} else {
						return false;
					}
					break;
				case 8: // array of byte arrays
					dataLen = dis.readShort() & 0xFFFF;
					if (dataLen > 0 && dataLen < maxSize) {
						byte[][] dataBytesArr = new byte[dataLen][];
						for (int i=0; i<dataLen; i++) {
							int dataBytesArrLength = dis.readShort() & 0xFFFF;
							// A zero-length byte array element, or one not below maxSize, for
							// example 50 in a 50-byte input, fails the decode.
							if (dataBytesArrLength > 0 && dataBytesArrLength < maxSize) {
								byte[] dataTmpByteArr = new byte[dataBytesArrLength];
								dis.readFully(dataTmpByteArr);
								dataBytesArr[i] = dataTmpByteArr;
							} else {
								return false;
							}
						}
						values.put(key, dataBytesArr);
					} else {
						return false;
					}
					break;
				default:
					return false;
			}	
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
