/*
 * Loads one stage's map from a pack resource chosen by GameCanvas.stage into static byte layers,
 * then draws the part of the tile grid that covers the screen. All state is static and shared:
 * load fills the layers and dimensions, onEvent stages the loading of the tile sprite, and drawMap
 * reads both, so load and the tile-set events must run before drawing. drawTiles walks
 * screen-sized column and row ranges and passes each cell's row-major index to drawTile, which
 * decodes the cell's tile number and two flip bits. After clear drops the layers, drawTile returns
 * without drawing.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Effects implements LevelData {
    private static boolean loaded;
    public static Sprite2 tileSet;
    public static Sprite2 secondTileSet;
    public static int mapWidth;
    public static int mapHeight;
    public static int pixelWidth;
    public static int pixelHeight;
    /**
     * One byte per map cell in row-major order, holding a tile number; 255 marks an empty cell.
     */
    private static byte[] tileIndices;
    /**
     * Read whole from record 5; each cell's two bits sit at a position fixed by its index, as
     * drawTile shows.
     */
    private static byte[] tileFlags;
    public static byte[] mapLayer;
    private static byte[] layerB;
    private static byte[] layerC;
    public static int mapCols;
    public static int mapRows;
    public static Image mapImage;
    public static Graphics mapGraphics;
    /**
     * Rounds the screen width plus one spare tile up to whole 16-pixel tiles; a 240-pixel width
     * gives (240 + 31) / 16 = 16 columns, or 256 pixels.
     */
    public static final int visibleCols = (GameScreen2.screenWidth + 16 + 16 - 1) / 16;
    /**
     * Same rounding as visibleCols plus one extra row; a 320-pixel height gives 351 / 16 + 1 = 22
     * rows.
     */
    public static final int visibleRows = (GameScreen2.screenHeight + 16 + 16 - 1) / 16 + 1;
    public static final int viewPixelWidth = visibleCols * 16;
    public static final int viewPixelHeight = visibleRows * 16;
    static int cachedIndex = -1;
    public static int cachedRow = -1;
    public static int cachedCol = -1;
    public static int cachedX = -1;
    public static int cachedY = -1;
    public static Image secondImage;

    public static void load() throws IOException {
        // The first pass reads layerB through readLayer, which also sets mapWidth and mapHeight,
        // and reads layerC as the raw record at the same index.
        PackReader.open(resourcePaths[GameCanvas.stage]);
        layerB = readLayer(levelFlags[GameCanvas.stage]);
        layerC = readBlock(levelFlags[GameCanvas.stage]);
        // Copies the first pass's dimensions before the second pass overwrites mapWidth and
        // mapHeight.
        mapCols = mapWidth;
        mapRows = mapHeight;
        PackReader.close();
        // The resource is closed and reopened before the main layers are read.
        PackReader.open(resourcePaths[GameCanvas.stage]);
        mapLayer = readLayer(1);
        tileIndices = readLayer(3);
        tileFlags = readBlock(5);
        // Uses the dimensions from the last readLayer call, which read the header after record 3;
        // a 40 by 30 map is 640 by 480 pixels.
        pixelWidth = mapWidth * 16;
        pixelHeight = mapHeight * 16;
        PackReader.close();
        cachedIndex = -1;
    }

    /**
     * Returns the record at index and, as a side effect, sets mapWidth and mapHeight from two
     * unsigned shorts read after looking up the next record, so a caller must copy these before
     * the next readLayer call.
     */
    private static byte[] readLayer(int index) throws IOException {
        byte[] layerData = PackReader.readRecord(index);
        PackReader.getRecordLength(index + 1);
        mapWidth = PackReader.readUnsignedShort();
        mapHeight = PackReader.readUnsignedShort();
        return layerData;
    }

    private static byte[] readBlock(int index) throws IOException {
        byte[] data = PackReader.readRecord(index);
        return data;
    }

    /**
     * Afterwards drawTile returns early because tileIndices is null, and load must run again
     * before the map is drawn.
     */
    public static void clear() {
        tileIndices = null;
        tileFlags = null;
        mapLayer = null;
        layerB = null;
        layerC = null;
    }

    public static void drawMap(Graphics graphics, int x, int y) {
        drawTiles(graphics, x, y);
    }

    private static void drawTiles(Graphics graphics, int x, int y) {
        // A negative y is clamped only for choosing rows and then restored, so the tiles shift
        // down; for y = -8, startRow is 0 and offsetY starts at 8.
        int originalY = y;
        if (y < 0) {
            y = 0;
        }
        int startCol = x / 16;
        int startRow = y / 16;
        // The last column and row are inclusive; with x = 20, startCol is 1 and offsetX is -4, so
        // the first column starts four pixels left of the screen.
        int endCol = (x + GameScreen2.screenWidth - 1) / 16;
        int endRow = (y + GameScreen2.screenHeight - 1) / 16;
        setClip(graphics, 0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
        if (originalY < 0) {
            y = originalY;
        }
        int offsetX = startCol * 16 - x;
        for (int col = startCol; col <= endCol; ++col) {
            int offsetY = startRow * 16 - y;
            for (int row = startRow; row <= endRow; ++row) {
                // Rows outside the map are skipped; columns are not checked here, and drawTile
                // rejects an index out of range.
                if (row >= mapHeight || row < 0) continue;
                // Cells are stored row-major, so cell (col, row) is at col + row * mapWidth.
                drawTile(graphics, offsetX, offsetY, col + row * mapWidth);
                offsetY += 16;
            }
            offsetX += 16;
        }
    }

    private static void drawTile(Graphics graphics, int x, int y, int index) {
        if (tileIndices == null) {
            return;
        }
        if (index < 0 || index >= tileIndices.length) {
            System.out.println("invalid bottom map index : " + index);
            return;
        }
        // 255 marks an empty cell, which draws nothing.
        if ((tileIndices[index] & 255) == 255) {
            return;
        }
        int flipBits = 0;
        int tile = tileIndices[index] & 255;
        // two flip bits per tile, four tiles packed into each byte
        int tileFlag = (tileFlags[index >> 2] & 255) >> (3 - (index & 3) << 1) & 3;
        // Without prebuilt images the sprite draws the tile itself and takes the flag bits in
        // their stored order.
        if (tileSet.images == null) {
            if (tileFlag != 0) {
                if ((tileFlag & 1) != 0) {
                    flipBits |= 1;
                }
                if ((tileFlag & 2) != 0) {
                    flipBits |= 2;
                }
            }
            tileSet.drawImage(graphics, tile, x, y, flipBits);
        } else {
            // drawRegion transform constants use the swapped bit order
            if (tileFlag != 0) {
                if ((tileFlag & 1) != 0) {
                    flipBits |= 2;
                }
                if ((tileFlag & 2) != 0) {
                    flipBits |= 1;
                }
            }
            // Each tile image is 16 by 16 in the current palette; anchor 20 is TOP | LEFT, and
            // with both flags set the transform is 3, a 180-degree rotation, the same as mirroring
            // both ways.
            graphics.drawRegion(tileSet.images[tileSet.currentPalette][tile], 0, 0, 16, 16, flipBits, x, y, 20);
        }
    }

    /**
     * Thin wrapper over Graphics.setClip; drawTiles uses it to limit drawing to the screen.
     */
    public static void setClip(Graphics graphics, int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    /**
     * Event 0 opens pack /17 and loads the stage's tile sprite, and the pack stays open until
     * event 1 closes it, so 0 must come before 1. Events 2 and 3 pick the palette, build the
     * images and release the source data for the first tile set and, if it exists, the second;
     * every event ends by collecting garbage.
     */
    public void onEvent(int eventType) throws IOException {
        if (eventType == 0) {
            PackReader.open("/17");
            tileSet = GameCanvas.loadSprite(levelFlags[GameCanvas.stage]);
        } else if (eventType == 1) {
            loaded = true;
            PackReader.close();
        } else if (eventType == 2) {
            tileSet.setCurrentPalette(emptyBytes[GameCanvas.stage]);
            tileSet.buildImages(emptyBytes[GameCanvas.stage], 0, -1, -1);
            tileSet.release();
        } else if (eventType == 3 && secondTileSet != null) {
            secondTileSet.setCurrentPalette(emptyBytes[GameCanvas.stage]);
            secondTileSet.buildImages(emptyBytes[GameCanvas.stage], 0, -1, -1);
            secondTileSet.release();
        }
        GameCanvas.collectGarbage();
    }
}
