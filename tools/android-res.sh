#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies left in
# target/aars, puts their classes on the class path (target/classes), links the app's and the AARs'
# resources with Debian's aapt into target/resources.ap_, writes com.zenreria.zdzq.R and an R for
# each AAR package, and the test_config.properties through which Robolectric finds the app.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${BUILD_DIR:-target}
X=$T/aar-x
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$X" "$T/generated-sources/r" "$T/r-txt"
mkdir -p "$X" "$T/classes" "$T/generated-sources/r" "$T/r-txt" "$T/test-classes/com/android/tools"

res_args=(-S src/main/res)
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  d=$X/$name
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # Three text fixes so that aapt 10 reads resources written for newer tools.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr[[:space:]]+format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$d/res")
  fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --output-text-symbols "$T/r-txt" \
  -F "$T/resources.ap_"

python3 - "$T" <<'PY'
import os, re, sys, glob
T = sys.argv[1]
app = {}
for line in open(f"{T}/r-txt/R.txt"):
    kind, typ, name, value = line.rstrip("\n").split(" ", 3)
    app[(typ, name)] = (kind, value)
done = {"com.zenreria.zdzq"}
for d in sorted(glob.glob(f"{T}/aar-x/*")):
    rtxt, man = f"{d}/R.txt", f"{d}/AndroidManifest.xml"
    if not (os.path.exists(rtxt) and os.path.exists(man)):
        continue
    pkg = re.search(r'package="([^"]+)"', open(man).read()).group(1)
    if pkg in done:
        continue
    done.add(pkg)
    types = {}
    for line in open(rtxt):
        parts = line.split(" ", 3)
        if len(parts) < 3 or (parts[1], parts[2]) not in app:
            continue
        kind, value = app[(parts[1], parts[2])]
        types.setdefault(parts[1], []).append((kind, parts[2], value))
    out = [f"package {pkg};", "", "public final class R {"]
    for typ in sorted(types):
        out.append(f"  public static final class {typ} {{")
        for kind, name, value in types[typ]:
            if kind == "int[]":
                out.append(f"    public static final int[] {name} = {value};")
            else:
                out.append(f"    public static final int {name} = {value};")
        out.append("  }")
    out.append("}")
    path = f"{T}/generated-sources/r/{pkg.replace('.', '/')}/R.java"
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, "w").write("\n".join(out) + "\n")
PY

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_custom_package=com.zenreria.zdzq
PROPS
