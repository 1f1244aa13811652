#!/usr/bin/env bash
# Build step (generate-sources): puts the classes of the unpacked AARs on the class path,
# makes the R classes and the resource APK with Debian's aapt, and writes the file through
# which Robolectric finds that APK and the manifest.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/classes/com/android/tools"

# Each AAR that Maven copied is unpacked once, under a path that keeps its group id
for f in $(find "$T/aar-files" -name '*.aar' | sort); do
  d="$T/aar/${f#$T/aar-files/}"; d="${d%.aar}"
  [ -d "$d" ] || { mkdir -p "$d"; unzip -q -o "$f" -d "$d"; }
done

res_args=()
pkgs=()
for aar in $(find "$T/aar" -name AndroidManifest.xml -printf '%h\n' | sort); do
  [ -f "$aar/classes.jar" ] && unzip -q -o "$aar/classes.jar" -x 'META-INF/*' -d "$T/classes" 2>/dev/null || true
  for lib in "$aar"/libs/*.jar; do [ -f "$lib" ] && unzip -q -o "$lib" -x 'META-INF/*' -d "$T/classes" || true; done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
# The app's own R packages (the hand-kept R classes of two other packages stay as they are)
pkgs+=(com.alibaba.cloudgame.flutterkit com.quatero.cloudgame.framework)
extra=$(IFS=:; echo "${pkgs[*]}")

# The app's assets with the SDK's stand-in plug-ins (build/plugins.sh)
bash build/plugins.sh
assets=(-A "$T/assets")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" \
  -F "$T/resources.ap_"

cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.alibaba.cg.boyu
PROPS
