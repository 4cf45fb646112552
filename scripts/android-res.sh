#!/usr/bin/env bash
# Build step (maven-antrun, generate-sources): puts the classes of the unpacked AARs on the class
# path (target/classes) and links the app's resources with theirs. Debian's aapt writes R.java for
# app.mobile and for each library package that has resources, and the resource apk that
# Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
base=$1 out=$2 framework=$3
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res_args=() pkgs=()
for aar in "$out"/aars/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    unzip -q -o "$aar" -d "$d"
    # This aapt knows ids only as <item type="id">, not aapt2's <id> tag.
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i 's#<id name="\([^"]*\)"[^>]*/>#<item type="id" name="\1"/>#g' {} +
  fi
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out/classes"; done
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ] && [ -s "$d/R.txt" ]; then pkgs+=("$pkg"); fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=app.mobile
PROPS
