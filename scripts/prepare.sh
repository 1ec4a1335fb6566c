#!/usr/bin/env bash
# Puts the support library and Fresco AAR classes on the class path, makes R and the resource apk
# with aapt, and tells Robolectric where that apk is.
set -euo pipefail
target="$1"
cd "$(dirname "$0")/.."
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
for aar in "$target"/aars/*.aar; do
  dest="$target/classes"
  case "$(basename "$aar")" in androidx.test.*) dest="$target/test-classes" ;; esac
  if unzip -l "$aar" classes.jar >/dev/null 2>&1; then
    unzip -p "$aar" classes.jar > "$target/aar-classes.jar"
    unzip -qo "$target/aar-classes.jar" -d "$dest"
  fi
done
rm -f "$target/aar-classes.jar"
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/music.apk"
echo "android_resource_apk=$(cd "$target" && pwd)/music.apk" > "$target/test-classes/com/android/tools/test_config.properties"
