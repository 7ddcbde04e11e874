/*
 * Loads a sprite bank from a stream and draws its composed entries. load reads, in this fixed
 * order, a version, a kind, per-frame sizes, the entries with their parts and optional extra
 * blocks, a table of keyed byte runs, and a set of boxes. draw walks one entry's four-byte parts
 * and places each one relative to an anchor with optional mirroring. It clips each part to the 240
 * by 320 screen and paints it through renderer when one is set, or else from image. load always
 * sets shortMode, so frames are width and height pairs whose source origin is zero.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class TileLayer
{
  public int kind = -1;
  public boolean shortMode;
  /**
   * In short mode this holds a width and height per frame; otherwise it holds x, y, width and
   * height per frame.
   */
  public short[] frameCoords;
  /**
   * Eight slots per entry, made of two four-value blocks. They are filled only when flag bits 0x80
   * and 0x40 are set, and otherwise stay zero.
   */
  public short[] extraData;
  public byte[] counts;
  /**
   * The first part of each entry, counted in parts; four times this is the byte offset into
   * partData.
   */
  public short[] startIndex;
  /**
   * Four bytes per part: the frame low byte, the flip bits with the frame high bits, then signed x
   * and y offsets.
   */
  public byte[] partData;
  public byte[] lengths;
  public byte[][] keys;
  public byte[] extras;
  public short[] boxes;
  public Image image;
  public Frame renderer;
  public static int[] offsetTable;
  public static long[] hashes;
  public int version;

  public void load(DataInputStream dis, int i)
    throws Exception
  {
    int k = 0;

    this.version = GameCanvas.readInt(dis);

    this.kind = GameCanvas.readUnsignedShort(dis);
    k = GameCanvas.readUnsignedShort(dis);

    this.frameCoords = new short[k * 2];
    this.shortMode = true;
    // The stride is 2 here because shortMode was just set, which matches the k * 2 array size.
    int stride = this.shortMode ? 2 : 4;
    for (int r = 0; r < k; r++)
    {
      for (int c = 0; c < stride; c++) {
        this.frameCoords[(r * stride + c)] = GameCanvas.readShort(dis);
      }
    }

    k = GameCanvas.readUnsignedShort(dis);
    this.extraData = new short[k * 8];
    this.counts = new byte[k];
    this.startIndex = new short[k];

    int startIndex = 0;

    // The total part count across all entries, times four bytes per part.
    this.partData = new byte[GameCanvas.readUnsignedShort(dis) << 2];

    // Each entry: flag byte, part count, four bytes per part, then optional extra blocks
    for (int r = 0; r < k; r++) {
      byte flagByte = (byte)GameCanvas.readUnsignedByte(dis);
      byte entryCount = (byte)GameCanvas.readUnsignedByte(dis);
      this.counts[r] = entryCount;
      this.startIndex[r] = ((short)startIndex);

      int pos = startIndex << 2;
      // A running part count, so each entry starts where the previous one ended; sizes 3 then 2
      // give starts 0 and 3.
      startIndex = (short)(startIndex + entryCount);

      int remaining = entryCount << 2;
      while (--remaining >= 0) {
        this.partData[(pos++)] = GameCanvas.readSignedByte(dis);
      }
      if ((flagByte & 0x80) != 0) {
        this.extraData[(r * 8)] = (short)GameCanvas.readSignedByte(dis);
        this.extraData[(r * 8 + 1)] = (short)GameCanvas.readSignedByte(dis);
        this.extraData[(r * 8 + 2)] = (short)GameCanvas.readSignedByte(dis);
        this.extraData[(r * 8 + 3)] = (short)GameCanvas.readSignedByte(dis);
      }
      if ((flagByte & 0x40) != 0) {
        this.extraData[(r * 8 + 4)] = (short)GameCanvas.readSignedByte(dis);
        this.extraData[(r * 8 + 5)] = (short)GameCanvas.readSignedByte(dis);
        this.extraData[(r * 8 + 6)] = (short)GameCanvas.readSignedByte(dis);
        this.extraData[(r * 8 + 7)] = (short)GameCanvas.readSignedByte(dis);
      }
    }

    k = GameCanvas.readUnsignedShort(dis);
    this.lengths = new byte[k];
    this.keys = new byte[k][];
    this.extras = new byte[k];

    for (int r = 0; r < k; r++) {
      byte keyLen = (byte)GameCanvas.readUnsignedByte(dis);
      this.lengths[r] = keyLen;
      this.keys[r] = new byte[keyLen * 2];
      // Read errors are swallowed, so this key keeps whatever was filled, its extra byte may stay
      // zero, and the loop goes on.
      try {
        GameCanvas.readBytes(dis, this.keys[r], 0, keyLen * 2);
        this.extras[r] = (byte)GameCanvas.readUnsignedByte(dis);
      }
      catch (Exception e) {
      }
    }

    // The box count is stored minus one, so a stored 0 still gives one box and 255 gives 256.
    k = GameCanvas.readUnsignedByte(dis);
    k++;

    this.boxes = new short[k * 4];
    for (int r = 0; r < k; r++) {
      this.boxes[(r * 4 + 0)] = GameCanvas.readShort(dis);
      this.boxes[(r * 4 + 1)] = GameCanvas.readShort(dis);
      this.boxes[(r * 4 + 2)] = GameCanvas.readShort(dis);
      this.boxes[(r * 4 + 3)] = GameCanvas.readShort(dis);
    }
  }

  /**
   * Draws entry index with its anchor at x0, y0, and frame only picks the renderer palette. Parts
   * are drawn in stored order, so later parts paint over earlier ones.
   */
  public void draw(int frame, int index, int x0, int y0, boolean flipX, boolean flipY)
  {
    byte[] parts = this.partData;
    int start = this.startIndex[index] << 2;
    int end = start + (this.counts[index] << 2);

    for (int pos = start; pos < end; pos += 4)
    {
      // Top two bits of the second byte hold the flip flags
      int transform = (parts[(pos + 1)] & 0xFF) >> 6;
      int coordIndex;
      short sx;
      short sy;
      short sw;
      short sh;
      if (this.shortMode)
      {
        // The frame number is 14 bits: the low byte plus the low six bits of the next byte. It is
        // doubled to index a width and height pair. Bytes 0x05, 0x41 give frame 261, coordIndex 522
        // and flip bits 1.
        coordIndex = ((parts[pos] & 0xFF) + ((parts[(pos + 1)] & 0x3F) << 8) << 1);
        sx = 0;
        sy = 0;
        sw = this.frameCoords[coordIndex];
        sh = this.frameCoords[(coordIndex + 1)];
      }
      else {
        // In long mode the byte alone picks the frame, and times four it indexes that frame's x,
        // y, width and height.
        coordIndex = (parts[pos] & 0xFF) << 2;
        sx = this.frameCoords[coordIndex];
        sy = this.frameCoords[(coordIndex + 1)];
        sw = this.frameCoords[(coordIndex + 2)];
        sh = this.frameCoords[(coordIndex + 3)];
      }

      int x = x0;
      int y = y0;

      if (flipX) {
        x -= parts[(pos + 2)];
        // Mirroring the whole entry negates the part's offset and toggles that axis's flip bit, so
        // a part that is already flipped ends up unflipped.
        transform ^= 2;
      } else {
        x += parts[(pos + 2)];
      }
      if (flipY) {
        y -= parts[(pos + 3)];
        transform ^= 1;
      } else {
        y += parts[(pos + 3)];
      }

      // A flipped part is shifted back by its size so it stays inside the mirrored box. For
      // example, x 50 with width 20 and bit 2 set draws from 30.
      if ((transform & 0x2) != 0) {
        x -= sw;
      }
      if ((transform & 0x1) != 0) {
        y -= sh;
      }

      int left = x;
      int top = y;
      int right = x + sw;
      int bottom = y + sh;

      // Only right and bottom are clamped, so left and top may stay off-screen in the clip.
      if (right > 240)
      {
        right = 240;
      }

      if (bottom > 320)
      {
        bottom = 320;
      }
      // While GameCanvas.drawing is set, parts that end above topMargin are still drawn; otherwise
      // they are skipped.
      int clipTop = GameCanvas.topMargin;
      if (GameCanvas.drawing) {
        clipTop = 0;
      }
      if ((right <= 0) || (bottom <= clipTop) || (right - left <= 0) || (bottom - top <= 0))
      {
        continue;
      }

      GameCanvas.graphics.setClip(left, top, right - left, bottom - top);

      if (this.renderer != null) {
        this.renderer.selectPalette(frame);
        if (this.shortMode)
        {
          // coordIndex is halved back to the frame number here; in long mode it is divided by
          // four.
          this.renderer.drawTile(GameCanvas.graphics, coordIndex >> 1, x, y, transform, 20);
        }
        else
        {
          this.renderer.drawTile(GameCanvas.graphics, coordIndex >> 2, x, y, transform, 20);
        }

      }
      else
      {
        try
        {
          // Errors on the image path are swallowed, and the loop goes on to the next part.
          GameCanvas.drawRegion(this.image, sx, sy, sw, sh, transform, x, y, 20);
        }
        catch (Exception e) {
        }
      }
      // Restores the full-screen clip after each part that is drawn.
      GameCanvas.graphics.setClip(0, 0, 240, 320);
    }
  }
}
