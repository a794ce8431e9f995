#!/usr/bin/env bash
# Android part of the build, run by Maven in generate-sources (bash build/android.sh <target dir>):
#  1. puts the classes of each AAR dependency on the class path: main AARs into target/classes,
#     test-only AARs (androidx.test:monitor) into target/test-classes;
#  2. compiles src/main/res with the AARs' res/ using Debian's aapt, generates R for the app
#     package and, with the same ids, for the other R packages the code and the AARs name, and
#     writes the resource apk Robolectric loads (com/android/tools/test_config.properties);
#  3. builds the native stand-in libraries in stubs/native, if any, into target/native.
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/native"

unpack() { # aar dir, class output dir
  local out=$2 a name
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    name=$(basename "$a" .aar)
    mkdir -p "$T/aar/x/$name"
    unzip -qo "$a" -d "$T/aar/x/$name"
    [ -f "$T/aar/x/$name/classes.jar" ] && unzip -qo "$T/aar/x/$name/classes.jar" -d "$out"
    for j in "$T/aar/x/$name"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$out"; done
  done
  rm -rf "$out/META-INF"
}
unpack "$T/aar/main" "$T/classes"
for a in "$T/aar/test"/*.aar; do
  [ -e "$T/aar/main/$(basename "$a")" ] && rm -f "$a"
done
unpack "$T/aar/test" "$T/test-classes"

# resources
RES=(-S "$B/src/main/res")
PKGS=com.zalnotra:com.duobei.dbysdk:skin.support
for d in "$T"/aar/x/*/; do
  n=$(basename "$d")
  [ -e "$T/aar/main/$n.aar" ] || continue
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
ASSETS=()
[ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay --extra-packages "$PKGS" \
  -J "$T/generated-sources/r" -M "$B/src/main/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.ihimee.chs
EOF

# native stand-ins
if [ -d "$B/stubs/native" ]; then
  JH=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
  for c in "$B"/stubs/native/*.c; do
    [ -e "$c" ] || continue
    gcc -shared -fPIC -O1 -I"$JH/include" -I"$JH/include/linux" -o "$T/native/lib$(basename "$c" .c).so" "$c"
  done
fi
