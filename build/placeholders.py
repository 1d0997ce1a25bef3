#!/usr/bin/env python3
# Writes the placeholder drawables (one solid shape in its own colour each, with an optional 2 px edge colour)
# into src/main/res/drawable.
# Run from the project root: python3 build/placeholders.py
import struct, zlib

def png(path, w, h, shape, rgb, edge=None):
    def inside(x, y):
        if shape == "fill":
            return True
        cx, cy, rad = (w - 1) / 2, (h - 1) / 2, min(w, h) / 2 - 1
        return (x - cx) ** 2 + (y - cy) ** 2 <= rad * rad
    def pixel(x, y):
        if not inside(x, y):
            return b"\0\0\0\0"
        return bytes((*(edge if edge and min(x, y, w - 1 - x, h - 1 - y) < 2 else rgb), 255))
    rows = b"".join(b"\0" + b"".join(pixel(x, y) for x in range(w)) for y in range(h))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))

ITEMS = [
    ("icon", 48, 48, "circle", (0x33, 0x99, 0xcc)),
    ("splash", 320, 480, "fill", (0x10, 0x50, 0x60)),
    ("header", 480, 40, "fill", (0x1a, 0x3a, 0x80)),
    ("sponsor", 120, 30, "fill", (0x80, 0x80, 0x20)),
    ("samplesponsor", 480, 40, "fill", (0xa0, 0x60, 0x10)),
    ("user1", 64, 64, "circle", (0x90, 0x90, 0x90)),
    ("scrollviewborder_1", 160, 160, "fill", (0xdc, 0xe6, 0xf2), (0x70, 0x70, 0xa0)),
    ("lyt_root_bg", 48, 48, "fill", (0x20, 0x28, 0x40)),
    ("notification", 32, 32, "circle", (0xe0, 0x20, 0x20)),
    ("update", 32, 32, "circle", (0x20, 0xb0, 0x40)),
    ("syncing", 32, 32, "circle", (0xe0, 0xc0, 0x20)),
    ("tab_press", 48, 48, "fill", (0x30, 0x70, 0xc0)),
    ("list_selector_background_disabled", 48, 48, "fill", (0x40, 0x40, 0x40)),
    ("menuitem_background_focus9", 48, 48, "fill", (0xd0, 0x70, 0x10)),
    ("icon_list", 48, 48, "circle", (0x40, 0x80, 0xff)),
    ("icon_search", 48, 48, "circle", (0x00, 0xc0, 0xc0)),
    ("icon_form", 48, 48, "circle", (0x80, 0x40, 0xff)),
    ("icon_poll", 48, 48, "circle", (0xff, 0x40, 0x80)),
    ("icon_web", 48, 48, "circle", (0x40, 0xc0, 0x40)),
    ("icon_scan", 48, 48, "circle", (0xc0, 0xc0, 0x40)),
    ("icon_settings", 48, 48, "circle", (0xa0, 0xa0, 0xa0)),
    ("icon_lead", 48, 48, "circle", (0xff, 0x80, 0x00)),
    ("icon_schedule", 48, 48, "circle", (0x00, 0x80, 0x80)),
    ("icon_message", 48, 48, "circle", (0xff, 0xff, 0x80)),
    ("icon_camera", 48, 48, "circle", (0x80, 0x00, 0x40)),
    ("icon_ad", 48, 48, "circle", (0xff, 0x60, 0x60)),
    ("icon_home", 48, 48, "circle", (0x60, 0xff, 0x60)),
]

for name, w, h, shape, *colours in ITEMS:
    png("src/main/res/drawable/%s.png" % name, w, h, shape, *colours)
