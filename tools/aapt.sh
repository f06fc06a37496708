#!/usr/bin/env bash
# Run by exec-maven-plugin (generate-sources) from the basedir, after copy-dependencies put the AARs
# in target/aar/{main,test}. Usage: tools/aapt.sh <build dir>
set -euo pipefail
T=${1:-target}; GEN="$T/generated-sources/aapt"
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
rm -rf "$GEN" && mkdir -p "$GEN" "$T/classes" "$T/test-classes"

# 1. unzip each AAR to target/aar/<scope>/<name>/; its classes.jar (+ libs/*.jar) into target/classes
#    (test-only AARs, e.g. Robolectric's androidx.test:monitor, into target/test-classes).
unpack() {  # $1 = dir of .aar files, $2 = classes dir
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    [ "$1" != "$T/aar/test" ] || [ ! -f "$T/aar/main/${aar##*/}" ] || continue
    d="${aar%.aar}"; rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  done; return 0
}
unpack "$T/aar/main" "$T/classes"; unpack "$T/aar/test" "$T/test-classes"

# 2. what aapt v1 + API-29 framework-res cannot read in these AARs, fixed in place:
#  <id name="x"/> -> <item type="id" name="x"/>                  (lifecycle, savedstate)
#  format="..." on <attr name="android:..."> inside styleables dropped  (constraintlayout 2.1+)
#  <dimen name="x">30%</dimen> -> <item type="dimen" format="fraction">  (material 1.6)
#  res/*-v31+ dirs (use @android:color/system_*, API 31) deleted      (material 1.6)
find "$T/aar/main" -path '*/res/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e '/<attr [^>]*name="android:/ s/ format="[^"]*"//' \
  -e 's#<dimen name="([^"]*)">([-0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
find "$T/aar/main" -path '*/res/*' -type d -regex '.*-v\(3[1-9]\|[4-9][0-9]\)$' -prune -exec rm -rf {} +

# 3. app res first (first -S wins), then each AAR's res/; an R class for every AAR with a non-empty R.txt
res_dirs=(src/main/res); packages=(com.teltelin)  # the SDK's sources import com.teltelin.R
for d in "$T"/aar/main/*/; do
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res_dirs+=("${d}res")
  [ -s "$d/R.txt" ] && packages+=("$(grep -o ' package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
# aapt v1 rejects @id/x used before its @+id/x (material layouts): predeclare every @+id, lowest priority
mkdir -p "$T/aapt-ids/res/values"
{ echo '<resources>'; { grep -rhoE '@\+id/[A-Za-z0-9_.]+' "${res_dirs[@]}" || true; } | sort -u \
    | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'; echo '</resources>'; } > "$T/aapt-ids/res/values/ids.xml"
res_dirs+=("$T/aapt-ids/res")
args=(); for r in "${res_dirs[@]}"; do args+=(-S "$r"); done
[ -d src/main/assets ] && args+=(-A src/main/assets)

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${args[@]}" \
  -I "$FRAMEWORK_RES" -J "$GEN" --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$T/resources.ap_"
