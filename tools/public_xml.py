#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (and values/ids.xml) from R.java and what exists under res/.

Every resource present is pinned to the number R.java gives it, so that aapt's apk and R.java agree.
Run it after adding or removing a resource: python3 tools/public_xml.py
"""
import os, re, sys

top = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(top, 'src/main/res')
rjava = os.path.join(top, 'src/main/java/com/nortaren/android/R.java')

ids = {}
kind = None
for line in open(rjava, encoding='utf-8'):
    m = re.search(r'static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.search(r'static final int (\w+) = (-?\d+|0x[0-9a-fA-F]+);', line)
    if m and kind:
        ids[(kind, m.group(1))] = int(m.group(2), 0)

VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style',
              'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'attr': 'attr'}
present = set()
layout_ids = set()
for folder in sorted(os.listdir(res)):
    path = os.path.join(res, folder)
    kind = folder.split('-')[0]
    for name in sorted(os.listdir(path)):
        text = open(os.path.join(path, name), encoding='utf-8', errors='replace').read() \
            if name.endswith('.xml') else ''
        if kind == 'values':
            if name in ('public.xml', 'ids.xml'):
                continue
            for tag, rname in re.findall(r'<([\w-]+)\s+name="([^"]+)"', text):
                if tag == 'item':
                    t = re.search(r'<item\s+name="%s"[^>]*type="(\w+)"' % re.escape(rname), text)
                    if t:
                        present.add((t.group(1), rname))
                elif tag in VALUE_TAGS:
                    present.add((VALUE_TAGS[tag], rname))
        else:
            present.add((kind, name.split('.')[0]))
        layout_ids.update(re.findall(r'@\+id/(\w+)', text))
for name in layout_ids:
    present.add(('id', name))

lines, id_lines, missing = [], [], []
for kind, name in sorted(present):
    number = ids.get((kind, name.replace('.', '_')))
    if number is None:
        missing.append('%s/%s' % (kind, name))
        continue
    lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, number))
    if kind == 'id':
        id_lines.append('    <item type="id" name="%s"/>' % name)

def write(name, body):
    with open(os.path.join(res, 'values', name), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- written by tools/public_xml.py -->\n<resources>\n')
        f.write(''.join(l + '\n' for l in body))
        f.write('</resources>\n')

write('public.xml', lines)
write('ids.xml', id_lines)
if missing:
    print('not in R.java (aapt will give them new numbers): ' + ', '.join(missing))
print('%d resources pinned' % len(lines))
