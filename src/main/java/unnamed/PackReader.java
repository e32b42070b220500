/*
 * Reads numbered records from a pack split into blocks. The main file holds a little-endian header
 * (record count, block count, first record of each block) followed by block 0, and block k lives
 * in path plus "." plus k. Each block starts with an index of record offsets. All state is static,
 * so one pack is open at a time, and open must run before any record read. position must count
 * every byte read so seekTo can skip forward or reopen to go back.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class PackReader {
	private static String path;

	private static DataInputStream stream;
	private static int position;
	private static short totalRecords;
	private static int[] recordOffsets;

	private static short blockCount;
	private static short[] blockStarts;
	private static int currentBlock;
	static int lastByte;
	static int reserved1 = 0;
	static int reserved2 = 0;
	static int reserved3 = 0;
	private static byte[] skipBuffer;

	public static void open(String pathname) throws IOException {
		// Reopening the same path keeps the current stream and block.
		if (path != null && pathname.compareTo(path) == 0) {
			return;
		}
		if (stream != null) {
			close();
		}

		path = pathname;
		stream = GameCanvas.resources.openDataStream("" +path);
		totalRecords = (short) readUnsignedShort();
		blockCount = (short) readUnsignedShort();
		blockStarts = new short[blockCount];
		for (int i = 0; i < blockCount; i++) {
			blockStarts[i] = (short) readUnsignedShort();
		}
		currentBlock = 0;

		loadBlockIndex();
	}

	private static void loadBlockIndex() throws IOException {
		int size;
		if (currentBlock == blockCount - 1) {
			// A block's record count is the gap to the next start, and the last block runs to
			// totalRecords. A start of 120 with 150 records gives 30 records and 31 offsets; the
			// extra offset closes the last record.
			size = totalRecords - blockStarts[currentBlock];
		} else {
			size = blockStarts[currentBlock + 1] - blockStarts[currentBlock];
		}

		recordOffsets = new int[size + 1];
		for (int i = 0; i < size + 1; i++) {
			recordOffsets[i] = readInt();
		}
	}

	public static void close() throws IOException {
		if (stream != null) {
			stream.close();
			stream = null;
		}
		position = 0;

		GameCanvas.collectGarbage();
	}

	public static int getRecordLength(int index) throws IOException {
		int i;
		// The block is the last one whose start is at most index. With starts 0, 50 and 120, index
		// 75 selects block 1 and local record 25.
		for (i = blockCount - 1; i >= 0; --i) {
			if (blockStarts[i] <= index)
				break;
		}
		if (currentBlock != i) {
			currentBlock = i;
			close();
			if (currentBlock == 0) {
				stream = GameCanvas.resources.openDataStream("" + path);
				// Block 0 shares its file with the header, which must be read past before the
				// index.
				readUnsignedShort();
				readUnsignedShort();
				for (int j = 0; j < blockCount; j++) {
					readUnsignedShort();
				}
			} else {
				stream = GameCanvas.resources.openDataStream("" + path + "."
						+ currentBlock);
			}
			loadBlockIndex();
		} else if (stream == null) {
			if (currentBlock == 0) {
				stream = GameCanvas.resources.openDataStream("" + path);
			} else {
				stream = GameCanvas.resources.openDataStream("" + path + "."
						+ currentBlock);
			}
		}

		index -= blockStarts[currentBlock];

		int offset = recordOffsets[index];
		// Each record's first byte goes into lastByte and is not counted, so offsets 100 and 130
		// leave a 29-byte body after it.
		int length = recordOffsets[index + 1] - recordOffsets[index] - 1;
		seekTo(offset);

		lastByte = readByte();

		return length;
	}

	public static byte[] readRecord(int index) throws IOException {
		int length = getRecordLength(index);
		if (length < 0) {
			return null;
		}
		byte[] data = new byte[length];
		readFully(data, 0, data.length);
		return data;
	}

	static void seekTo(int offset) throws IOException {
		if (position != offset) {
			if (position > offset) {
				// Going back reopens the stream at position 0, so the whole offset is then
				// skipped.
				close();
				if (currentBlock == 0) {
					stream = GameCanvas.resources.openDataStream("" + path);
				} else {
					stream = GameCanvas.resources.openDataStream("" + path
							+ "." + currentBlock);
				}
			} else {
				offset -= position;
			}

			skipBytes(offset);
		}
	}

	static void skipBytes(int n) throws IOException {
		if (n != 0) {
			if (skipBuffer == null) {
				skipBuffer = new byte[256];
			}
			while (n > 256) {
				readFully(skipBuffer, 0, 256);
				n -= 256;
			}
			if (n > 0) {
				readFully(skipBuffer, 0, n);
			}
		}
	}

	static int readByte() throws IOException {
		int b = stream.read();
		if (b >= 0) {
			position++;
		}
		return b;
	}

	public static int readUnsignedShort() throws IOException {
		return (readByte() & 0xFF) | ((readByte() & 0xFF) << 8);
	}

	static int readInt() throws IOException {
		return (readByte() & 0xFF) | ((readByte() & 0xFF) << 8)
				| (((readByte() & 0xFF) << 16) | ((readByte() & 0xFF) << 24));
	}

	static int readFully(byte[] buffer, int offset, int len) throws IOException {
		int length = len;
		int readBytes = 0;
		int totalRead = len;
		int writeOffset = offset;
		while (length > 0) {
			readBytes = stream.read(buffer, writeOffset, length);

			length -= readBytes;
			writeOffset += readBytes;
		}
		position += totalRead;
		return totalRead;
	}
}
