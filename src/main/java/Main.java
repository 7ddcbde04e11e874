/*
 * Runs the MIDlet lifecycle around one shared GameCanvas. The first startApp builds the canvas and
 * starts its loop. Later starts pick a music track from the current screen and flags, mark the app
 * as resumed, and show the same canvas again. Pausing stops music, and destroying also flags the
 * canvas stopped and drops it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet
{
  public static long buildTime = 1834839927L;
  /**
   * Set by the constructor, then used by startApp to look up the Display.
   */
  public static Main instance = null;
  public static GameCanvas canvas = null;
  public boolean resumed = false;
  private GameCanvas screen = null;
  public static boolean paused = false;
  /** The closing overlay of the main menu's exit is showing. */
  public static boolean showPromo = false;

  public Main()
  {
    instance = this;
  }

  public void startApp()
  {
    GameCanvas.stopped = false;

    if (canvas == null) {
      canvas = new GameCanvas();
      canvas.startGameLoop();
      this.screen = canvas;
    }
    else {
      // Screens 52 and 7 restart fixed tracks 0 and 1, and screens 10 and 11 get no track. Other
      // screens take a track from a sprite type plus 4, chosen by flags.
      if (GameCanvas.currentScreen == 52) {
        GameCanvas.playMusic(0, -1);
      }
      else if (GameCanvas.currentScreen == 7) {
        GameCanvas.playMusic(1, -1);
      }
      else if ((GameCanvas.currentScreen != 10) && (GameCanvas.currentScreen != 11))
      {
        if (GameCanvas.hasFlag(4)) {
          GameCanvas.playMusic(GameCanvas.rightSpriteType + 4, -1);
        }
        else if ((GameCanvas.hasFlag(1)) || (GameCanvas.hasFlag(32)) || (GameCanvas.hasFlag(8)))
        {
          GameCanvas.playMusic(GameCanvas.leftSpriteType + 4, -1);
        }

      }

      // Set only on a restart, never on the first start.
      this.resumed = true;
    }
    Display.getDisplay(instance).setCurrent(this.screen);
  }

  public void pauseApp() {
    if (canvas != null) {
      // Pausing on screen 10 moves to state 11, which also gets no track on resume; its resume
      // entry goes back to the fight.
      if (GameCanvas.currentScreen == 10) {
        GameCanvas.resumeStatus = GameCanvas.currentScreen;
        GameCanvas.setState(11);
      }

      GameCanvas.stopMusic();
    }
  }

  public void destroyApp(boolean flag) {
    if (canvas != null) {
      GameCanvas.stopped = true;
      GameCanvas.stopMusic();
      // Clearing this makes a later startApp build and start a fresh GameCanvas.
      canvas = null;
    }
    try {
      // Waits a second before notifyDestroyed; an interrupt just ends the wait early.
      Thread.sleep(1000L);
    }
    catch (InterruptedException e) {
    }
    notifyDestroyed();
  }
}
