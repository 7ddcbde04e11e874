import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable{

	public boolean hidden=false;
	public static short[] entryRects;
	public static Actor[] sprites;
	public static short[] spriteNext;
	public static int spriteHead;
	public static short[] sortedNext;
	public static int sortedHead;
	public static int scrollX;
	public static int frameTick;
	public static int bgIndex;
	public static int leftBound;
	public int startY;
	public static int rightBound;
	public int endY;
	public static Actor leftWall;
	public static Actor rightWall;
	public Image background;
	public static int backgroundWidth;
	public static int backgroundHeight;
	public static boolean stopped = false;
	private Image cachedImage = null;
	public static long frameStartTime;
	public Image coverImage;
	public static int leftSpriteType;
	public static int clientAnimationId;
	public final int bottomLimit=311;
	public static int screenTimer;
	public static int fadeAlpha;
	public static int currentScreen;
	public static Graphics graphics;
	public int lastSong=-99;
	public int x=0;
	public final int maxValue=0x0fffffff;
	public static int globalTimer;
	public static int previousScreen;
	public short blinkTimer;
	public final byte stepSize=2;
	public final short mapNodeX[]={1,33,80,146,224,245,247};
	public final short mapNodeY[]={1,7,18,33,42,79,136};
	public final short mapLabelX[]={30,45,62,73,75,67,42};
	public final short mapLabelY[]={75,69,58,44,30,52,72};
	public static boolean inputLocked;
	public Image panelImage;
	public byte menuState;
	public static byte startLevel;
	public byte currentLevel=startLevel;
	public byte levelStep=0;
	public int menuIndex;
	public static boolean[] unlocked;
	public final byte maxMapSteps=20;// 地图 步数 上限；
	public static int selection;
	public int mapStep=0;
	public int slideX=-296;
	public int slideY=-418;
	public final int menuPoints[][]={{22,39},{83,96},{83,184},{22,240}};
	public final byte tabOffsets[]={0, 2, 43, 84};
	public final int tabX=109;
	public final int tabY=180;
	public final byte itemOffsets[]={0, 17, 47, 71};
	public final int itemX=83;
	public final int itemY=229;
	public final int centerX=120;
	public final int baseX=8;
	public final int footerX=55;
	public final int footerY=293;
	public Image overlayImage;
	public final int panelX=120;
	public final int panelY=211;
	public int animCounter=0;
	public final short cloud1Width=248;
	public final short cloud1Height=101;
	public final short cloud2Width=349;
	public final short cloud2Height=132;
	/**云G的X坐标*/
	public short cloud1X=240;
	/**云G的Y坐标*/
	public short cloud1Y=10;
	/**云第二的X坐标*/
	public short cloud2X=-349;
	/**云第二的Y坐标*/
	public short cloud2Y=200;
	
	public final byte buttonCount=4;
	public final boolean buttonPressed[]=new boolean[buttonCount];
	public final short buttonTimers[]=new short[buttonCount];
	public final short buttonOffsets[]=new short[buttonCount];
	public int[] buttonStates = new int[buttonCount];
	
	public final short buttonPositions[]={14,53,177,240};
	public final short maxReboundFrames=192;//按键回弹上限帧计数器上限
	public final short reboundStep=35;
	
	public byte selectedSlot=-99;
	public byte slotCount=0;
	public byte hoverSlot=-99;
	public byte targetSlot=-99;
	public byte slotTimer=0;
	public byte slotPhase=0;
	public UnitCard[] unitCards=new UnitCard[6];
	
	public int cardPositions[][]={{32,63},{170,63},{37,103},{165,103}};
	public int cardIndex=0;
	private final int mapPath[][]={{98,247},{80,211},{84,173},{100,146},{149,149},{166,102},{134,74}};
	private final int mapPathLength=mapPath.length;

	public static int cooldown=0;
 
	public void setupLevel() {
		// Shift binds looser than minus, so this is (backgroundWidth-240)/2 and centres the
		// 240-wide view. For example, width 480 gives scrollX 120, leftBound 180 and rightBound
		// 300.
		scrollX=backgroundWidth-240>>1;
		frameTick=0;
		startY=280;
		endY=280;
		leftBound=scrollX+60;
		rightBound=scrollX+240-60;

		Actor.initPlayerStats();
		
		// Positions are shifted left 8 bits, giving fixed point with 8 fraction bits: 60 becomes
		// 15360.
		Actor actor=Actor.spawn(0+leftSpriteType, 0, leftBound<<8, startY<<8, false);
		Actor target;
		if(!hasFlag(1 << 3) && !hasFlag(1 << 5)){
			target=Actor.spawn(0+clientAnimationId, 0, rightBound<<8,endY<<8, true);
			createWalls();
		} else {
			target=null;
		}

		if(!hasFlag(1 << 4)){
			actor.becomeP1();
			// Uses the same test that decided whether target was spawned, so becomeP2 is never
			// called on null.
			if (!hasFlag(1 << 3) && !hasFlag(1 << 5)) {
				target.becomeP2();
			}
		}
		Actor.musicOn=true;
	}

	public void createWalls() {
		if (hasFlag(1 << 4)) 
			return;
		// Returns early under flag bit 4, so under that flag leftWall and rightWall keep their
		// earlier values.
		leftWall = Actor.spawn(24, leftSpriteType, 15 << 8, 21 << 8, true);
		leftWall.renderLayer = 11;
		rightWall = Actor.spawn(24, clientAnimationId, 225 << 8, 21 << 8, false);
		rightWall.renderLayer = 11;
	}
	
	public void loadBackground() {
		try {
			background = Image.createImage("/bg_"+(bgIndex+1)+".img");
		} catch (IOException ignored) {
		}
		backgroundWidth = background.getWidth();
		backgroundHeight = background.getHeight();
	}

	public void drawBackground() {
		graphics.drawImage(background, -scrollX, 0, 0);
	}

	public void renderSprites(Graphics g) {
		g.setClip(0, 0, 240, 320);
		drawBackground();
		sortedHead=-1;
		int index,layer;
		
		// 按 renderLayer 升序插入排序链表
		for(index=spriteHead;index>=0;index=spriteNext[index])
		{
			layer=sprites[index].renderLayer;
			if(layer<0)
				continue;
			int cursor=sortedHead;
			int prev=-1;
			// The loop stops at the first entry whose layer is not lower, so a sprite goes ahead
			// of earlier sprites with the same layer.
			while(cursor>=0&&sprites[cursor].renderLayer<layer)
			{
				prev=cursor;
				cursor=sortedNext[cursor];
			}
			if(prev<0)
				sortedHead=index;
			else
				sortedNext[prev]=(short)index;
			sortedNext[index]=(short)cursor;
			
		}
		boolean backgroundCleared=false;
		boolean eventDrawn=false;
		// Walking the list consumes sortedHead, which is -1 once drawing ends.
		while(sortedHead>=0)
		{
			graphics.setClip(0, 0, 240, 320);
			// Runs once, just before the first sprite above layer 10. Walls use layer 11, so they
			// are drawn after the clear.
			if(!backgroundCleared&&sprites[sortedHead].renderLayer>10)
			{
				backgroundCleared=true;
				clearBackground();
			}
			// Type 34, and every sprite on screens 11, 77 and 78, are skipped here but still
			// advance the list.
			if(sprites[sortedHead].typeId!=34&&currentScreen!=11&&currentScreen!=78&&currentScreen!=77) {
				// With flag bit 0 set, the event is drawn once, just before whichever player
				// sprite comes first.
				if (
						(
							(sprites[sortedHead].typeId==leftSpriteType||sprites[sortedHead].typeId==clientAnimationId)&&
							(!eventDrawn)&&
							hasFlag(1<<0)
						)
				) {
					drawEvent();
					eventDrawn=true;
				}
				sprites[sortedHead].render(g);
			}
			sortedHead=sortedNext[sortedHead];
		}
	
			resetClip();
		
	}

	/** 从 entryRects 读取 frame 的 src 矩形: [srcX, srcY, w, h] */
	public static short[] readFrameRect(int tileId, short[] out) {
		// Each tile takes four shorts. Tile 3 reads entries 12 to 15. out must hold at least four.
		out[0] = entryRects[tileId * 4];
		out[1] = entryRects[tileId * 4 + 1];
		out[2] = entryRects[tileId * 4 + 2];
		out[3] = entryRects[tileId * 4 + 3];
		return out;
	}
	 
	
	public static boolean isBlocked(int x,int y)
	{
		return false;
	   
	}

	//==============================♥构造函数♥====================================
	public GameCanvas() {
		loadResources();
		setState(0);
		setFullScreenMode(true);
		if(cachedImage==null)
		{
			try {
				cachedImage=Image.createImage("/logo/"+"last"+".png");
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("退出游戏url图片加载错误！");
			}
		}
	
	}
	
	//==============≯←≮****↓ 走 启 动 游 戏 ↓****≮→≯==============
	public void startGameLoop() {
		fadeAlpha=0;
		new Thread((Runnable)this).start();
	}
	public void exitApp() {
		Main.instance.destroyApp(true);
	}
	//==============≯←≮****↑ 走 启 动 游 戏 ↑****≮→≯==============
	
    public void run() {
        while (!stopped) {
            frameStartTime = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            // Waits out an 80 ms frame. The second test ends the wait early if the clock moves
            // backwards.
            do {

				try{
					// On screens 55 and 56 each pass sleeps 20 ms more.
					if(currentScreen==55||currentScreen==56) {
						Thread.sleep(20);
					}
				}catch(InterruptedException ie){}
				try{Thread.sleep(1);}catch(InterruptedException ie){ie.printStackTrace();}
            	Thread.yield();
            	
            	
            	// Counts down once per pass of the wait, not once per frame, and never goes below
            	// zero.
            	if(cooldown> 0) cooldown--;
            	if(cooldown< 0) cooldown=0;


            }while (System.currentTimeMillis() < frameStartTime + 80L
                    && System.currentTimeMillis() >= frameStartTime);
        }
        exitApp();
    }
	
	public void hideNotify() {
		hidden=true;
		// Music stops in every branch. On the listed screens without flag bit 4, the current
		// screen is kept in previousScreen before switching to state 11.
		if(
				currentScreen!=10&&
				currentScreen!=62&&
				currentScreen!=63&&
				currentScreen!=64&&
				currentScreen!=65&&
				currentScreen!=66&&
				currentScreen!=82
		) {
			stopMusic();
		} else {
			if (hasFlag(1 << 4)) {
				stopMusic();
				checkAction();
			} else {
				stopMusic();
				previousScreen = currentScreen;
				setState(11);
			}
		}
	}
	
	public void showNotify() {
	}
	
}
