/**
 * Fixes the view height once, at class load, as 320 minus GameCanvas.topMargin.
 */
public class Layout
{
  public static final int viewHeight = 320 - GameCanvas.topMargin;
}
