#!/usr/bin/env python3
"""Build step: writes OUT/values/public.xml and ids.xml so that aapt gives each resource
that src/main/res defines the id that the shipped R.java lists.
usage: pin_ids.py R.java RES_DIR OUT_DIR"""
import os, re, sys
import xml.etree.ElementTree as ET

r_java, res, out = sys.argv[1:4]
defined = set()
for folder in os.listdir(res):
    kind = folder.split('-')[0]
    for name in os.listdir(os.path.join(res, folder)):
        path = os.path.join(res, folder, name)
        if kind != 'values':
            defined.add((kind, name.split('.')[0]))
            continue
        for e in ET.parse(path).getroot():
            kind2 = e.get('type') if e.tag == 'item' else e.tag.replace('string-array', 'array').replace('integer-array', 'array')
            defined.add((kind2, e.get('name')))
kind, public, ids = None, [], []
for line in open(r_java, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.match(r'\s*public static int (\w+) = (0x[0-9a-f]+);', line)
    if m and kind == 'id':
        ids.append(f'    <item type="id" name="{m.group(1)}" />\n')
    if m and (kind == 'id' or (kind, m.group(1)) in defined):
        public.append(f'    <public type="{kind}" name="{m.group(1)}" id="{m.group(2)}" />\n')
os.makedirs(os.path.join(out, 'values'), exist_ok=True)
for name, rows in (('public.xml', public), ('ids.xml', ids)):
    with open(os.path.join(out, 'values', name), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + ''.join(rows) + '</resources>\n')
