#!/usr/bin/env bash
# Resource step of the Maven build (exec-maven-plugin, generate-sources):
#  1. unpacks every AAR: classes into target/classes (test-only AARs into target/test-classes), res/ kept for aapt;
#  2. rewrites the few aapt2-only forms in AAR res/ that Debian's aapt v1 can't read (build/aapt_fix.py);
#  3. links src/main/res with every AAR's res/ into target/resources.ap_ and writes R.java for the app,
#     R for each library package (from its R.txt, with the merged ids) and copies of the app's R in the
#     other packages whose code names R.
# Usage: aar.sh <basedir> <target> <app package> <aapt> <framework-res.apk> <android-all.jar>
set -euo pipefail
BASE=$1 T=$2 PKG=$3 AAPT=$4 FW=$5 ALL=$6
EXTRA_R="com.lorvito.updater com.lorvito.sheduler com.app.lgtregistration com.lib.logger org.osmdroid.bonuspack androidx.media"
cd "$BASE"
mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

read_cp() { local s=""; read -r s < "$1" || true; echo "$s" | tr ':' '\n' | grep -v '^$' || true; }
AARS=$(read_cp "$T/aars.txt")
TEST_AARS=$(read_cp "$T/aars-test.txt")

stamp=$( (echo "$AARS$TEST_AARS"; cat build/aar.sh build/aapt_fix.py;
          find src/main/res src/main/AndroidManifest.xml src/main/assets -type f 2>/dev/null | sort | xargs cat 2>/dev/null || true) | md5sum | cut -d' ' -f1)
if [ -f "$T/aar.stamp" ] && [ "$(cat "$T/aar.stamp")" = "$stamp" ] && [ -f "$T/resources.ap_" ]; then
  echo "aar.sh: resources up to date"; exit 0
fi

unpack() {  # aar, classes dir
  local aar=$1 out=$2 name dir
  name=$(basename "$aar" .aar); dir="$T/aars/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qq -o "$jar" -d "$out" -x "META-INF/MANIFEST.MF" >/dev/null 2>&1 || true; }
    done
  fi
  [ -d "$dir/res" ] && echo "$dir"
}
LIBDIRS=""
for aar in $AARS; do d=$(unpack "$aar" "$T/classes" || true); [ -n "$d" ] && LIBDIRS="$LIBDIRS $d"; done
for aar in $TEST_AARS; do
  echo "$AARS" | grep -qxF "$aar" || unpack "$aar" "$T/test-classes" >/dev/null || true
done

# aapt v1 fixes, the generated ids file and the framework stub (API 30+ attrs/colours at their SDK 35 ids)
python3 build/aapt_fix.py "$T" "$FW" "$ALL" src/main/res $LIBDIRS

RES="-S src/main/res"
for d in $LIBDIRS; do RES="$RES -S $d/res"; done
ASSETS=""; [ -d src/main/assets ] && ASSETS="-A src/main/assets"
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
CMD="$AAPT package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml $RES -S $T/aapt-ids/res
 -I $FW -I $T/framework-stub.apk -J $T/generated-sources/r --output-text-symbols $T $ASSETS -F $T/resources.ap_"
echo "$CMD" > "$T/aapt-command.txt"
$CMD 2>&1 | grep -vE 'entry count inconsistent|Invalid ID 0x00000000|^ResourceType W|Package not found for resource #0101|^\s*$' || true
[ -f "$T/resources.ap_" ] && [ -f "$T/R.txt" ] || { echo "aar.sh: aapt failed" >&2; exit 1; }

# R of each library package from its own R.txt, with the merged ids; copies of the app's R for EXTRA_R
python3 - "$T" "$PKG" "$EXTRA_R" $LIBDIRS <<'EOF'
import os, re, sys
T, PKG, extra, libs = sys.argv[1], sys.argv[2], sys.argv[3].split(), sys.argv[4:]
merged = {}
for line in open(os.path.join(T, 'R.txt')):
    m = re.match(r'(int(?:\[\])?) (\w+) (\w+) (.*)', line.strip())
    if m: merged[(m.group(2), m.group(3))] = (m.group(1), m.group(4))
def write(pkg, names):
    by = {}
    for t, n in names:
        if (t, n) in merged: by.setdefault(t, []).append((n,) + merged[(t, n)])
    d = os.path.join(T, 'generated-sources/r', *pkg.split('.'))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'R.java'), 'w') as f:
        f.write('package %s;\n\npublic final class R {\n' % pkg)
        for t in sorted(by):
            f.write('  public static final class %s {\n' % t)
            for n, jt, v in by[t]:
                f.write('    public static %s %s = %s;\n' % (jt, n, v.replace('{', 'new int[] {') if jt == 'int[]' else v))
            f.write('  }\n')
        f.write('}\n')
done = {PKG}
for lib in libs:
    rtxt = os.path.join(lib, 'R.txt')
    man = open(os.path.join(lib, 'AndroidManifest.xml')).read()
    pkg = re.search(r'package="([^"]+)"', man).group(1)
    if pkg in done or not os.path.exists(rtxt) or os.path.getsize(rtxt) == 0: continue
    names = [tuple(l.split()[1:3]) for l in open(rtxt) if l.strip()]
    write(pkg, names); done.add(pkg)
app = os.path.join(T, 'generated-sources/r', *PKG.split('.'), 'R.java')
src = open(app).read()
for pkg in extra:
    if pkg in done: continue
    d = os.path.join(T, 'generated-sources/r', *pkg.split('.'))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, 'R.java'), 'w').write(src.replace('package %s;' % PKG, 'package %s;' % pkg, 1))
EOF
echo "$stamp" > "$T/aar.stamp"
echo "aar.sh: resources linked ($(echo $LIBDIRS | wc -w) libraries with res)"
