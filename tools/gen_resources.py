#!/usr/bin/env python3
"""Writes the placeholder resources of the game under src/main/resources/.
Art: blank PNGs (transparent, or plain grey where a visible box helps: backgrounds, HUD bars,
fighters). Data: actor layouts (.dat), text tables (.bin, box glyphs only), the number table
(strings.txt), silent MIDI. Sizes follow what the drawing code needs."""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
os.makedirs(OUT, exist_ok=True)

def out(name, data):
    path = os.path.join(OUT, name.lstrip('/'))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)

# ---------------------------------------------------------------- PNG (RGBA, 8 bit, no PIL)
def chunk(t, d):
    return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)

def png_of(w, h, pixel):
    # RGBA PNG whose pixel (x, y) is pixel(x, y), a 4-tuple.
    raw = b''.join(b'\0' + b''.join(bytes(pixel(x, y)) for x in range(w)) for y in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))

def png(w, h, rgba=(0, 0, 0, 0)):
    return png_of(w, h, lambda x, y: rgba)

def png_frames(fw, h, colours):
    # A strip of fw x h frames side by side, one colour each, so a placeholder shows which frame
    # the code picks (the volume pips: filled or empty).
    return png_of(fw * len(colours), h, lambda x, y: colours[x // fw])

EDGE = (32, 32, 32, 255)

def png_cols(w, h, n):
    # n frames side by side, each a different grey with a dark outline (a placeholder icon strip).
    cw = w // n
    def pixel(x, y):
        k = min(x // cw, n - 1)
        shade = 200 - (120 * k) // max(1, n - 1)
        return EDGE if x % cw in (0, cw - 1) or y in (0, h - 1) else (shade, shade, shade, 255)
    return png_of(w, h, pixel)

def png_rows(w, h, n):
    # A strip of n rows, each a different grey with a dark outline, so a placeholder menu shows
    # which row is where (no art, no text).
    rh = h // n
    def pixel(x, y):
        k = min(y // rh, n - 1)
        shade = 80 + (150 * k) // max(1, n - 1)
        return EDGE if y % rh in (0, rh - 1) or x in (0, w - 1) else (shade, shade, shade, 255)
    return png_of(w, h, pixel)

CLEAR = (0, 0, 0, 0)
GREY = (128, 128, 128, 255)
DARK = (64, 64, 64, 255)
LIGHT = (192, 192, 192, 255)
MARK = (255, 200, 0, 255)

# name -> (w, h, colour). The notes give what the drawing code needs of a size.
IMAGES = {
    # A. constructor (GameCanvas.loadResources)
    '/menubackground.img': (16, 16, DARK),      # >=2x3; tiled over 240x320
    '/BackgTOP.img': (32, 24, CLEAR),
    '/CommdBack.img': (64, 20, CLEAR),           # even width, byte-sized w and h
    '/optionbox.img': (120, 40, CLEAR),
    '/optionvoice.img': (80, 10, CLEAR),         # 8 frames of 10x10
    '/BOX_Gold_brink.img': (32, 16, CLEAR),      # >=22x11
    '/MenuGrayBox.img': (16, 16, CLEAR),
    '/Loginbar.img': (16, 16, GREY),             # progress bar caps
    '/BackgHeadStr.img': (256, 256, CLEAR),      # regions from GameData.headerRects
    '/CommdStr.img': (128, 64, CLEAR),           # soft-key icons (GameData.iconRects)
    '/PropsCommd.img': (32, 40, CLEAR),          # >=30x39
    '/Smallnumber.img': (60, 16, CLEAR),         # digit strip, w multiple of 10, even h
    # B. logos, sound prompt, menu loading, main menu
    '/logo0.png': (120, 60, CLEAR), '/logo1.png': (120, 60, CLEAR), '/logo2.png': (120, 60, CLEAR),
    '/logo/last.png': (240, 320, CLEAR),
    '/issound.img': (64, 51, CLEAR),             # >=42x51
    '/titlemenu.img': (240, 320, CLEAR),
    '/renyijian.img': (100, 20, CLEAR),
    '/title.img': (240, 320, DARK),              # >= titlemenu size (screen 98 getRGB)
    '/Title_Cloud.img': (352, 236, CLEAR),       # >=349x233
    '/Title_guang.img': (192, 140, CLEAR),       # 4 strips of 192x35
    '/mainmenustr.img': (120, 240, CLEAR),       # h / mainMenuItems.length = row height (guess: 240 divides by 1-8,10,12)
    '/Num01.img': (100, 12, CLEAR), '/Num02.img': (100, 12, CLEAR),
    '/Num03.img': (100, 12, CLEAR), '/Num04.img': (100, 12, CLEAR),
    '/menu_00.png': (240, 320, DARK),            # >=240x320, direct g.drawRegion
    '/menu_01.png': (64, 64, CLEAR), '/menu_02.png': (64, 64, CLEAR), '/menu_03.png': (64, 64, CLEAR),
    '/Props_back.img': (128, 128, CLEAR), '/Props_KJ.img': (128, 128, LIGHT),  # item sheets: body,
    '/Props_SP.img': (128, 128, GREY), '/Props_WQ.img': (128, 128, GREY),          # hand, weapon
    '/wangge.img': (10, 10, MARK), '/soft_Gold_brink.img': (64, 32, CLEAR),    # mark of an equipped item
    '/kookpropsline.img': (128, 16, CLEAR), '/UserPropsBox.img': (128, 128, CLEAR),
    '/AllPropsBox.img': (128, 128, CLEAR),
    '/m_money.img': (64, 16, CLEAR),             # width < 128 (byte)
    '/bignumber.img': (100, 16, CLEAR),          # digit strip w/10
    '/chooseusericon.img': (64, 32, CLEAR),      # even width (two icons)
    '/chooseusercloud.img': (128, 64, CLEAR),
    '/chooseplayname.img': (200, 80, CLEAR),     # 4 name bars of 200x20 (GameData.cursorRects)
    '/ChooseLevelBack.img': (240, 160, CLEAR),   # >= w x 139
    '/choosetask1.img': (128, 32, CLEAR), '/choosetask2.img': (128, 32, CLEAR),
    '/Menushuoming.img': (128, 64, CLEAR),
    '/LowerMenuStr.img': (128, 180, CLEAR),      # lowerMenuImage: GameData.buttonRects need 120x180
    '/showlevelnum.img': (198, 30, CLEAR),       # 6 cells of 33x30
    '/diguan.img': (54, 37, CLEAR),              # two 27x37 halves
    # loadCommonImages, stage loader
    '/menudecor.img': (32, 128, CLEAR),          # side decoration (drawDecoration), 1 frame
    '/dialogbox.img': (238, 50, CLEAR),          # slide-in dialog at (1, 265), text width w-14
    '/versus.img': (128, 64, CLEAR),             # versusImage (stage loader step 40), screen 99 at (120, 201) anchor 17
    '/header.img': (120, 60, CLEAR),             # tutorial panel, two mirrored halves at (120, 123)
    # C. fight
    '/Hp01.img': (60, 6, GREY), '/Hp02.img': (60, 6, GREY), '/Hp03.img': (60, 6, GREY),
    '/Sp.img': (60, 6, GREY), '/Tp.img': (60, 6, GREY), '/Tp1.img': (60, 6, GREY),
    '/menu.img': (40, 20, CLEAR),
    '/Killimg.img': (32, 16, CLEAR),             # even width (two halves)
    '/overwin.img': (128, 64, CLEAR),
}
for i in range(1, 7):                            # bg_N, N = bgIndex+1; only bg_1 is certain
    IMAGES['/bg_%d.img' % i] = (480, 320, DARK)  # >=240x320; 480 lets the camera scroll
for n in ('404', '204', '304', '504', '604', '104'):
    IMAGES['/bsx%s.img' % n] = (64, 64, CLEAR)   # portraits

for name, (w, h, c) in IMAGES.items():
    out(name, png(w, h, c))
out('/mainmenustr.img', png_rows(120, 240, 7))    # one row per main menu entry (GameData.mainMenuItems)
out('/chooseusericon.img', png_cols(64, 32, 2))  # select frame (light), mark frame (dark)
out('/PropsCommd.img', png_of(32, 40, lambda x, y: MARK if y >= 24 else GREY if y >= 9 else CLEAR))  # page arrow: plain, lit
out('/optionvoice.img', png_frames(10, 10, [(0, 200, 0, 255)] * 7 + [(110, 110, 110, 255)]))  # 7 filled pips, 1 empty

# ---------------------------------------------------------------- actor data (.dat) + sheets
RESOURCE_FILES = ["hero01.img", "hero02.img", "hero03.img", "hero04.img", "hero05.img", "hero06.img",
    "hero01_skill.img", "hero02_skill.img", "hero03_skill.img", "hero04_skill.img", "hero05_skill.img",
    "hero06_skill.img", "chibihuoheqizi.img", "niao2.img", "hudie.img", "tongquetaidonghua.img",
    "anniu.img", "word.img", "light.img", "/Ui01.img", "xuanzhongdaoju.img", "menuhero.img", "/duihua.img",
    "/huaban.img", "lian.img", "win_hero01.img", "chuanglian.img", "dabaoshi.img", "gongnv.img",
    "shiqiu.img", "yanjiang.img", "zhuhuo.img", "shandian.img", "menuindex.img", "lowermenu.img",
    "huoyanqiege.img", "xiaobing.img", "qizi1.img"]   # GameCanvas.java resourceFiles, index = type

E = 128   # entries (sprite frames) per type: covers every frame id the tables and code use
M = 128   # motions per type: covers every motion constant (max 65) and the computed ones
# Hero motions that carry an attack box (read from Actor.java; a judgement):
# 28-31 ground combo (state 28), 35-65 dash attacks, specials, powers, air attacks.
HERO_ATTACK = set(range(28, 32)) | set(range(35, 66))

def s16(v): return struct.pack('>h', v)
def u16(v): return struct.pack('>H', v)

def part(tile, dx, dy, hflip=False, vflip=False):
    b1 = ((tile >> 8) & 0x3F) | (0x80 if hflip else 0) | (0x40 if vflip else 0)
    return bytes([tile & 0xFF, b1]) + struct.pack('>bb', dx, dy)

def layout(tiles, entries, motions, boxes, rects):
    """tiles: [(w,h)]; entries: [(parts, body or None, attack or None)];
    motions: [(keys [(frame, ticks)], box index)]; boxes: [(velX, velY, accelX, accelY)];
    rects: [(x, y, w, h)] source rects of the tiles in the sheet (the Frame section)."""
    d = struct.pack('>I', 1) + u16(0) + u16(len(tiles))
    for w, h in tiles:
        d += s16(w) + s16(h)
    d += u16(len(entries)) + u16(sum(len(p) for p, _, _ in entries))
    for parts, body, atk in entries:
        assert len(parts) <= 127
        d += bytes([(0x80 if body else 0) | (0x40 if atk else 0), len(parts)])
        for p in parts:
            d += p
        if body:
            d += struct.pack('>4b', *body)
        if atk:
            d += struct.pack('>4b', *atk)
    d += u16(len(motions))
    for keys, box in motions:
        assert 1 <= len(keys) <= 127 and 0 <= box < len(boxes)
        d += bytes([len(keys)])
        for frame, ticks in keys:
            assert 0 <= frame < len(entries) and 1 <= ticks <= 31
            k = (frame << 5) | ticks
            d += bytes([k >> 8, k & 0xFF])
        d += bytes([box])
    assert 1 <= len(boxes) <= 128
    d += bytes([len(boxes) - 1])
    for b in boxes:
        d += b''.join(s16(v) for v in b)
    d += u16(len(rects))
    for r in rects:
        d += b''.join(s16(v) for v in r)
    return d

def hero_layout(t):
    # tile 0 = body 40x80, tile 1 = "fist" 30x10; both from the plain grey 40x80 sheet.
    tiles = [(40, 80), (30, 10)]
    rects = [(0, 0, 40, 80), (0, 0, 30, 10)]
    body = (-15, -75, 15, 0)          # feet at the actor position (ground y = 280)
    attack = (0, -65, 45, -45)        # in front (unmirrored = facing right)
    neutral = ([part(0, -20, -80)], body, None)
    strike = ([part(0, -20, -80), part(1, 15, -60)], body, attack)
    entries = [neutral, strike] + [neutral] * (E - 2)
    # boxes = motion start velocity/acceleration (8.8 fixed point per tick)
    boxes = [(0, 0, 0, 0), (3 * 256, 0, 0, 0), (-2 * 256, 0, 0, 0), (8 * 256, 0, 0, 0)]
    motions = []
    for m in range(M):
        if m in HERO_ATTACK:
            keys = [(0, 2), (1, 1), (0, 3)]   # one tick with the attack box = one hit per swing
        else:
            keys = [(0, 4)]
        box = 1 if m == 1 else 2 if m == 2 else 0   # 1 walk forward, 2 walk back (Actor.java ~1855)
        if t == 0 and m == 33:
            box = 3   # hero 0 walks in from off screen in motion 33 until it passes its bound
        motions.append((keys, box))
    return layout(tiles, entries, motions, boxes, rects)

def skill_layout():
    # projectiles / skill effects: every frame carries body and attack box (guess).
    tiles = [(20, 20)]
    rects = [(0, 0, 20, 20)]
    box = (-10, -10, 10, 10)
    entries = [([part(0, -10, -10)], box, box)] * E
    boxes = [(0, 0, 0, 0), (6 * 256, 0, 0, 0)]
    motions = [([(0, 6)], 1 if m == 1 else 0) for m in range(M)]   # motion 1 flies forward (guess)
    return layout(tiles, entries, motions, boxes, rects)

def plain_layout(ticks):
    # everything else: nothing is drawn (0 parts), no boxes, every motion one key of `ticks`.
    tiles = [(16, 16)]
    rects = [(0, 0, 16, 16)]
    entries = [([], None, None)] * E
    motions = [([(0, ticks)], 0) for m in range(M)]
    return layout(tiles, entries, motions, [(0, 0, 0, 0)], rects)

def dat_name(res):
    res = res if res.startswith('/') else '/' + res
    return res[:-4] + '.dat' if res.endswith('.img') else res + '.dat'

for t, res in enumerate(RESOURCE_FILES):
    if t <= 5:
        data, sheet = hero_layout(t), png(40, 80, GREY)
    elif t <= 11:
        data, sheet = skill_layout(), png(20, 20, LIGHT)
    else:
        data, sheet = plain_layout(16 if t == 17 else 8), png(16, 16, CLEAR)
    out(dat_name(res), data)
    out(res, sheet)
out('/actor38.dat', plain_layout(8))   # type 38: layout only, no sheet

# ---------------------------------------------------------------- text tables (box glyphs)
def box_glyph():
    bits = [[0] * 12 for _ in range(12)]
    for i in range(1, 11):
        bits[1][i] = bits[10][i] = bits[i][1] = bits[i][10] = 1
    flat = [b for row in bits for b in row]
    return bytes(int(''.join(map(str, flat[k:k + 8])), 2) for k in range(0, 144, 8))

BLANK = bytes(18)

def text_table(lengths):
    # glyph 0 = blank, glyph 1 = box; every entry is `length` box glyphs.
    d = u16(2) + BLANK + box_glyph() + u16(len(lengths))
    for n in lengths:
        d += u16(n) + u16(1) * n
    return d

# texts (system/help/loading/battle/unit texts): 256 entries of 4 glyphs,
# except 12 and 13 (one glyph: they frame the loading percentage) and 60.. (loading tips, 8).
texts_len = [4] * 256
texts_len[12] = texts_len[13] = 1
for i in range(60, 80):
    texts_len[i] = 8
out('/texts.bin', text_table(texts_len))
# menuText (menu, task, item texts): 256 entries of 4 glyphs (>= 200 needed).
out('/menufont.bin', text_table([4] * 256))
# battleText (tutorial steps from 0, pre-fight lines from 24 + 4*(left*N + right) + turn): 256 entries.
# The three tutorial steps and the closing line have 1..4 glyphs, so each step looks different.
out('/battletext.bin', text_table([1, 2, 3, 4] + [4] * 252))

# ---------------------------------------------------------------- number table (strings.txt)
N = 6
rows = ['0'] * 2509
def put(i, v): rows[i] = v
put(0, str(N))                  # stageCount = characters; >= 3 (the HUD's bonus bars divide by N-1, N-2)
put(1, '100')                   # maxHp; divisor
for i in range(2, 8):
    put(i, '%d,0,0,0' % (i - 5))  # levelStats per stage: enemy attack (-3..2: 5..10 per hit), defense, regen interval, regen amount (0 = no regen)
put(8, '3')                     # maxReserve: reserve (special) stocks
put(9, '100')                   # maxEnergy; divisor
put(10, '1')                    # mapCount
put(11, '12,1')                 # regenData {period ticks (divisor), charge}
put(12, '12,2')                 # energyRegen {period ticks (divisor), amount}
put(13, '100')                  # chargePerReserve: charge for one reserve stock
put(14, '60')                   # round time in seconds (roundTicks = x12 ticks)
put(15, '10'); put(16, '5'); put(17, '10')   # rewardStep, rewardMain, rewardExtra (charge gains)
put(18, '4')                    # pushDistance px
put(19, '6')                    # transitionFrames
# 20..31 attackFrames (2N rows): '0'
put(32, '1')                    # fade row count F (>= 1)
put(33, '2,1')                  # fadeSteps {frames per pass, passes}
put(47, '0,0,0')                # fadeColors {r,g,b}
for i in range(61, 67): put(i, '0')    # rotationFrames: frame ids of the spin (frame 0)
for i in range(67, 73): put(i, '-1')   # blockingMotions: none
# 73..78 wall counts, 79..84 hazard counts: '0' (no rows at 85.. / 135..)
for i in range(167, 173): put(i, '0')  # hitFrames triples: none (default spark)
for t in range(N):
    put(173 + 2 * t, '1,8')            # damageTable A: frame id 1 (strike) -> 8
    put(174 + 2 * t, '1,8')            # damageTable B (projectiles of that hero) -> 8
# 185..190 hitSchedule triples: '0' = none
S = 29
put(191, str(S))                       # specialCount (items); rows 192..220, >= 19 values each
for i in range(S):
    # kind (1 weapon, 0 hand, 3 body), owner -1 (no slots), amount 10, slots, bonus 0, attack,
    # body (defence), anger, anger frames, wide, barrage, healing (-1 none), sprite region
    # 0,0,32,32 in the kind's sheet, tier (-1 anyone; a body item fits one character).
    kind = (1, 0, 3)[i % 3]
    attack, body = {1: (5, -1), 0: (2, 2), 3: (-1, 5)}[kind]
    tier = (i // 3) % N if kind == 3 else -1
    put(192 + i, '%d,-1,10,-1,-1,-1,0,%d,%d,-1,-1,-1,-1,-1,0,0,32,32,%d' % (kind, attack, body, tier))
X = 15
put(221, str(X))                       # extraCount (skill units); rows 222..236, >= 9 values
for i in range(X):
    # category (1: flag-8 stage, 2: flag-32 stage), id, tier, prerequisite id (-1 none: the first
    # task; each other needs the one before), second prerequisite, quantity, reward card ids
    # (-1 none), order (added to basePower), four limit codes (0 = no limit; task 2: 250 = end
    # the round with at least 50 hp).
    put(222 + i, '%d,%d,1,%d,-1,1,%d,-1,-1,10,%d,0,0,0' % (1 + i % 2, i + 1, -1 if i == 0 else i, i + 1,
                                                           250 if i == 1 else 0))
put(237, '4')                          # number of loading tips (loadingTipCount): texts[60..63]
put(238, '3')                          # eventCount (tutorial steps per character)
for i in range(N):
    # tutorial steps: kind 0 = key, key bit 1<<(4+16) = FIRE, then digit 1, then 30 = '*'; event motion 0
    put(239 + 3 * i, '0,16,0'); put(240 + 3 * i, '0,1,0'); put(241 + 3 * i, '0,30,0')
put(341, '1')                          # skillCount K (bonus stage)
put(342, '100'); put(343, '100')       # baseHp, baseEnergy
put(344, '4'); put(345, '10,20,30,40,50'); put(346, '10,20'); put(347, '5,5,5,5'); put(348, '0,100')
put(394, '1')                          # count B of animFrames triples
put(395, '5,5'); put(396, '0,0'); put(397, '10,20')   # burstCost, burstData, durationRange
put(770, '10,30')                      # aiDelayRange: AI wait range (ticks)
put(771, '60')                         # detectRange px
put(772, '10'); put(773, '30'); put(774, '50')        # AI evade chance % per difficulty
for s in range(N):
    put(775 + 2 * s, '0,70')           # zone 0 (near): distance [0,70)
    put(776 + 2 * s, '70,1000')        # zone 1 (far)
row = 787
for s in range(N):                     # enemy AI: per stage 6 tables {c, 3c rows}
    for table in range(6):
        zone = table // 3
        put(row, '2'); row += 1
        for level in range(3):
            if zone == 0:
                put(row, '60,10,5,10'); put(row + 1, '40,5')   # walk toward 5-10 ticks / attack
            else:
                put(row, '80,10,10,20'); put(row + 1, '20,5')
            row += 2
assert row <= 2491
for i in (2491, 2494, 2497, 2500, 2504, 2507):
    put(i, '0')                        # event tables (shake on start/action/hit/death/finish/retreat): none
out('/strings.txt', ('\n'.join(rows) + '\n').encode('ascii'))

# ---------------------------------------------------------------- silent MIDI
MIDI = bytes.fromhex('4D546864000000060000000100604D54726B0000000400FF2F00')
for name in ('/game_cg', '/game_menu', '/game_win', '/game_lost', '/game_01', '/game_02', '/game_03',
             '/game_04', '/game_05', '/game_06'):
    out(name + '.mid', MIDI)

print('written to', OUT)
