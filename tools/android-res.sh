#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources).
# 1. unpacks every AAR copied by maven-dependency-plugin (target/aar-files/{main,test}/*.aar) into target/aars/{main,test}/<name>/
# 2. runs Debian's aapt (v1) once over the app's res/ + every AAR's res/ to produce
#    target/generated-sources/r/**/R.java (app package + every AAR package) and target/resources.ap_
# Usage: android-res.sh <manifest> <app-res-dir> <target-dir> <framework-apk> <android-all.jar> [res-exclude-file]
#   res-exclude-file: globs of unpacked AAR dir names whose res/ is not given to aapt (their classes stay)
set -euo pipefail
MANIFEST=$1; APP_RES=$2; TARGET=$3; FRAMEWORK=$4; ANDROID_ALL=$5; RES_EXCLUDE=${6:-}
TOOLS=$(cd "$(dirname "$0")" && pwd)
FW_ATTRS=$TARGET/aars/framework-attrs.txt; MISSING=$TARGET/aars/missing-framework-attrs.txt
mkdir -p "$TARGET/aars"
[ -s "$FW_ATTRS" ] || aapt dump resources "$FRAMEWORK" | sed -n 's/.*spec resource 0x0101[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\).*/\1/p' | sort -u > "$FW_ATTRS"
for scope in main test; do
  mkdir -p "$TARGET/aars/$scope"
  for aar in "$TARGET/aar-files/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    out="$TARGET/aars/$scope/$(basename "$aar" .aar)"
    if [ ! -d "$out" ] || [ "$aar" -nt "$out" ]; then
      rm -rf "$out"; mkdir -p "$out"
      unzip -q -o "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 'assets/*' -d "$out" 2>/dev/null || true
      # Debian's aapt only knows the API 29 framework: drop resource dirs qualified for API 30+
      # (e.g. material's color-v31 uses android:lStar and @android:color/system_*); lower-API variants remain.
      [ -d "$out/res" ] && find "$out/res" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +
      [ -d "$out/res" ] && perl "$TOOLS/aapt1-compat.pl" "$out/res" "$FW_ATTRS" "$MISSING"
      touch "$out"
    fi
  done
done
# drop unpacked AARs that are no longer dependencies
for scope in main test; do
  for d in "$TARGET/aars/$scope"/*/; do
    [ -d "$d" ] || continue; n=$(basename "$d")
    [ -e "$TARGET/aar-files/$scope/$n.aar" ] || rm -rf "$d"
  done
done

GEN=$TARGET/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"
args=(); : > "$TARGET/aars/libs.txt"
[ -d "$APP_RES" ] && args+=(-S "$APP_RES")
# the app's assets (src/main/assets beside res/) go into the resource apk, where the AssetManager reads them
assets=(); ASSETS=$(dirname "$APP_RES")/assets; [ -d "$ASSETS" ] && assets=(-A "$ASSETS")
for d in "$TARGET"/aars/main/*/ "$TARGET"/aars/test/*/; do
  [ -d "$d" ] || continue
  d=${d%/}
  if [ -n "$RES_EXCLUDE" ] && [ -f "$RES_EXCLUDE" ]; then
    skip=0; while read -r g; do [ -n "$g" ] && [[ "$(basename "$d")" == $g ]] && skip=1; done < <(grep -v '^#' "$RES_EXCLUDE")
    [ $skip = 1 ] && continue
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | sed 's/package="\(.*\)"/\1/')
    if [ -n "$p" ]; then
      if [ -f "$d/R.txt" ]; then
        [ -s "$d/R.txt" ] && echo "$p $d/R.txt" >> "$TARGET/aars/libs.txt"
      elif [ -d "$d/res" ]; then echo "$p -" >> "$TARGET/aars/libs.txt"; fi
    fi
  fi
done
APP_PKG=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | sed 's/package="\(.*\)"/\1/')
echo "android-res.sh: $(( ${#args[@]} / 2 )) res dirs, $(cut -d' ' -f1 "$TARGET/aars/libs.txt" | sort -u | wc -l) library R packages"
rm -rf "$TARGET/aapt-java" "$TARGET/R.txt"; mkdir -p "$TARGET/aapt-java"
# one aapt run: resource apk + full symbol table (R.txt); the R.java files are written by gen-r.pl
aapt package -f --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${args[@]}" "${assets[@]}" -I "$FRAMEWORK" \
  -m -J "$TARGET/aapt-java" --output-text-symbols "$TARGET" \
  -F "$TARGET/resources.ap_"
perl "$TOOLS/gen-r.pl" "$TARGET/R.txt" "$MISSING" "$ANDROID_ALL" "$GEN" "$APP_PKG" "$TARGET/aars/libs.txt"
echo "android-res.sh: $(find "$GEN" -name R.java | wc -l) R.java files, $(du -sh "$GEN" | cut -f1)"
