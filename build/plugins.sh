#!/usr/bin/env bash
# Build step (called by aapt.sh): the app's assets go to target/assets together with the stand-in
# plug-ins of the cloud-game SDK, one apk per entry of src/main/assets/agileplugin.json, each an
# aapt-compiled manifest naming the entry's Application class (its classes are in stubs/).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/assets" "$T/plugin-src"
mkdir -p "$T/assets"
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
[ -f src/main/assets/agileplugin.json ] || exit 0
# name|apk path|application of each entry listed by asset path
python3 - src/main/assets/agileplugin.json <<'PY' | while IFS='|' read -r name path app; do
import json, sys
for p in json.load(open(sys.argv[1])):
    if p.get("path", "").startswith("asset://"):
        print("%s|%s|%s" % (p["name"], p["path"][len("asset://"):], p["application"]))
PY
  src="$T/plugin-src/$name"
  mkdir -p "$src" "$(dirname "$T/assets/$path")"
  cat > "$src/AndroidManifest.xml" <<XML
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="${app%.*}"
    android:versionCode="1" android:versionName="1.0"><application android:name="$app"/></manifest>
XML
  aapt package -f -M "$src/AndroidManifest.xml" -I "$FRAMEWORK" -F "$T/assets/$path"
done
# The packaged listing carries each built apk's md5 and size
python3 - "$T/assets" <<'PY'
import hashlib, json, os, sys
root = sys.argv[1]
listing = os.path.join(root, "agileplugin.json")
plugins = json.load(open(listing))
for p in plugins:
    if p.get("path", "").startswith("asset://"):
        data = open(os.path.join(root, p["path"][len("asset://"):]), "rb").read()
        p["md5"], p["size"] = hashlib.md5(data).hexdigest(), len(data)
json.dump(plugins, open(listing, "w"), indent=2)
PY
