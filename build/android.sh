#!/usr/bin/env bash
# Build step run by maven-antrun-plugin in generate-sources: puts the classes of the AAR
# dependencies on the class path and makes R and the resource package with Debian's aapt.
set -euo pipefail
base=$1
target=$2
ex=$target/aar/x
rm -rf "$ex" "$target/generated-sources/r"
mkdir -p "$ex" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=()
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
pkgs=(com.nortator.foundation cn.sharesdk)
for scope in main test; do
  out=$target/classes
  [ "$scope" = test ] && out=$target/test-classes
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    if [ "$scope" = test ] && [ -e "$target/aar/main/$(basename "$aar")" ]; then continue; fi
    d=$ex/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d" && rm -rf "$d/jni"
    if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$out"; fi
    for j in "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -q -o "$j" -d "$out"; fi
    done
    if [ "$scope" = main ] && [ -d "$d/assets" ]; then assets+=(-A "$d/assets"); fi
    if [ "$scope" = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res_args+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$target/record.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/record.ap_
android_custom_package=com.nortator.record
PROPS
