#!/usr/bin/env python3
"""Writes blank placeholder data packs to src/main/resources/dataPacks/<name>.

Pack names, slot sizes and slot types are read from src/main/java/ResourceKeys.java. Each entry is
zero-padded to exactly its slot size, and a pack's entries are stored back to back in slot order,
so the offsets in ResourceKeys stay valid. Sprites are transparent, strings show their own index,
sounds are silent, and the three data tables hold plain, playable values.
Run from anywhere: python3 tools/make_datapacks.py
"""
import os
import re
import struct

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
KEYS = os.path.join(ROOT, 'src', 'main', 'java', 'ResourceKeys.java')
OUT = os.path.join(ROOT, 'src', 'main', 'resources', 'dataPacks')

STRING_COUNT = 360      # highest index the code reads is 355
MIDI_SLOTS = (43, 44, 56)  # SoundManager plays these as audio/midi, all other sounds as audio/x-wav


def le(fmt, *v):
    return struct.pack('<' + fmt, *v)


def be(fmt, *v):
    return struct.pack('>' + fmt, *v)


def sprite(n):
    """Blank sprite/font in the format Sprite.loadFont reads (little-endian).

    16 glyphs: glyph 0 is 4x8 (space width, line height), glyphs 1-15 are 6x0 (an advance that is
    never drawn). n frame records all show glyph 1; n frame sets, set k = record k; one animation
    frame (set 0, 1 tick) shared by min(n, 32) animations; 16 palette pages of one transparent
    ARGB4444 colour; pixels 4 bits per pixel, all index 0.
    """
    out = le('HIH', 0, 0x1000, 16) + bytes([4, 8]) + bytes([6, 0]) * 15
    out += le('H', n) + bytes([1, 0, 0, 0]) * n
    out += le('H', n) + b''.join(bytes([1, 0]) + le('H', k) for k in range(n))
    out += le('H', 1) + bytes([0, 1, 0, 0, 0])
    a = min(n, 32)
    out += le('H', a) + bytes([1, 0, 0, 0]) * a
    out += le('H', 0x4444) + bytes([16, 1]) + le('H', 0) * 16
    out += le('H', 0x1600) + le('H', 16) + bytes(16) + le('H', 0) * 15
    return out


def fitted_sprite(size):
    # Frame sets and records up to 256 (every set, character and digit index the code draws);
    # the smallest slots get as many as fit.
    n = 256
    while len(sprite(n)) > size:
        n -= 1
    return sprite(n)


def strings():
    """String pack (big-endian): width 2, count, offset table, NUL-terminated 7-bit strings."""
    texts = ['#%d' % i for i in range(STRING_COUNT)]
    texts[221] += ' x.x.x'  # CreditsScreen replaces "x.x.x" with the MIDlet version
    table, area = b'', b''
    for t in texts:
        table += be('H', len(area))
        area += t.encode('ascii') + b'\0'
    return bytes([2]) + be('H', STRING_COUNT) + table + area


def sound(slot):
    if slot in MIDI_SLOTS:  # format 0, one track holding only end-of-track
        return b'MThd' + be('IHHH', 6, 0, 1, 96) + b'MTrk' + be('I', 4) + bytes([0, 0xFF, 0x2F, 0])
    n = 400  # 50 ms of 8-bit mono silence at 8 kHz
    return (b'RIFF' + le('I', 36 + n) + b'WAVE' + b'fmt ' + le('IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8)
            + b'data' + le('I', n) + b'\x80' * n)


def game_data():
    """Pacer table (big-endian u16): unused, 8 offsets, 12 columns, then 8 offsets and 12 rows.

    Offsets are percentages: fast answer x1.5, slow x0.5, streak bonuses, rate gravity fast/slow.
    Row columns: level steps in tenths per band, section steps, rate bounds, and answer-time
    thresholds in ms (fast below 3000 -> 1500, slow above 8000 -> 4000 as the level rises).
    """
    offsets = [150, 50, 110, 125, 150, 100, 150, 50]
    row = [20, 15, 10, 10, 10, 10, 20, 60, 3000, 1500, 8000, 4000]
    return be('H' * 155, 0, 8, 12, *(offsets + row * 12))


def balance_db():
    """8 difficulty buckets of 2 puzzles each. A tilted scale has the heavier side on the left;
    rank 0 (the answer) is heaviest, and each puzzle's scales chain every box below it."""
    def entry(items, pairs):
        v = (items - 2) << 59 | len(pairs)
        for i, (a, b) in enumerate(pairs):
            v |= ((a + 1) << 16 | 1 << 9 | (b + 1) << 6) << (2 + 19 * i)
        return be('Q', v)
    easy = [entry(2, [(0, 1)])] * 2
    mid = [entry(3, [(0, 1), (1, 2)]), entry(3, [(0, 1), (0, 2)])]
    hard = [entry(4, [(0, 1), (1, 2), (2, 3)]), entry(4, [(0, 1), (0, 2), (2, 3)])]
    buckets = [easy, easy, mid, mid, hard, hard, hard, hard]
    ends = [16 * (i + 1) for i in range(8)]  # cumulative byte offsets, 2 entries per bucket
    return bytes(2) + be('8H', *ends) + b''.join(b''.join(b) for b in buckets)


def pattern(seed, n, groups):
    """n*n grid cells (group << 4 | shape 0..5), at least 2 groups, more than half not shape 5."""
    x = seed
    while True:
        cells = []
        for _ in range(n * n):
            x = (x * 1103515245 + 12345) % 2 ** 31
            cells.append((x >> 16) % groups << 4 | (x >> 8) % 6)
        if len({c >> 4 for c in cells}) > 1 and sum(c & 15 != 5 for c in cells) > n * n // 2:
            return bytes(cells)


def common_data():
    """Tables read in order by MenuScreen3.load (big-endian shorts)."""
    # headerBytes and offsetBytes: only other versions' code reads them; kept in their ranges.
    out = bytes([0x00, 0x01, 0x02, 0x10, 0x11, 0x12, 0x20, 0x21, 0x22])
    out += bytes(0x11 + 0x10 * (i // 10) for i in range(30))
    # flagBytes -> shortTableA -> shortTableB (wait in ms): SymbolMatchScreen, per level / 5.
    out += bytes(range(0, 42, 2))  # 20 levels, 2 tile setups each
    setups = []
    for k in range(47):  # tiles << 8 | groups << 4 | wait index (1..7)
        i = min(k // 2, 19)
        tiles, groups = 3 + i // 4 + k % 2, 2 + i // 5
        setups.append(tiles << 8 | groups << 4 | 1 + i * 7 // 20)
    out += be('47H', *setups)
    out += be('7H', 2000, 1700, 1400, 1200, 1000, 800, 600)
    # paletteBytes: BattleScene feature bits per level / 5; each enables at least one feature.
    out += bytes([0x10, 0x10, 0x04, 0x04, 0x40, 0x40, 0x01, 0x01, 0x02, 0x02,
                  0x20, 0x20, 0x14, 0x14, 0x41, 0x41, 0x52, 0x52, 0x75, 0x77])
    # rowData: PuzzleCanvas patterns (2x2, 3x3, 4x4); trailerBytes: the rows of each course.
    courses = [0, 28, 52, 76, 88, 100, 112, 124]  # first pattern row of each course
    for r in range(124):
        c = max(i for i in range(7) if courses[i] <= r)
        n = 2 if c == 0 else 3 if c < 3 else 4
        out += bytes([n * n]) + pattern(r + 1, n, 2 + c // 2)
    out += bytes(courses)
    paths = []  # shortTableC: ScoreScene, per level / 5
    for i in range(20):  # path length << 12 | min step << 8 | max step
        paths.append((2 + i // 2) << 12 | (1 + i // 5) << 8 | (3 + i // 3))
    return out + be('20H', *paths)


def main():
    text = open(KEYS).read()

    def block(start):
        return text.split(start, 1)[1].split('}', 1)[0]
    names = re.findall(r'"(\w+)"', block('String[] resourceNames = {'))
    offsets = [int(v) for v in re.findall(r'\d+', block('return new int[]{'))]
    sizes = [int(v) for v in re.findall(r'\d+', block('int[] sizes = {'))]
    types = [int(v) for v in re.findall(r'\d+', block('int[] counts = {'))]
    makers = {1: fitted_sprite, 3: lambda s: strings(), 5: lambda s: game_data(),
              6: lambda s: common_data(), 7: lambda s: balance_db()}
    packs = {}
    for k, name in enumerate(names):
        data = sound(k) if types[k] == 4 else makers[types[k]](sizes[k])
        if len(data) > sizes[k]:
            raise SystemExit('slot %d needs %d bytes, has %d' % (k, len(data), sizes[k]))
        pack = packs.setdefault(name, bytearray())
        if len(pack) != offsets[k]:
            raise SystemExit('slot %d: offset %d, expected %d' % (k, offsets[k], len(pack)))
        pack += data + bytes(sizes[k] - len(data))
    os.makedirs(OUT, exist_ok=True)
    for name, pack in packs.items():
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(pack)
        print('%-24s %7d bytes' % (name, len(pack)))


if __name__ == '__main__':
    main()
