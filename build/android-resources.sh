#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into the class folders, resources for aapt), makes R for
# the app and for each library package with Debian's aapt, and tells Robolectric where the
# manifest and the packaged resources are.
# Usage: android-resources.sh <project dir> <target dir>
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res=()
packages=()
for scope in main test; do
  classes=classes
  [ "$scope" = test ] && classes=test-classes
  for aar in "$target/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
      unzip -qo "$dir/classes.jar" -d "$target/$classes"
    fi
    if [ "$scope" = main ]; then
      if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res[@]}" \
  -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/playandearn.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/playandearn.ap_
android_custom_package=acom.game.playandearn
PROPS
