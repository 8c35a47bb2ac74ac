#!/usr/bin/env python3
"""Prepares resources for Debian's aapt v1 (called by build/aar.sh).
1. Rewrites, in the unpacked AARs under target/aars, the aapt2-only forms that aapt v1 refuses:
   <macro> (inlined), <id name=../>, a format on an android: attr inside a styleable, percent dimens.
2. Writes target/aapt-ids/res/values/ids.xml declaring every @+id, so forward @id references link.
3. Builds target/framework-stub.apk: the framework attrs/colours that the AARs use and the API 29
   framework-res.apk lacks, at their SDK 35 ids read from android-all's android.R.
Usage: aapt_fix.py <target> <framework-res.apk> <android-all.jar> <app res> <aar dir>...
"""
import glob, os, re, subprocess, sys

T, FW, ALL, APP_RES, LIBS = sys.argv[1], sys.argv[2], sys.argv[3], sys.argv[4], sys.argv[5:]


def xml_files(res):
    return [f for f in glob.glob(os.path.join(res, '*', '*.xml'))]


def fix_lib(lib):
    res = os.path.join(lib, 'res')
    mark = os.path.join(lib, '.aapt-fixed')
    if os.path.exists(mark):
        return
    files = xml_files(res)
    macros = {}
    for f in files:
        s = open(f, encoding='utf-8').read()
        for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', s, re.S):
            macros[m.group(1)] = m.group(2).strip()
    for f in files:
        s = open(f, encoding='utf-8').read()
        o = s
        s = re.sub(r'\s*<macro name="[^"]+">.*?</macro>', '', s, flags=re.S)
        for _ in range(3):
            s = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), s)
        s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        s = re.sub(r'<id name="([^"]+)"></id>', r'<item type="id" name="\1"/>', s)
        s = re.sub(r'(<attr (?:format="[^"]*" )?name="android:[^"]+")(?: format="[^"]*")?', lambda m: re.sub(r' format="[^"]*"', '', m.group(1)), s)
        s = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', s)
        if s != o:
            open(f, 'w', encoding='utf-8').write(s)
    open(mark, 'w').close()


for lib in LIBS:
    fix_lib(lib)

all_res = [APP_RES] + [os.path.join(l, 'res') for l in LIBS]
ids, refs = set(), {}
for res in all_res:
    for f in xml_files(res):
        s = open(f, encoding='utf-8').read()
        ids.update(re.findall(r'@\+id/([\w.]+)', s))
        for t, n in re.findall(r'[@?]android:(\w+)/([\w.]+)', s):
            refs.setdefault(t, set()).add(n)
        for n in re.findall(r'\?android:([\w.]+)[^\w/]', s):
            refs.setdefault('attr', set()).add(n)
        names = re.findall(r'\bandroid:(\w+)=', s) + re.findall(r'name="android:(\w+)"', s)
        refs.setdefault('attr', set()).update(names)
os.makedirs(os.path.join(T, 'aapt-ids/res/values'), exist_ok=True)
with open(os.path.join(T, 'aapt-ids/res/values/ids.xml'), 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for i in sorted(ids):
        f.write('  <item type="id" name="%s"/>\n' % i)
    f.write('</resources>\n')

fw_names = os.path.join(T, 'framework-names.txt')
if not os.path.exists(fw_names):
    out = subprocess.run(['aapt', 'dump', 'resources', FW], capture_output=True, text=True).stdout
    open(fw_names, 'w').write('\n'.join(sorted(set(re.findall(r'spec resource 0x\w+ android:(\w+/[\w.]+)', out)))))
known = set(open(fw_names).read().split())
FORMATS = {'lStar': 'float'}
decl, public = [], []
sdk_ids = {}
for t in sorted(refs):
    missing = sorted(n for n in refs[t] if '%s/%s' % (t, n) not in known and '.' not in n)
    if not missing:
        continue
    if t not in sdk_ids:
        out = subprocess.run(['javap', '-constants', '-cp', ALL, 'android.R$' + t], capture_output=True, text=True).stdout
        sdk_ids[t] = dict((n, int(v)) for n, v in re.findall(r' (\w+) = (-?\d+);', out))
    for n in missing:
        if n not in sdk_ids[t]:
            continue
        if t == 'attr':
            decl.append('<attr name="%s" format="%s"/>' % (n, FORMATS.get(n, 'reference|string|integer|boolean|color|float|dimension|fraction')))
        elif t == 'color':
            decl.append('<color name="%s">#00000000</color>' % n)
        elif t == 'dimen':
            decl.append('<dimen name="%s">0dp</dimen>' % n)
        else:
            continue
        public.append('<public type="%s" name="%s" id="0x%08x"/>' % (t, n, sdk_ids[t][n] & 0xffffffff))
stub = os.path.join(T, 'framework-stub')
os.makedirs(os.path.join(stub, 'res/values'), exist_ok=True)
open(os.path.join(stub, 'AndroidManifest.xml'), 'w').write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
open(os.path.join(stub, 'res/values/public.xml'), 'w').write(
    '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(decl + public) + '\n</resources>\n')
r = subprocess.run(['aapt', 'package', '-f', '-x', '-M', os.path.join(stub, 'AndroidManifest.xml'), '-S', os.path.join(stub, 'res'),
                    '-F', os.path.join(T, 'framework-stub.apk')], capture_output=True, text=True)
if r.returncode:
    sys.exit('framework stub: ' + r.stderr)
