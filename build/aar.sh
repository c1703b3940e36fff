#!/usr/bin/env bash
# Build step (exec-maven-plugin, generate-sources): stages the sources, unpacks the AARs that
# maven-dependency-plugin copied to target/aar, and runs Debian's aapt to make every R class and
# the resource APK that Robolectric loads.
#   $1: first-commit files (globs under src/main/java) that stay out of the build for now.
set -euo pipefail
shopt -s globstar nullglob
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. sources less the excludes
rm -rf $T/src && mkdir -p $T/src && cp -r src/main/java/. $T/src/
for g in ${1:-}; do rm -f $T/src/$g; done

# 2. AARs: classes into target/classes, resources normalised for aapt v1
mkdir -p $T/classes $T/aar-x
RES_ARGS=() PKGS=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar); dir=$T/aar-x/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do unzip -q -o "$jar" -d $T/classes; done
    [ -d "$dir/res" ] && python3 build/normalise_res.py "$dir/res"
    touch "$dir/.done"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); PKGS+=("$pkg"); fi
done

# 3. one aapt call: every R (final fields) and the resource APK
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F $T/resources.ap_

# 4. Robolectric's binary resources
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=dssl.client
PROPS
