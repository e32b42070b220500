/*
 * Loads a little-endian sprite resource from a byte array and draws its frames with the MIDP
 * Graphics API. load reads optional sections, each enabled by a bit of a 32-bit flags word:
 * per-frame sizes, a tree of sub-frame sequences with their boxes, frame records that point into
 * those sequences, indexed palettes with compressed pixels, or a whole encoded image with
 * per-palette tables. buildImages caches decoded frames as Image objects per palette. paint,
 * drawSequence and drawSubFrame walk the sequence tree, applying offsets and mirror flags, and
 * drawImage draws from the cache or decodes through decodePixels. The bounds methods follow the
 * same tree to produce boxes instead, and load must run before any other call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite2
{
	int frameCount;
	/**
	 * Source x and y of each frame inside the single image; filled only when flag 0x2 is set and
	 * read by drawImage in image mode.
	 */
	byte[] srcX;
	byte[] srcY;
	byte[] widths;
	byte[] heights;
	/**
	 * Number of children of each tile in the sequence tree, read as an unsigned byte.
	 */
	byte[] subFrameCount;
	/**
	 * Index of each tile's first child in subFrameData; the child's four shorts start at that
	 * index times four.
	 */
	short[] subFrameStart;
	/**
	 * Running sum of per-tile entry counts into subOffsets, with one more slot than tiles so
	 * entries k through k+1 bound tile k's range.
	 */
	short[] subFrameBase;
	/**
	 * Four bytes per entry: signed x and y offset, then unsigned width and height.
	 */
	byte[] subOffsets;
	byte[] rawBounds;
	/**
	 * Four shorts per child: low tile bits, x offset, y offset and a flags byte whose top two bits
	 * extend the tile index, bit 16 marks a nested sequence and the low four bits are mirror
	 * flags.
	 */
	short[] subFrameData;
	byte[] frameTypes;
	/**
	 * First record index of each frame; a frame's records follow one another in records.
	 */
	short[] frameIndex;
	/**
	 * Five bytes per record, or seven with flag 0x40000: tile low bits, an index byte, x and y
	 * offsets (signed bytes, or 16-bit values with a signed high byte) and a flags byte laid out
	 * like the one in subFrameData.
	 */
	byte[] records;
	int[][] palettes;
	byte[] atlasData;
	int paletteCount;
	int entryCount;
	public int currentPalette;
	/**
	 * Set when any palette entry is not fully opaque; passed to drawRGB so transparent pixels are
	 * blended.
	 */
	boolean hasTransparency;
	int formatFlags;
	short encoding;
	/**
	 * With encoding 25840 a pixel byte holds a palette index in its low indexShift bits, masked by
	 * indexMask, and a repeat count above them.
	 */
	int indexMask;
	int indexShift;
	byte[] pixelData;
	/**
	 * Start of each frame's encoded bytes inside pixelData.
	 */
	int[] pixelOffsets;
	/**
	 * Cached images indexed by palette then frame; in single-image mode each palette holds one
	 * image at slot 0.
	 */
	public Image[][] images;
	/**
	 * drawImage reads slot 0 when hasAlphaImages is set and slot 1 when useSecondaryImages is set.
	 */
	Image[][] alphaImages;
	public int alphaTint;
	public boolean hasAlphaImages;
	int transparentColor;
	public boolean tinted;
	public boolean useSecondaryImages;
	boolean semiTransparent = false;
	public static int opaqueAlpha = 255;

	static Image[][] sharedImages = new Image[3][];

	static short[][] sharedData = new short[3][];

	static int[] sharedWidths = new int[3];

	static int[] sharedHeights = new int[3];

	static int[] sharedOffsets = new int[3];

	/**
	 * decodePixels mirrors pixels only while this is negative.
	 */
	int flipped = -1;
	
	public void load(byte[] data, int pos)
	{
		try
		{
			System.gc();
			// The two header bytes are read only to move pos past them.
			short header = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
			// Each set bit below enables one section, and sections must follow one another in the
			// data in the order tested here.
			formatFlags = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8) + ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 24);
			if ((formatFlags & 0x1) != 0)
			{
				frameCount = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
				if (frameCount > 0)
				{
					// Widths and heights are read back with & 0xff, so a frame is at most 255 by
					// 255.
					if ((formatFlags & 0x2) != 0)
					{
						srcX = new byte[frameCount];
						srcY = new byte[frameCount];
					}
					widths = new byte[frameCount];
					heights = new byte[frameCount];
					for (int n = 0; n < frameCount; n++)
					{
						if ((formatFlags & 0x2) != 0)
						{
							srcX[n] = (byte) data[pos++];
							srcY[n] = (byte) data[pos++];
						}
						widths[n] = (byte) data[pos++];
						heights[n] = (byte) data[pos++];
					}
				}
			}
			if ((formatFlags & 0x100) != 0)
			{
				int count = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
				if (count > 0)
				{
					// With flag 0x400 the x and y offsets are 16-bit little-endian, otherwise
					// signed bytes; the tile and flags bytes are stored sign-extended but masked
					// with 0xff on every read.
					subFrameData = new short[count << 2];
					for (int j = 0; j < count; j++)
					{
						subFrameData[j * 4] = (short) data[pos++];
						if ((formatFlags & 0x400) != 0)
						{
							subFrameData[(j * 4) + 1] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
							subFrameData[(j * 4) + 2] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
						}
						else
						{
							subFrameData[(j * 4) + 1] = (short) data[pos++];
							subFrameData[(j * 4) + 2] = (short) data[pos++];
						}
						subFrameData[(j * 4) + 3] = (short) data[pos++];
					}
				}
				int len = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
				if (len > 0)
				{
					subOffsets = new byte[len << 2];
					System.arraycopy(data, pos, subOffsets, 0, subOffsets.length);
					pos += subOffsets.length;
				}
				int total = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
				if (total > 0)
				{
					subFrameCount = new byte[total];
					subFrameStart = new short[total];
					int acc = 0;
					subFrameBase = new short[total + 1];
					subFrameBase[0] = (short) acc;
					for (int k = 0; k < total; k++)
					{
						subFrameCount[k] = (byte) data[pos++];
						// One byte per tile entry is skipped.
						pos++;
						subFrameStart[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
						// Prefix sum of entry counts; counts 2 and 3 give bases 0, 2 and 5, so
						// tile 1 owns subOffsets entries 2 to 4.
						acc += data[pos++];
						subFrameBase[k + 1] = (short) acc;
					}
					rawBounds = new byte[total << 2];
					System.arraycopy(data, pos, rawBounds, 0, rawBounds.length);
					pos += rawBounds.length;
				}
			}
			if ((formatFlags & 0x10000) != 0)
			{
				int count = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
				if (count > 0)
				{
					// Record size follows flag 0x40000, and every reader of records uses the same
					// test to pick 5 or 7.
					if ((formatFlags & 0x40000) != 0)
						records = new byte[count * 7];
					else
						records = new byte[count * 5];
					System.arraycopy(data, pos, records, 0, records.length);
					pos += records.length;
				}
				int len = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
				if (len > 0)
				{
					frameTypes = new byte[len];
					frameIndex = new short[len];
					for (int k = 0; k < len; k++)
					{
						frameTypes[k] = (byte) data[pos++];
						// One byte per frame entry is skipped between the type and the 16-bit
						// record index.
						pos++;
						frameIndex[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
					}
				}
			}
			if ((formatFlags & 0x1000000) != 0)
			{
				short paletteMode = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
				paletteCount = data[pos++] & 0xff;
				int size = data[pos++] & 0xff;
				// A palette size byte of 0 means 256 entries.
				if (size == 0)
					size = 256;
				palettes = new int[paletteCount][];
				for (int p = 0; p < paletteCount; p++)
				{
					palettes[p] = new int[size];
					// Each 16-bit entry holds four 4-bit fields, alpha highest, and each field is
					// repeated to fill its 8-bit channel, so a field of 8 becomes 136.
					if (paletteMode == 17476)
					{
						for (int c = 0; c < size; c++)
						{
							int raw = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
							if ((raw & 61440) != 61440)
								hasTransparency = true;
							palettes[p][c] = ((raw & 61440) << 16) | ((raw & 61440) << 12) | ((raw & 3840) << 12) | ((raw & 3840) << 8) | ((raw & 240) << 8) | ((raw & 240) << 4) | ((raw & 15) << 4) | (raw & 15);
						}
						transparentColor = 15728880;
					}
					else if (paletteMode == 21781)
					{
						// The top bit makes an entry fully opaque, otherwise alpha is 0; the three
						// 5-bit colour fields land in the top bits of each 8-bit channel with the
						// low three bits zero.
						for (int c = 0; c < size; c++)
						{
							int raw = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
							int alpha = -16777216;
							if ((raw & 32768) != 32768)
							{
								alpha = 0;
								hasTransparency = true;
							}
							palettes[p][c] = alpha | ((raw & 31744) << 9) | ((raw & 992) << 6) | ((raw & 31) << 3);
						}
						transparentColor = 16253176;
					}
				}
				encoding = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
				// indexShift becomes the number of bits needed for size minus one: size 16 gives t
				// 15, four loop turns, indexShift 4 and indexMask 15; size 256 gives indexShift 8,
				// so every byte is one pixel.
				if (encoding == 25840)
				{
					int t = size - 1;
					indexMask = 1;
					indexShift = 0;
					while (t != 0)
					{
						t >>= 1;
						indexMask <<= 1;
						indexShift++;
					}
					indexMask--;
				}
				// Each frame is stored as a 16-bit length and its bytes; the first pass uses a
				// separate cursor to size pixelData and record offsets, the second copies the
				// bytes.
				if (frameCount > 0)
				{
					pixelOffsets = new int[frameCount];
					int off = 0;
					int p = pos;
					for (int n = 0; n < frameCount; n++)
					{
						int len = (data[p++] & 0xff) + ((data[p++] & 0xff) << 8);
						pixelOffsets[n] = off;
						p += len;
						off += len;
					}
					pixelData = new byte[off];
					for (int n = 0; n < frameCount; n++)
					{
						int len = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
						System.arraycopy(data, pos, pixelData, pixelOffsets[n], len);
						pos += len;
					}
				}
			}
			if ((formatFlags & 0x20000000) != 0)
			{
				// Here pixelData holds one whole encoded image, followed by paletteCount,
				// entryCount and, per palette, a colour block of entryCount*3+4 bytes and an alpha
				// block of entryCount+4 bytes; entryCount 16 gives a stride of 72.
				int size = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8);
				pixelData = new byte[size];
				System.arraycopy(data, pos, pixelData, 0, size);
				int p2 = pos + size;
				paletteCount = data[p2++] & 0xff;
				entryCount = data[p2++] & 0xff;
				if (entryCount == 0)
					entryCount = 256;
				int stride = (entryCount * 3) + 4 + entryCount + 4;
				atlasData = new byte[paletteCount * stride];
				System.arraycopy(data, p2, atlasData, 0, paletteCount * stride);
			}
			System.gc();
		}
		catch (Exception ex)
		{
			// Any exception, such as reading past truncated data, is printed and load returns with
			// the fields read so far.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Palettes and cached images are kept, so built frames still draw; frames not yet built draw
	 * nothing because decodePixels returns null.
	 */
	public void release()
	{
		pixelData = null;
		pixelOffsets = null;
		if ((formatFlags & 0x20000000) != 0)
			atlasData = null;
		System.gc();
	}
	
	public void buildImages(int palette, int start, int end, int srcPalette)
	{
		// end of -1 means the last frame, and the range start to end is inclusive.
		if (end == -1)
			end = frameCount - 1;
		if (images == null)
			images = new Image[paletteCount][];
		if ((hasAlphaImages || useSecondaryImages) && alphaImages == null)
			alphaImages = new Image[2][];
		int[] pixels;
		if ((formatFlags & 0x1000000) != 0)
		{
			if (images[palette] == null)
				images[palette] = new Image[frameCount];
			if ((hasAlphaImages || useSecondaryImages) && alphaImages[palette] == null)
				alphaImages[palette] = new Image[frameCount];
			// A non-negative srcPalette shares the Image objects of that palette instead of
			// decoding, so that palette must already be built over the same range.
			if (srcPalette >= 0)
			{
				for (int n = start; n <= end; n++)
					images[palette][n] = images[srcPalette][n];
			}
			else
			{
				// decodePixels reads currentPalette, so it is switched to the target palette here
				// and restored after the loop.
				int savedPalette = currentPalette;
				currentPalette = palette;
				System.gc();
				for (int n = start; n <= end; n++)
				{
					int w = widths[n] & 0xff;
					int h = heights[n] & 0xff;
					if (w > 0 && h > 0)
					{
						pixels = decodePixels(n, 0);
						if (pixels != null)
						{
							boolean hasAlpha = false;
							int count = w * h;
							// A frame is created with alpha if any pixel's top byte is not 255;
							// the scan stops at the first such pixel.
							for (int p = 0; p < count; p++)
							{
								if ((pixels[p] & ~16777215) != -16777216)
								{
									hasAlpha = true;
									break;
								}
							}
							// With either alpha flag set the image goes into alphaImages under the
							// palette index instead of images.
							if (!hasAlphaImages && !useSecondaryImages)
								images[palette][n] = Image.createRGBImage(pixels, w, h, hasAlpha);
							else
								alphaImages[palette][n] = Image.createRGBImage(pixels, w, h, hasAlpha);
							pixels = null;
						}
					}
				}
				System.gc();
				currentPalette = savedPalette;
			}
		}
		if ((formatFlags & 0x20000000) != 0)
		{
			if (images[palette] == null)
				images[palette] = new Image[1];
			// The chosen palette's colour and alpha blocks are copied into fixed positions of the
			// image bytes before decoding, so pixelData is changed in place on every call.
			int stride = (entryCount * 3) + 4;
			int alphaStride = entryCount + 4;
			System.arraycopy(atlasData, palette * (stride + alphaStride), pixelData, 41, stride);
			System.arraycopy(atlasData, (palette * (stride + alphaStride)) + stride, pixelData, 49 + stride, alphaStride);
			images[palette][0] = Image.createImage(pixelData, 0, pixelData.length);
		}
		System.gc();
	}
	
	/**
	 * Returns byte 1 of the frame's index-th record.
	 */
	public int getIndexAt(int frame, int index)
	{
		if ((formatFlags & 0x40000) != 0)
			return records[(frameIndex[frame] + index) * 7 + 1] & 0xff;
		return records[(frameIndex[frame] + index) * 5 + 1] & 0xff;
	}
	
	public int getFlagsAt(int frame)
	{
		return frameTypes[frame] & 0xff;
	}
	
	short getOffsetX(int tile, int sub)
	{
		int idx = (subFrameStart[tile] + sub) << 2;
		return subFrameData[idx + 1];
	}

	short getOffsetY(int tile, int sub)
	{
		int idx = (subFrameStart[tile] + sub) << 2;
		return subFrameData[idx + 2];
	}

	/**
	 * The tile index is the low byte plus the flags byte's top two bits moved up two places, so
	 * flags 64 with low byte 5 gives tile 261.
	 */
	int getWidthAt(int tile, int sub)
	{
		int idx = (subFrameStart[tile] + sub) << 2;
		int j = (subFrameData[idx] & 0xff) | ((subFrameData[idx + 3] & 0xff & 192) << 2);
		return widths[j] & 0xff;
	}

	int getHeightAt(int tile, int sub)
	{
		int idx = (subFrameStart[tile] + sub) << 2;
		int j = (subFrameData[idx] & 0xff) | ((subFrameData[idx + 3] & 0xff & 192) << 2);
		return heights[j] & 0xff;
	}

	public void computeFrameBounds(int[] bounds, int frame, int index, int sub, int flags, int x, int y)
	{
		int rec;
		if ((formatFlags & 0x40000) != 0)
			rec = (frameIndex[frame] + index) * 7;
		else
			rec = (frameIndex[frame] + index) * 5;
		int lo = records[rec] & 0xff;
		int tile;
		if ((formatFlags & 0x40000) != 0)
			tile = lo | ((records[rec + 6] & 192) << 2);
		else
			tile = lo | ((records[rec + 4] & 192) << 2);
		int bx, by;
		if ((formatFlags & 0x40000) != 0)
		{
			if ((flags & 1) != 0)
				bx = x + ((records[rec + 2] & 0xff) + (records[rec + 3] << 8));
			else
				bx = x - ((records[rec + 2] & 0xff) + (records[rec + 3] << 8));
			if ((flags & 2) != 0)
				by = y + ((records[rec + 4] & 0xff) + (records[rec + 5] << 8));
			else
				by = y - ((records[rec + 4] & 0xff) + (records[rec + 5] << 8));
		}
		else
		{
			if ((flags & 1) != 0)
				bx = x + records[rec + 2];
			else
				bx = x - records[rec + 2];
			if ((flags & 2) != 0)
				by = y + records[rec + 3];
			else
				by = y - records[rec + 3];
		}
		// The record's own mirror bits are XORed with the caller's, so a mirrored record inside a
		// mirrored call ends up unmirrored.
		if ((formatFlags & 0x40000) != 0)
			computeSubBounds(bounds, tile, sub, flags ^ (records[rec + 6] & 15), bx, by);
		else
			computeSubBounds(bounds, tile, sub, flags ^ (records[rec + 4] & 15), bx, by);
	}

	public void computeSubBounds(int[] bounds, int tile, int sub, int flags, int x, int y)
	{
		if (sub != -1)
		{
			int pos = sub + subFrameBase[tile];
			// A sub index past the tile's entry range yields an all-zero box; with bases 2 and 5,
			// sub 3 gives pos 5 and zeroes the box.
			if (subFrameBase[tile + 1] <= pos)
			{
				bounds[3] = 0;
				bounds[2] = 0;
				bounds[1] = 0;
				bounds[0] = 0;
				return;
			}
			int off = pos << 2;
			int ox = subOffsets[off++];
			int oy = subOffsets[off++];
			int w = subOffsets[off++] & 0xff;
			int h = subOffsets[off++] & 0xff;
			int bx;
			// Mirroring in x puts the origin at the box's far edge, so the left edge is at -(ox +
			// w) instead of ox.
			if ((flags & 1) != 0)
				bx = x + (ox + w);
			else
				bx = x - ox;
			int by;
			if ((flags & 2) != 0)
				by = y + (oy + h);
			else
				by = y - oy;
			// Bounds are left, top, right, bottom with the passed position subtracted rather than
			// added. That is why computeFrameBounds moves x and y opposite to paint.
			bounds[0] = (short) -bx;
			bounds[1] = (short) -by;
			bounds[2] = (short) (bounds[0] + w);
			bounds[3] = (short) (bounds[1] + h);
		}
		else if ((formatFlags & 0x400) != 0)
		{
 			// The union starts as an empty box at 0, 0, so the origin is always inside it; bounds
 			// is reused as scratch for each child.
 			int minX = 0;
			int minY = 0;
			int w = 0;
			int h = 0;
			int n = subFrameCount[tile] & 0xff;
			for (int s = 0; s < n; s++)
			{
				fillSubBounds(bounds, tile, s);
				if (bounds[0] < minX)
				{
					// Growing left keeps the right edge: minX 0, w 0 and a child from -3 to 2 give
					// minX -3, w 3, then w 5 from the right-edge test.
					w = (minX + w) - bounds[0];
					minX = bounds[0];
				}
				if (bounds[1] < minY)
				{
					h = (minY + h) - bounds[1];
					minY = bounds[1];
				}
				if (bounds[2] > minX + w)
					w = bounds[2] - minX;
				if (bounds[3] > minY + h)
					h = bounds[3] - minY;
			}
			int ox;
			if ((flags & 1) != 0)
				ox = x + (minX + w);
			else
				ox = x - minX;
			int oy;
			if ((flags & 2) != 0)
				oy = y + (minY + h);
			else
				oy = y - minY;
			bounds[0] = (short) -ox;
			bounds[1] = (short) -oy;
			bounds[2] = (short) (bounds[0] + w);
			bounds[3] = (short) (bounds[1] + h);
		}
		else
		{
			// Without 0x400 each tile stores four signed bytes: x, y, width and height.
			// Mirroring moves the box to the other side of the origin, as in the branches above.
			int k = tile << 2;
			// Mirrored x with stored x -4 and width 10 gives a left edge of -6 before x is
			// subtracted.
			bounds[0] = (short) (((flags & 1) != 0 ? -(rawBounds[k] + rawBounds[k + 2]) : rawBounds[k]) - x);
			bounds[1] = (short) (((flags & 2) != 0 ? -(rawBounds[k + 1] + rawBounds[k + 3]) : rawBounds[k + 1]) - y);
			bounds[2] = (short) (bounds[0] + rawBounds[k + 2]);
			bounds[3] = (short) (bounds[1] + rawBounds[k + 3]);
		}
	}

	void fillSubBounds(int[] bounds, int tile, int sub)
	{
		// A nested child is measured by its whole union with its own mirror bits; offsets are
		// negated because computeSubBounds subtracts the passed position.
		int base = (subFrameStart[tile] + sub) << 2;
		int flags = subFrameData[base + 3] & 0xff;
		int t = (subFrameData[base] & 0xff) | ((flags & 192) << 2);
		if ((flags & 16) != 0)
			computeSubBounds(bounds, t, -1, flags & 15, -getOffsetX(tile, sub), -getOffsetY(tile, sub));
		else
		{
			bounds[0] = getOffsetX(tile, sub);
			bounds[1] = getOffsetY(tile, sub);
			bounds[2] = (short) (bounds[0] + getWidthAt(tile, sub));
			bounds[3] = (short) (bounds[1] + getHeightAt(tile, sub));
		}
	}
	
	public void setBaseBounds(int[] bounds, int frame, int index)
	{
		// Box from the origin to the frame's own width and height.
		bounds[0] = 0;
		bounds[1] = 0;
		bounds[2] = (short) (widths[frame] & 0xff);
		bounds[3] = (short) (heights[frame] & 0xff);
	}

	// Draws the sequence referenced by one frame record, shifted by the record's stored offset.
	public void paint(Graphics graphics, int frame, int index, int x, int y, int flags, int ox, int oy)
	{
		int rec;
		if ((formatFlags & 0x40000) != 0)
			rec = (frameIndex[frame] + index) * 7;
		else
			rec = (frameIndex[frame] + index) * 5;
		int lo = records[rec] & 0xff;
		int tile;
		if ((formatFlags & 0x40000) != 0)
			tile = lo | ((records[rec + 6] & 192) << 2);
		else
			tile = lo | ((records[rec + 4] & 192) << 2);
		// Either branch ends with the record offset applied against the mirror direction at x -
		// ox; the 5-byte branch folds it into ox and oy, which drawSequence then receives as well.
		if ((formatFlags & 0x40000) != 0)
		{
			if ((flags & 1) != 0)
				x -= (records[rec + 2] & 0xff) + (records[rec + 3] << 8);
			else
				x += (records[rec + 2] & 0xff) + (records[rec + 3] << 8);
			if ((flags & 2) != 0)
				y -= (records[rec + 4] & 0xff) + (records[rec + 5] << 8);
			else
				y += (records[rec + 4] & 0xff) + (records[rec + 5] << 8);
		}
		else
		{
			if ((flags & 1) != 0)
				ox += records[rec + 2];
			else
				ox -= records[rec + 2];
			if ((flags & 2) != 0)
				oy += records[rec + 3];
			else
				oy -= records[rec + 3];
		}
		if ((formatFlags & 0x40000) != 0)
			drawSequence(graphics, tile, x - ox, y - oy, flags ^ (records[rec + 6] & 15), ox, oy);
		else
			drawSequence(graphics, tile, x - ox, y - oy, flags ^ (records[rec + 4] & 15), ox, oy);
	}
	
	public void drawImage(Graphics graphics, int frame, int x, int y, int mode)
	{
		int w = widths[frame] & 0xff;
		int h = heights[frame] & 0xff;
		if (w <= 0 || h <= 0)
			return;
		Image image = null;
		// Image choice order: alphaImages slot 0, then slot 1, then the current palette's cached
		// frame, or its single image in image mode.
		if (hasAlphaImages)
			image = alphaImages[0][frame];
		else if (useSecondaryImages)
			image = alphaImages[1][frame];
		else if (images != null && images[currentPalette] != null)
		{
			if ((formatFlags & 0x20000000) != 0)
				image = images[currentPalette][0];
			else
				image = images[currentPalette][frame];
		}
		// With hasAlphaImages and no image built, nothing is drawn rather than decoding.
		if (hasAlphaImages && image == null)
			return;
		if (image != null)
		{
			int width = image.getWidth();
			int height = image.getHeight();
			int sx = 0;
			int sy = 0;
			// In image mode the frame is a region of the single image given by srcX, srcY and the
			// frame size.
			if ((formatFlags & 0x20000000) != 0)
			{
				sx = srcX[frame] & 0xff;
				sy = srcY[frame] & 0xff;
				width = widths[frame] & 0xff;
				height = heights[frame] & 0xff;
			}
			// Mode bit 1 maps to the MIDP horizontal mirror transform, mode 2 to its mirrored
			// 180-degree turn (a vertical flip) and mode 3 to a 180-degree turn; anchor 0 places
			// the region by its top-left corner.
			switch (mode)
			{
			case 0:
				graphics.drawRegion(image, sx, sy, width, height, 0, x, y, 0);
				break;
			case 1:
				graphics.drawRegion(image, sx, sy, width, height, 2, x, y, 0);
				break;
			case 2:
				graphics.drawRegion(image, sx, sy, width, height, 1, x, y, 0);
				break;
			case 3:
				graphics.drawRegion(image, sx, sy, width, height, 3, x, y, 0);
				break;
			case 4:
				graphics.drawRegion(image, sx, sy, width, height, 5, x, y, 0);
				break;
			case 5:
				graphics.drawRegion(image, sx, sy, width, height, 7, x, y, 0);
				break;
			case 6:
				graphics.drawRegion(image, sx, sy, width, height, 7, x, y, 0);
				break;
			case 7:
				graphics.drawRegion(image, sx, sy, width, height, 4, x, y, 0);
				break;
			}
			image = null;
			return;
		}
		// Without a cached image the frame is decoded now, with mirroring done by decodePixels.
		int[] pixels = decodePixels(frame, mode);
		if (pixels == null)
			return;
		if ((w + x) <= 0 || (h + y) <= 0)
			return;
		int off = 0;
		int stride = w;
		// Clipping at the top skips rows: y -3 with width 10 starts at offset 30 and drops 3 rows,
		// while stride stays the full width so rows stay aligned.
		if (y < 0)
		{
			off -= y * w;
			h += y;
			y = 0;
		}
		if (x < 0)
		{
			off -= x;
			w += x;
			x = 0;
		}
		graphics.drawRGB(pixels, off, stride, x, y, w, h, hasTransparency);
	}

	public void drawSequence(Graphics graphics, int frame, int x, int y, int flags, int ox, int oy)
	{
		// Children draw in stored order, so later ones cover earlier ones.
		int n = subFrameCount[frame] & 0xff;
		for (int s = 0; s < n; s++)
			drawSubFrame(graphics, frame, s, x, y, flags, ox, oy);
	}

	void drawSubFrame(Graphics graphics, int frame, int sub, int x, int y, int flags, int ox, int oy)
	{
		int base = (subFrameStart[frame] + sub) << 2;
		int lo = subFrameData[base + 3] & 0xff;
		int tile = (subFrameData[base] & 0xff) | ((lo & 192) << 2);
		int px;
		// Mirroring subtracts the child's offset instead of adding it.
		if ((flags & 1) != 0)
			px = x - subFrameData[base + 1];
		else
			px = x + subFrameData[base + 1];
		int py;
		if ((flags & 2) != 0)
			py = y - subFrameData[base + 2];
		else
			py = y + subFrameData[base + 2];
		if ((lo & 16) != 0)
		{
			drawSequence(graphics, tile, px, py, flags ^ (lo & 15), ox, oy);
		}
		else
		{
			// A mirrored leaf's position is its far edge, so the size is taken off: x 100, offset
			// 10, width 16 gives px 90 then 74.
			if ((flags & 1) != 0)
				px -= widths[tile] & 0xff;
			if ((flags & 2) != 0)
				py -= heights[tile] & 0xff;
			// Some pairs of caller flags and child flags byte pick a set draw mode and horizontal
			// shift; all others draw with the XOR of the mirror bits.
			if (flags == 1 && lo == 5)
				drawImage(graphics, tile, px, py, 8);
			else if (flags == 1 && lo == 7)
				drawImage(graphics, tile, px + 20, py, 5);
			else if (flags == 0 && lo == 7)
				drawImage(graphics, tile, px - 10, py, 5);
			else if (flags == 0 && lo == 6)
				drawImage(graphics, tile, px, py, 7);
			else
				drawImage(graphics, tile, px, py, flags ^ (lo & 15));
		}
	}
	
	int[] decodePixels(int frame, int mode)
	{
		// Returns null once release has run or when the current palette is missing.
		if (pixelData == null || pixelOffsets == null)
			return null;
		int w = widths[frame] & 0xff;
		int h = heights[frame] & 0xff;
		// Seven spare slots take the extra pixels the packed formats write when w*h is not a
		// multiple of their pixels per byte.
		int[] pixels = new int[w * h + 7];
		int[] pal = palettes[currentPalette];
		if (pal == null)
			return null;
		byte[] data = pixelData;
		int src = pixelOffsets[frame];
		int dst = 0;
		int count = w * h;
		// Each byte gives repeat+1 pixels; with indexShift 4, byte 53 gives four pixels of colour
		// 5.
		if (encoding == 25840)
		{
			if (semiTransparent)
			{
				while (dst < count)
				{
					int b = data[src++] & 0xff;
					int color = pal[b & indexMask];
					for (int repeat = b >> indexShift; repeat >= 0; repeat--)
						pixels[dst++] = color & 0xaaffffff;
				}
			}
			else if (hasAlphaImages)
			{
				while (dst < count)
				{
					int b = data[src++] & 0xff;
					int color = pal[b & indexMask];
					for (int repeat = b >> indexShift; repeat >= 0; repeat--)
					{
						// Non-transparent pixels keep green and blue while red and alpha both take
						// alphaTint.
						if (color != transparentColor)
							pixels[dst++] = (color & 65535) | (alphaTint << 16) | (alphaTint << 24);
						else
							pixels[dst++] = color;
					}
				}
			}
			else if (tinted)
			{
				while (dst < count)
				{
					int b = data[src++] & 0xff;
					int color = pal[b & indexMask];
					for (int repeat = b >> indexShift; repeat >= 0; repeat--)
					{
						// Non-transparent pixels keep their colour with blue forced to 255 and
						// alpha set to alphaTint.
						if (color != transparentColor)
							pixels[dst++] = (color & 16777215) | 255 | (alphaTint << 24);
						else
							pixels[dst++] = color;
					}
				}
			}
			else
			{
				while (dst < count)
				{
					int b = data[src++] & 0xff;
					int color = pal[b & indexMask];
					for (int repeat = b >> indexShift; repeat >= 0; repeat--)
						pixels[dst++] = color;
				}
			}
		}
		else if (encoding == 10225)
		{
			while (dst < count)
			{
				int b = data[src++] & 0xff;
				if (b > 127)
				{
					int color = pal[data[src++] & 0xff];
					b -= 128;
					while (b-- > 0)
						pixels[dst++] = color;
				}
				else
					pixels[dst++] = pal[b];
			}
		}
		else if (encoding == 22258)
		{
			if (useSecondaryImages)
			{
				while (dst < count)
				{
					int b = data[src++] & 0xff;
					if (b > 127)
					{
						b -= 128;
						while (b-- > 0)
						{
							int color = pal[data[src++] & 0xff];
							if (color != transparentColor)
								pixels[dst++] = (color & 65535) | (alphaTint << 16) | (alphaTint << 24);
							else
								pixels[dst++] = color;
						}
					}
					else
					{
						int color = pal[data[src++] & 0xff];
						while (b-- > 0)
						{
							if (color != transparentColor)
								pixels[dst++] = (color & 65535) | (alphaTint << 16) | (alphaTint << 24);
							else
								pixels[dst++] = color;
						}
					}
				}
			}
			else if (hasAlphaImages)
			{
				while (dst < count)
				{
					int b = data[src++] & 0xff;
					if (b > 127)
					{
						b -= 128;
						while (b-- > 0)
						{
							int color = pal[data[src++] & 0xff];
							if (color != transparentColor)
								pixels[dst++] = (color & 16777215) | alphaTint | (alphaTint << 24);
							else
								pixels[dst++] = color;
						}
					}
					else
					{
						int color = pal[data[src++] & 0xff];
						while (b-- > 0)
						{
							if (color != transparentColor)
								pixels[dst++] = (color & 16777215) | alphaTint | (alphaTint << 24);
							else
								pixels[dst++] = color;
						}
					}
				}
			}
			else
			{
				while (dst < count)
				{
					int b = data[src++] & 0xff;
					if (b > 127)
					{
						b -= 128;
						while (b-- > 0)
							pixels[dst++] = pal[data[src++] & 0xff];
					}
					else
					{
						int color = pal[data[src++] & 0xff];
						while (b-- > 0)
							pixels[dst++] = color;
					}
				}
			}
		}
		else if (encoding == 5632)
		{
			// Two 4-bit indices per byte, high half first.
			while (dst < count)
			{
				pixels[dst++] = pal[(data[src] >> 4) & 15];
				pixels[dst++] = pal[data[src] & 15];
				src++;
			}
		}
		else if (encoding == 1024)
		{
			// Four 2-bit indices per byte, highest bits first.
			while (dst < count)
			{
				pixels[dst++] = pal[(data[src] >> 6) & 3];
				pixels[dst++] = pal[(data[src] >> 4) & 3];
				pixels[dst++] = pal[(data[src] >> 2) & 3];
				pixels[dst++] = pal[data[src] & 3];
				src++;
			}
		}
		else if (encoding == 512)
		{
			// Eight 1-bit indices per byte, most significant bit first.
			while (dst < count)
			{
				pixels[dst++] = pal[(data[src] >> 7) & 1];
				pixels[dst++] = pal[(data[src] >> 6) & 1];
				pixels[dst++] = pal[(data[src] >> 5) & 1];
				pixels[dst++] = pal[(data[src] >> 4) & 1];
				pixels[dst++] = pal[(data[src] >> 3) & 1];
				pixels[dst++] = pal[(data[src] >> 2) & 1];
				pixels[dst++] = pal[(data[src] >> 1) & 1];
				pixels[dst++] = pal[data[src] & 1];
				src++;
			}
		}
		else if (encoding == 22018)
		{
			while (dst < count)
				pixels[dst++] = pal[data[src++] & 0xff];
		}
		if (flipped < 0)
		{
			// Mode bit 1 swaps columns from both ends inward, so width 5 swaps 0 with 4 and 1 with
			// 3 and keeps column 2.
			if ((mode & 1) != 0)
			{
				int last = w - 1;
				for (int x = 0; x < last; x++, last--)
				{
					for (int y = 0; y < count; y += w)
					{
						int tmp = pixels[y + x];
						pixels[y + x] = pixels[y + last];
						pixels[y + last] = tmp;
					}
				}
			}
			// Mode bit 2 swaps whole rows from top and bottom inward.
			if ((mode & 2) != 0)
			{
				int last = (h - 1) * w;
				for (int y = 0; y < last; y += w, last -= w)
				{
					for (int x = 0; x < w; x++)
					{
						int tmp = pixels[y + x];
						pixels[y + x] = pixels[last + x];
						pixels[last + x] = tmp;
					}
				}
			}
		}
		return pixels;
	}
	
	/**
	 * decodePixels and drawImage use this palette; unless buildImages has run for it, frames are
	 * decoded on each draw.
	 */
	public void setCurrentPalette(int palette)
	{
		currentPalette = palette;
	}
}
