#!/usr/bin/env bash
# Android resource + AAR step of the Maven build (run by exec-maven-plugin in generate-sources).
#   android-res.sh <basedir> <target dir> [server url]
#   (the server url, `app.serverUrl` of the pom, replaces http://127.0.0.1:8765/ in res and assets)
# Input : target/aar-files/{main,test}/*.aar (copied by maven-dependency-plugin), src/main/res,
#         src/main/AndroidManifest.xml
# Output: target/classes/**            classes.jar (+ libs/*.jar) of every main AAR, unzipped
#         target/test-classes/**       classes of test-only AARs (androidx.test:monitor, ...)
#         target/generated-sources/r   R.java for the app package and for every AAR package
#         target/android/resources.ap_ resource apk (resources.arsc + compiled xml) for Robolectric
#         target/test-classes/com/android/tools/test_config.properties
# Needs Debian's aapt (v1, package `aapt`) and framework-res.apk (package `android-framework-res`,
# API 29): see build/setup.sh.
set -euo pipefail
BASE=$(cd "$1" && pwd)
T=$(mkdir -p "$2" && cd "$2" && pwd)
SERVER=${3:-http://127.0.0.1:8765/}
FW=/usr/share/android-framework-res/framework-res.apk
APP_PKG=de.meldalio.tanken

command -v aapt >/dev/null || { echo "android-res.sh: aapt not found; run build/setup.sh" >&2; exit 1; }
[ -f "$FW" ] || { echo "android-res.sh: $FW not found; run build/setup.sh" >&2; exit 1; }
JAR="${JAVA_HOME:+$JAVA_HOME/bin/}jar"
command -v "$JAR" >/dev/null || JAR=jar

A="$T/android"
rm -rf "$A" "$T/generated-sources/r"
mkdir -p "$A/aar" "$A/res-app" "$A/shim/res/values" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

unzip_to() { # <zip> <dir>
  mkdir -p "$2"; (cd "$2" && "$JAR" xf "$1")
}

# 1. Unzip AARs; put their classes on the class path by extracting them into target/(test-)classes.
shopt -s nullglob
for f in "$T"/aar-files/main/*.aar; do
  n=$(basename "$f" .aar)
  unzip_to "$f" "$A/aar/$n"
  for j in "$A/aar/$n/classes.jar" "$A/aar/$n"/libs/*.jar; do
    [ -f "$j" ] && unzip_to "$j" "$T/classes"
  done
done
for f in "$T"/aar-files/test/*.aar; do
  n=$(basename "$f" .aar)
  [ -e "$T/aar-files/main/$n.aar" ] && continue          # already a main dependency
  mkdir -p "$A/test-aar/$n"; (cd "$A/test-aar/$n" && "$JAR" xf "$f")
  for j in "$A/test-aar/$n/classes.jar" "$A/test-aar/$n"/libs/*.jar; do
    [ -f "$j" ] && unzip_to "$j" "$T/test-classes"
  done
done
rm -rf "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

# 2. Make aapt2-era resources digestible for aapt v1 (framework API 29).
cp -r "$BASE/src/main/res/." "$A/res-app/"
normalize() { # <res dir>
  local r=$1
  # values-v30+ / color-v31 ...: need framework attrs/colors newer than API 29. They only override
  # the base values on API >= 30 devices; without them the base variant is used everywhere.
  find "$r" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended \
       -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +
  find "$r" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)" ?/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
  # aapt v1 rejects forward references to ids declared later in the same file
  find "$r" -name '*.xml' ! -path '*/values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
}
normalize "$A/res-app"
grep -rlF "http://127.0.0.1:8765/" "$A/res-app" | xargs -r sed -i "s|http://127.0.0.1:8765/|$SERVER|g"
RES_ARGS=(-S "$A/res-app")
PKGS=()
for d in "$A"/aar/*; do
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS+=("$p")
  fi
  # the support library (older generation) brings classes only: its resources would clash with AndroidX's
  case "$(basename "$d")" in com.android.support.*|android.arch.*) continue ;; esac
  if [ -d "$d/res" ]; then normalize "$d/res"; RES_ARGS+=(-S "$d/res"); fi
done
# R classes only for library packages whose classes read an R (AAR classes.jar never ships R),
# plus the packages listed in build/r-packages.txt (packages of the app's own sources that import
# their own R, e.g. a vendored library; and library R classes used directly by app code).
grep -rhoaE '[A-Za-z0-9_/]+/R\$[a-z]+' "$T/classes" "$T/test-classes" 2>/dev/null \
  | sed -E 's#/R\$.*##; s#/#.#g' | sort -u > "$A/r-referenced.txt" || true
EXTRA=$( { printf '%s\n' "${PKGS[@]}" | sort -u | grep -Fxf "$A/r-referenced.txt";
           [ -f "$BASE/build/r-packages.txt" ] && grep -vE '^\s*(#|$)' "$BASE/build/r-packages.txt"; } \
         | grep -vFx "$APP_PKG" | sort -u | paste -sd: -)

# 3. A tiny second "android" package holding framework attrs newer than API 29 that library
#    values/ (not values-v31) reference, with their real public ids (from android.R.attr of SDK 35).
cat > "$A/shim/AndroidManifest.xml" <<'EOF'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
EOF
cat > "$A/shim/res/values/attrs.xml" <<'EOF'
<resources>
  <attr name="lStar" format="float"/>
</resources>
EOF
cat > "$A/shim/res/values/public.xml" <<'EOF'
<resources>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
EOF
aapt package -f -x -M "$A/shim/AndroidManifest.xml" -S "$A/shim/res" -F "$A/shim.apk" 2>"$A/shim.log" \
  || { cat "$A/shim.log" >&2; exit 1; }

ASSETS=""
if [ -d "$BASE/src/main/assets" ]; then
  rm -rf "$A/assets"; cp -r "$BASE/src/main/assets" "$A/assets"; ASSETS="$A/assets"
  grep -rlF "http://127.0.0.1:8765/" "$A/assets" | xargs -r sed -i "s|http://127.0.0.1:8765/|$SERVER|g"
fi
# 4. Link: R.java for the app and every library package, plus the resource apk.
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" \
  -I "$FW" -I "$A/shim.apk" ${ASSETS:+-A "$ASSETS"} \
  --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" -F "$A/resources.ap_" >"$A/aapt.log" 2>&1 \
  || { grep -v 'ResourceType W' "$A/aapt.log" >&2; exit 1; }

# 5. Robolectric (binary resources) finds the apk and manifest through this file.
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$A/resources.ap_
android_custom_package=$APP_PKG
EOF
# The older generation: the same resources with its own manifest, found by FuelCompanionTestRunner.
FC_MANIFEST="$BASE/src/main/fuelcompanion/AndroidManifest.xml"
if [ -f "$FC_MANIFEST" ]; then
  aapt package -f --auto-add-overlay --no-version-vectors -M "$FC_MANIFEST" "${RES_ARGS[@]}" \
    -I "$FW" -I "$A/shim.apk" ${ASSETS:+-A "$ASSETS"} -F "$A/resources-fc.ap_" >"$A/aapt-fc.log" 2>&1 \
    || { grep -v 'ResourceType W' "$A/aapt-fc.log" >&2; exit 1; }
  mkdir -p "$T/test-classes/fuelcompanion"
  cat > "$T/test-classes/fuelcompanion/test_config.properties" <<EOF
android_merged_manifest=$FC_MANIFEST
android_resource_apk=$A/resources-fc.ap_
android_custom_package=$APP_PKG
EOF
fi
echo "android-res.sh: R for $APP_PKG:$EXTRA; apk, $(wc -c <"$A/resources.ap_") bytes"
