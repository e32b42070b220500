#!/usr/bin/env python3
"""Writes every resource the game loads into src/main/resources/, as plain placeholders.

Run from anywhere:  python3 tools/make_resources.py
Standard library only. Formats follow the readers: PackReader (packs), Sprite2.load (sprites),
Effects.load (maps), GameCanvas.loadScript (actor scripts), MonsterPool.load (record 6),
GameCanvas.loadTalkIndex / ItemTable / TaskRegistry (.tbd), Image.createImage (PNG), MidiPlayer.
Art is solid blocks: hero blue, monsters red, bosses dark red and big, NPCs green, portal purple,
events cyan, devices yellow/grey/brown, effects white, UI grey. The actor type -> sprite slot
table is read from src/main/java/unnamed/AnimationIds.java, so rerun this after that file changes.
"""
import os, re, struct, zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, "src", "main", "resources")


def u8(v): return struct.pack("<B", v & 0xFF)
def u16(v): return struct.pack("<H", v & 0xFFFF)
def u32(v): return struct.pack("<I", v & 0xFFFFFFFF)


def animation_by_type():
    src = open(os.path.join(ROOT, "src/main/java/unnamed/AnimationIds.java"), encoding="utf-8").read()
    body = re.search(r"animationByType\s*=\s*\{(.*?)\}", src, re.S).group(1)
    return [int(v) for v in re.findall(r"-?\d+", body)]


# ---------------------------------------------------------------- sprites (Sprite2.load)
def rgb(r, g, b):  # pixel format 0x5515: bit 15 opaque, 5-5-5
    return 0x8000 | (r >> 3) << 10 | (g >> 3) << 5 | (b >> 3)

PALETTE = [rgb(0, 0, 0), rgb(255, 255, 255), rgb(128, 128, 128), rgb(64, 64, 64),
           rgb(40, 80, 255), rgb(230, 30, 30), rgb(120, 0, 0), rgb(40, 200, 40),
           rgb(240, 220, 0), rgb(240, 140, 0), rgb(160, 40, 200), rgb(0, 220, 220),
           rgb(130, 80, 30), rgb(0, 90, 30), rgb(190, 190, 190), rgb(20, 20, 70)]
BLACK, WHITE, GREY, DGREY, BLUE, RED, DRED, GREEN, YELLOW, ORANGE, PURPLE, CYAN, BROWN, DGREEN, LGREY, DBLUE = range(16)


def rle(n, colour):
    """I64RLE with 16 colours: byte = (run-1) << 4 | index, runs of at most 16, no overshoot."""
    out = bytes([0xF0 | colour]) * (n // 16)
    if n % 16:
        out += bytes([((n % 16) - 1) << 4 | colour])
    return out


def sprite(modules, fmodules=None, rects=(), frames=(), aframes=(), anims=()):
    """modules [(w,h,colour)], fmodules [(module,ox,oy)], rects [(x,y,w,h)],
    frames [(nfm, firstfm, nrects, (x,y,w,h))], aframes [(frame, time)], anims [(count, first)]."""
    wide = any(not -128 <= v < 128 for _, x, y in fmodules or () for v in (x, y))
    flags = 0x01000001 | (0x00010100 if frames else 0) | (0x400 if wide else 0)
    off = (lambda v: struct.pack("<h", v)) if wide else u8   # fmodule offsets: s16 under 0x400
    b = u16(0x03DF) + u32(flags) + u16(len(modules))
    for w, h, _ in modules:
        b += u8(w) + u8(h)
    if frames:
        b += u16(len(fmodules)) + b"".join(u8(m) + off(x) + off(y) + u8(0) for m, x, y in fmodules)
        b += u16(len(rects)) + b"".join(u8(x) + u8(y) + u8(w) + u8(h) for x, y, w, h in rects)
        b += u16(len(frames)) + b"".join(u8(n) + u8(0) + u16(f) + u8(r) for n, f, r, _ in frames)
        b += b"".join(u8(x) + u8(y) + u8(w) + u8(h) for _, _, _, (x, y, w, h) in frames)
        b += u16(len(aframes)) + b"".join(u8(f) + u8(t) + u8(0) + u8(0) + u8(0) for f, t in aframes)
        b += u16(len(anims)) + b"".join(u8(n) + u8(0) + u16(f) for n, f in anims)
    b += u16(0x5515) + u8(1) + u8(len(PALETTE)) + b"".join(u16(c) for c in PALETTE) + u16(0x64F0)
    for w, h, c in modules:
        px = rle(w * h, c)
        b += u16(len(px)) + px
    return b


def anim_table(counts, frame_of):
    """counts[i] aframes for anim i, all time 1; aframe k shows frame frame_of(i, k, counts[i])."""
    aframes, anims = [], []
    for i, n in enumerate(counts):
        anims.append((n, len(aframes)))
        aframes += [(frame_of(i, k, n), 1) for k in range(n)]
    return aframes, anims


ATTACK_ANIMS = {4, 6, 7, 8, 9, 10} | set(range(16, 29))
# Slots of actors that hurt the hero through their attack rect in any anim (Actor.overlapsEntity): boss
# 16's strike (type 26), boss 19's drop (27), boss 17's rock (28), thorn platforms (types 46, 49).
HAZARDS = {8, 27, 12, 46, 51}


def character(w, h, colour, nanims=40, hurts=False):
    """A w x h block standing on the anchor, with a black eye at the front. Frame 0: body rect;
    frame 1 (attack anims) adds a white weapon and the attack rect. Anim sizes cover every use:
    anim 4 -> 12 aframes, 5 -> 2 (hero landing), 10 -> 16 (boss 20), 26-28 -> 44 (hero skills)."""
    modules = [(w, h, colour), (4, 4, BLACK), (16, 6, WHITE)]
    eye = (1, w // 2 - 6, -h + 4)
    fmodules = [(0, -(w // 2), -h), eye, (0, -(w // 2), -h), eye, (2, w // 2, -(h // 2) - 3)]
    body = (-(w // 2), -h, w, h)
    rects = [body, (0, 0, 0, 0), (0, 0, 0, 0), body, (0, -h, w // 2 + 24, h), (0, 0, 0, 0), body, body, (0, 0, 0, 0)]
    frames = [(2, 0, 3, body), (3, 2, 3, body), (2, 0, 3, body)]   # frame 2: hazard, the body hurts
    counts = [{4: 12, 5: 2, 10: 16, 26: 44, 27: 44, 28: 44}.get(i, 6) for i in range(nanims)]
    # one impact aframe (the middle one) per attack anim: a hit lands on every tick its rect overlaps
    aframes, anims = anim_table(counts, lambda i, k, n: 1 if i in ATTACK_ANIMS and k == n // 2 else 2 if hurts else 0)
    return sprite(modules, fmodules, rects, frames, aframes, anims)


def ui(modules, shown, counts=(6,) * 40):
    """Top-left anchored picture: frame 0 draws the modules listed in shown [(module,x,y)]."""
    aframes, anims = anim_table(counts, lambda i, k, n: 0)
    frame = (len(shown), 0, 0, (0, 0, min(modules[0][0], 127), min(modules[0][1], 127)))
    return sprite(modules, shown, [], [frame], aframes, anims)


def full_screen(colour):  # two 240x160 halves (module sides are bytes)
    return ui([(240, 160, colour)], [(0, 0, 0), (0, 0, 160)])


def icon_sheet(shift):  # 64 icons, 16x16, colours cycling so neighbouring icons differ
    return ui([(16, 16, 4 + (i + shift) % 12) for i in range(64)], [(0, 0, 0)])


def sprite_bank():
    slot_of = animation_by_type()
    s = {}
    ui_sheet = [(6, 6, LGREY)] + [(6, 6, LGREY)] * 63
    for m, c in ((1, RED), (2, BLUE), (3, YELLOW)):
        ui_sheet[m] = (60, 4, c)
        ui_sheet[m + 15] = (80, 5, c)
    s[2] = ui(ui_sheet, [(0, 0, 0)], (6,) * 135)          # HUD/menus: 135 anims, bar modules
    for k in (29, 30, 31, 32, 33):
        s[k] = icon_sheet(k)                              # prop and stone icon sheets
    s[34] = ui([(16, 16, CYAN)], [(0, 0, 0)])             # skill icons
    s[23] = ui([(8, 8, YELLOW)], [(0, 0, 0)])             # quest marker over NPCs
    s[48] = ui([(82, 20, DGREY)], [(0, 0, 0)])            # dialog name plate
    s[55] = ui([(236, 16, GREY)], [(0, 0, 0)])            # loading bar
    s[58] = full_screen(DBLUE)                            # main menu background
    for k, c in zip((59, 60, 61, 62, 63), (DBLUE, DGREEN, DGREY, DBLUE, DGREY)):
        s[k] = full_screen(c)                             # stage backgrounds
    s[64] = ui([(100, 100, GREEN)], [(0, 0, 0)])          # portrait "帕米拉"
    s[65] = ui([(100, 100, BLUE)], [(0, 0, 0)])           # portrait "亚当"
    s[66] = ui([(240, 40, GREY)], [(0, 0, 0)])            # title logo
    s[67] = ui([(180, 60, GREY)], [(0, 0, 0)], (30, 10))  # splash: anim 0 = 30 ticks, counts < 128
    groups = [
        ((0,), (16, 32, BLUE)),                                        # hero
        ((1, 3, 4, 5, 6, 7, 9, 10, 11, 13, 14, 15), (20, 28, RED)),    # monsters
        (range(16, 23), (40, 56, DRED)),                               # bosses
        ((35, 36, 69), (20, 36, GREEN)),                               # NPCs
        ((28,), (32, 48, PURPLE)),                                     # portals (events 65, 66)
        ((27,), (16, 24, CYAN)),                                       # other events (73 save, ...)
        ((41,), (16, 8, GREY)), ((42,), (16, 8, YELLOW)),              # spikes, spring
        ((43,), (32, 6, DGREEN)), ((44,), (32, 48, BROWN)),            # poison pool, push box (48 high)
        ((45, 46, 51), (48, 16, ORANGE)), ((49,), (16, 16, GREY)),     # platforms, turret
        ((50,), (24, 16, ORANGE)), ((52, 53, 68), (16, 16, YELLOW)),   # chest, other units
        ((8, 12, 24, 25, 26, 37, 38, 39, 40, 47, 54, 56, 57), (8, 8, WHITE)),  # effects, drops
    ]
    for slots, shape in groups:
        for k in slots:
            s.setdefault(k, character(*shape, hurts=k in HAZARDS))
    for k in range(70):
        s.setdefault(k, character(16, 32, LGREY))
    for t, k in enumerate(slot_of):
        assert k == -1 or 0 <= k < 70, (t, k)
    return [s[k] for k in range(70)]


def tile_set(colour):  # tiles: 0 ground, 1 wall, 2 platform, 3 spare
    return sprite([(16, 16, colour), (16, 16, DGREY), (16, 16, LGREY), (16, 16, BROWN)])


# ---------------------------------------------------------------- pack container (PackReader)
def pack(records):
    """One block: u16 total, u16 blockCount=1, u16 blockStart=0, u32 offsets[n+1] (absolute),
    then each record as a 0 prefix byte (skipped by the reader) plus its payload."""
    head = 6 + 4 * (len(records) + 1)
    offsets, pos = [], head
    for r in records:
        offsets.append(pos)
        pos += 1 + len(r)
    offsets.append(pos)
    out = u16(len(records)) + u16(1) + u16(0) + b"".join(u32(o) for o in offsets)
    out += b"".join(b"\0" + r for r in records)
    assert len(out) == pos
    return out


def groups(rows):  # actor script / record 6: s8 n, then n x s16 LE
    out = b""
    for g in rows:
        assert 0 < len(g) <= 20 and g[0] >= 0, g
        out += struct.pack("<b%dh" % len(g), len(g), *g)
    return out


# ---------------------------------------------------------------- stages (/2 .. /16)
GROUND_Y = 239                 # feet of everything standing on row 15
H = 20                          # map rows; rows 15..19 are ground
ZONE_LEVELS = [0, 0, 0, 0, 5, 10, 11, 20, 30, 21, 30, 40, 30, 40, 50]
BOSSES = {3: 20, 5: 16, 6: 22, 8: 17, 11: 18, 12: 21, 14: 19}  # boss type per dungeon stage
# Run-time actor types whose sprite slot nothing else flags: turret shot 30, boss shots 26/28,
# boss-20 summon 36. Listed under wave id 99, which no trigger starts, so MonsterPool.load (which
# loads the sprites of every wave group) loads them.
PRELOAD_WAVE, PRELOAD = 99, {16: [26], 17: [28], 20: [36]}
# Boss arenas where Fighter puts fixed hazards: boss 16 (stage 5) strikes at (1597, 491) and (1613, 589),
# boss 17 (stage 8) drops rocks at y 2637. stage: (drop in px added to every y, width, boss x, extra platform
# (row, first col, end col) under the upper strike point).
ARENAS = {5: (352, 110, 1500, (31, 97, 104)), 8: (2400, 60, 850, None)}
SOLID, EMPTY = 0, 0xFF


def hero():
    return [0, 0, 48, GROUND_Y, 0, 0, 0, -1, 1]


def monster(t, ident, x, level):  # Fighter 1..12, facing left
    return [t, ident, x, GROUND_Y, 0, 0, 1, -1, level]


def zone(x, w, action, link=0, first=0, last=0, ident=0, flash=(-1, -1, 0)):  # type 63 area trigger, 19 values
    return [63, ident, x, 0, 0, action, 0, 0, 0, w, 320, link, first, last, 0] + list(flash) + [0]


def event(t, ident, x, a=-1, b=-1, y=GROUND_Y):  # TriggerEvent; [8],[9] = NPC dialog (-1,-1 menu)
    return [t, ident, x, y, 0, 0, 0, 0, a, b]


def unit(t, ident, x, y=GROUND_Y, anim=0, facing=0):
    return [t, ident, x, y, 0, anim, facing, -1]


def stage_content(s):
    """Returns (width in tiles, platform columns or None, script groups, wave groups)."""
    level = max(1, ZONE_LEVELS[s])
    if s == 0:      # dream: dialog on entry, two monsters, walk off the right edge to stage 1
        return 40, None, [hero(), zone(80, 40, 0, first=1, last=3), monster(1, 101, 300, 1),
                          monster(1, 102, 420, 1), zone(600, 24, 3)], []
    if s == 1:      # wilds: three monsters, right edge -> town (stage 2, saved); the ambush dialog
        # queues zone 9 (off the map), whose wave 1 comes with a red flash
        return 40, None, [hero(), zone(90, 24, 0, link=9, first=12, last=12), monster(1, 101, 250, 1),
                          monster(2, 102, 380, 1), monster(1, 103, 480, 1), zone(600, 24, 3),
                          zone(2000, 16, 1, link=1, ident=9, flash=(0, 12, 2))], [[1] + monster(1, 104, 200, 1)]
    if s == 2:      # town: NPCs 10 trainer, 11 tasks, 12/14/15 shops, 7 villager, save, portal
        return 48, None, [hero(), event(67, 10, 120), event(68, 11, 200), event(69, 12, 280),
                          event(70, 14, 360), event(71, 15, 440), event(72, 7, 520, 4, 5),
                          event(73, 73, 600), event(66, 66, 700)], []
    base = 1 + (s - 3) // 3 * 3          # monster types 1-3, 4-6, 7-9, 10-12 per group of stages
    kinds = [base, base + 1, base + 2]
    rows = [hero(), monster(kinds[0], 101, 180, level), unit(41, 501, 260),
            unit(42, 502, 330), unit(43, 503, 430), unit(44, 504, 500),
            unit(45, 505, 570, y=200), unit(46, 506, 640, y=200), monster(kinds[1], 102, 700, level),
            unit(47, 507, 660, anim=1, facing=1), zone(740, 16, 1, link=1), unit(48, 508, 780)]
    drop, width, boss_x, _ = ARENAS.get(s, (0, 60, 850, None))
    if s in BOSSES:
        rows.append([BOSSES[s], 509, boss_x, GROUND_Y, 0, 0, 1, 9, 200 + 50 * s, 10 + 2 * s, 5, 10,
                     80, 5, 50 + 10 * s])
        rows.append(zone(2000, 16, 1, link=2, ident=9, flash=(0, 12, 2)))  # boss death: applyEvent(9) -> wave 2
    rows.append(event(66, 66, 920))
    waves = [[1] + monster(kinds[2], 601, 800, level), [1] + monster(kinds[0], 602, 860, level)]
    if s in BOSSES:
        waves.append([2] + unit(48, 510, boss_x))  # the boss's reward chest
    waves += [[PRELOAD_WAVE, t, 0, 0, 0, 0, 0, 0] for t in [30] + PRELOAD.get(BOSSES.get(s), [])]
    return width, (19, 25), rows, waves


def stage_pack(s):
    w, platform, script, waves = stage_content(s)
    drop, _, _, extra = ARENAS.get(s, (0, 0, 0, None))   # arenas: every y moves down, rows added on top
    script = [g[:3] + [g[3] + drop] + g[4:] for g in script]
    waves = [v[:4] + [v[4] + drop] + v[5:] for v in waves]
    H = 20 + drop // 16
    coll, tiles = bytearray([EMPTY] * (w * H)), bytearray([EMPTY] * (w * H))
    for y in range(H):
        for x in range(w):
            i = y * w + x
            if x in (0, w - 1):
                coll[i], tiles[i] = SOLID, 1
            elif y >= H - 5:
                coll[i], tiles[i] = SOLID, 0
            elif platform and y == H - 10 and platform[0] <= x < platform[1]:
                coll[i], tiles[i] = SOLID, 2
            elif extra and y == extra[0] and extra[1] <= x < extra[2]:
                coll[i], tiles[i] = SOLID, 2
    slot_of = animation_by_type()
    for g in script + [v[1:] for v in waves]:
        assert g[0] == 63 or slot_of[g[0]] != -1, ("type without sprite", s, g)
    size = u16(w) + u16(H)
    return pack([groups(script), bytes(coll), size, bytes(tiles), size,
                 bytes((w * H + 3) // 4), groups(waves)])


# ---------------------------------------------------------------- .tbd tables (big-endian)
def utf(s):
    b = s.encode("utf-8")
    return struct.pack(">H", len(b)) + b


TALK = [  # (speaker, text); index = file order; scripts/tasks use 1-based firsts
    ("帕米拉", "这里是梦境吗？"),                 # 0  stage 0 trigger, lines 1..3
    ("亚当", "小心，前面有魔物。"),               # 1
    ("帕米拉", "向右走，离开这里。"),             # 2
    ("村民", "欢迎来到大本营。"),                 # 3  villager NPC 7, [8]=4 [9]=5
    ("村民", "导师、商人和使者都在这里。"),       # 4
    ("任务使者", "请消灭两只魔物。"),             # 5  task 1 accepted
    ("任务使者", "做得好，这是你的报酬。"),       # 6  task 1 handed in
    ("任务使者", "魔物身上有魔晶，帮我拿一颗来。"),  # 7  task 2 accepted
    ("任务使者", "谢谢，这是你的报酬。"),         # 8  task 2 handed in
    ("任务使者", "再去消灭一只魔物（类型2）。"),  # 9  task 3 accepted
    ("任务使者", "你变强了，收下吧。"),           # 10 task 3 handed in
    ("亚当", "小心，有魔物埋伏！"),               # 11 stage 1 ambush zone, then wave 1
]


def talk_tbd():
    return struct.pack(">i", len(TALK)) + b"".join(
        struct.pack(">h", i) + utf(a) + utf(b) for i, (a, b) in enumerate(TALK))


def props():
    """57 props: ids 0-31 kind 0 (shop 12), 32-55 kind 2 (shop 15), 56 kind 1 (task item). Fields per ItemTable.loadProps:
    (id, name, kind, iconRow, iconCol, attack, effect, price/instant, amount, duration s,
    shop value, sell value, period s, description). price 1 = instant use (Fighter.applyPacket); shops 12/15 charge the
    shop value (getLevelRequired), selling credits the sell value (getSlot)."""
    items = [(0, "小红药", 0, 1, 1, 50, 0, 10, 5, 0, "回复50生命"),
             (1, "大红药", 0, 1, 1, 200, 0, 40, 20, 0, "回复200生命"),
             (2, "小蓝药", 0, 2, 1, 30, 0, 10, 5, 0, "回复30魔法"),
             (3, "大蓝药", 0, 2, 1, 100, 0, 40, 20, 0, "回复100魔法"),
             (4, "回春药", 0, 1, 20, 10, 30, 20, 10, 3, "30秒内每3秒回复10生命"),
             (5, "凝神药", 0, 2, 20, 5, 30, 20, 10, 3, "30秒内每3秒回复5魔法")]
    for e in range(3, 10):
        items.append((3 + e, "强化药剂%d" % (e - 2), 0, e, 1, 10, 60, 30, 15, 0, "60秒内能力提升"))
    for i in range(13, 32):
        items.append((i, "药草%d" % (i - 12), 0, 1, 1, 20 + 5 * i, 0, 15, 7, 0, "回复少量生命"))
    for i in range(32, 56):
        items.append((i, "宝物%d" % (i - 31), 2, 0, 50, 0, 0, 50, 25, 0, "稀有的宝物"))
    items.append((56, "魔晶", 1, 0, 0, 0, 0, 0, 0, 0, "任务物品"))  # kind 1: task item, not sold
    assert sum(1 for it in items if it[2] == 0) == 32 and sum(1 for it in items if it[2] == 2) == 24
    out = struct.pack(">i", len(items))
    for (i, name, kind, effect, price, amount, dur, shop, sell, period, desc) in items:
        out += struct.pack(">i", i) + utf(name) + struct.pack(
            ">bbbhbbhhiii", kind, i // 3, i % 3, 0, effect, price, amount, dur, shop, sell, period) + utf(desc)
    return out


def equips():
    """44 stones, ids 1001-1044; kind 1 phys.atk, 2 mag.def, 3 mag.atk, 4 phys.def (11 each).
    Fields per ItemTable.loadEquips: id, name, iconRow, iconCol, kind, level, shop value,
    sell value, bonus, description. Shop 14 charges the shop value (getPower), selling credits the sell value (getDefense)."""
    names = ["攻击石", "魔防石", "魔攻石", "物防石"]
    out = struct.pack(">i", 44)
    for n in range(44):
        kind, m = 1 + n // 11, n % 11
        out += struct.pack(">h", 1001 + n) + utf("%s%d级" % (names[kind - 1], m + 1))
        out += struct.pack(">bbbhhhh", m // 6, m % 6, kind, m + 1, 20 * (m + 1), 10 * (m + 1), 3 * (m + 1))
        out += utf("镶嵌后提升能力")
    return out


def task(tid, name, kind, giver, npc_name, reward, count, exp, kill_type, target, kills,
         item_class, item, item_count, accept, done, text, level=1):
    """Fields in TaskRegistry.loadTasks read order:
    A prerequisite -1, B required level 1, C giver NPC, E turn-in NPC = giver, T/U accept dialog
    (1-based first, last), V/W hand-in dialog."""
    return (struct.pack(">h", tid) + utf(name) + struct.pack(">bbhhh", kind, 0, -1, level, giver)
            + utf(name) + struct.pack(">h", giver) + utf(npc_name)
            + struct.pack(">hhhbbb", reward, count, exp, -1, -1, kill_type) + utf(target)
            + struct.pack(">hhhh", kills, -1, 0, item_class) + utf("")
            + struct.pack(">hhhhhh", item, item_count, accept, accept, done, done) + utf(text))


def task_tbd():
    tasks = [task(1, "讨伐魔物", 1, 11, "任务使者", 1, 2, 50, 1, "魔物", 2, -1, -1, 0, 6, 7,
                  "消灭两只魔物（类型1）后回报任务使者。"),
             task(2, "收集魔晶", 3, 11, "任务使者", 3, 2, 50, -1, "", 0, 1, 56, 1, 8, 9,
                  "击败魔物得到魔晶，交给任务使者。"),
             task(3, "讨伐魔物二", 1, 11, "任务使者", 2, 2, 80, 2, "魔物", 1, -1, -1, 0, 10, 11,
                  "消灭一只魔物（类型2）后回报任务使者。", level=2)]
    return struct.pack(">i", len(tasks)) + b"".join(tasks)


# ---------------------------------------------------------------- PNG and MIDI
def png(w, h, rgba, border=0):
    """RGBA PNG of one colour; with border > 0 only a frame of that width (inside transparent)."""
    rows = b""
    for y in range(h):
        row = b"\0"
        for x in range(w):
            edge = border == 0 or min(x, y, w - 1 - x, h - 1 - y) < border
            row += bytes(rgba) if edge else b"\0\0\0\0"
        rows += row

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def midi(note):  # format 0, one track, division 96: one quarter note, then End Of Track
    track = bytes([0x00, 0x90, note, 0x60, 0x60, 0x80, note, 0x40, 0x00, 0xFF, 0x2F, 0x00])
    return (b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(track)) + track)


# ---------------------------------------------------------------- main
def files():
    out = {"1": pack(sprite_bank()),
           "17": pack([tile_set(c) for c in (BROWN, DGREEN, YELLOW, GREEN, GREY)])}
    for s in range(15):
        out[str(s + 2)] = stage_pack(s)
    out.update({"text/Talk.tbd": talk_tbd(), "text/Prop.tbd": props(),
                "text/Equip.tbd": equips(), "text/Task.tbd": task_tbd(),
                "yidong.png": png(48, 48, (200, 200, 200, 255)),
                "task_1.png": png(210, 40, (30, 120, 30, 255)),
                "task_2te.png": png(210, 40, (30, 30, 140, 255)),
                "task_3.png": png(40, 20, (200, 30, 30, 255)),
                "place_ui.png": png(154, 32, (80, 80, 80, 255)),
                "green.png": png(24, 24, (0, 220, 0, 255), border=2),
                "blue.png": png(24, 24, (40, 80, 255, 255), border=2),
                "purple.png": png(24, 24, (170, 40, 220, 255), border=2),
                "sound.mid": midi(60), "mstcave2.mid": midi(57), "Mpmu.mid": midi(64)})
    for i in range(1, 5):
        out["rain%d.png" % i] = png(2, 6 + i, (170, 190, 255, 255))
    return out


def main():
    for name, data in files().items():
        path = os.path.join(OUT, name)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "wb") as f:
            f.write(data)
        print("%-20s %7d bytes" % (name, len(data)))


if __name__ == "__main__":
    main()
