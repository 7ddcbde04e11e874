/*
 * Holds one sprite sheet image and a flat table of tile source rectangles, and draws a chosen tile
 * with Graphics.drawRegion. drawTile checks the image, the table, the index and the size before
 * drawing, and it swallows any exception from drawRegion, so a bad tile draws nothing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The sprite sheet of one actor type: the sheet image plus the source rectangle of each tile.
 * TileLayer keeps only the width and height of a tile (shortMode), so the position of the tile in
 * the sheet lives here. One Frame is made per actor type by GameCanvas.loadActorData and set as
 * TileLayer.renderer.
 */
public class Frame
{
  public Image image;
  // Four values per tile: x, y, width, height in image. Tile t starts at t * 4.
  public short[] tileRects;
  public int palette;

  public Frame(Image image, short[] tileRects)
  {
    this.image = image;
    this.tileRects = tileRects;
    this.palette = 0;
  }

  /**
   * Every caller passes 0 (the actor palette). It is only kept; the sheet has one colour set.
   */
  public void selectPalette(int palette)
  {
    this.palette = palette;
  }

  /**
   * Draws tile at x, y. transform is a Sprite TRANS_* value: 0 none, 1 vertical flip
   * (TRANS_MIRROR_ROT180), 2 horizontal flip (TRANS_MIRROR), 3 both (TRANS_ROT180). TileLayer has
   * already moved x, y for the flip and clipped to the part. A missing image, an unknown tile or a
   * rectangle outside the image draws nothing, because the HUD calls reach here outside any catch.
   */
  public void drawTile(Graphics g, int tile, int x, int y, int transform, int anchor)
  {
    if ((this.image == null) || (this.tileRects == null) || (tile < 0)) {
      return;
    }
    // tile << 2 is tile * 4, so tile 3 reads entries 12 to 15.
    int pos = tile << 2;
    // pos + 3 is the height entry. With a 12-entry table, tile 2 (pos 8, and 11 < 12) draws, while
    // tile 3 (pos 12) returns.
    if (pos + 3 >= this.tileRects.length) {
      return;
    }
    int w = this.tileRects[(pos + 2)];
    int h = this.tileRects[(pos + 3)];
    // A zero or negative size is skipped here rather than passed to drawRegion.
    if ((w <= 0) || (h <= 0)) {
      return;
    }
    try
    {
      g.drawRegion(this.image, this.tileRects[pos], this.tileRects[(pos + 1)], w, h, transform, x, y, anchor);
    }
    catch (Exception e) {
    }
  }
}
