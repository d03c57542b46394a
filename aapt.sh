#!/usr/bin/env bash
# Build step run by Maven at generate-sources (pom.xml, exec-maven-plugin).
# Unpacks every AAR that maven-dependency-plugin copied to target/aar: its classes.jar and libs/*.jar
# go to target/classes (so they are on the compile and test class paths), its res/ is compiled by aapt2.
# Then links src/main/res and the assets (uncompressed, so they open as file descriptors) with them against Debian's framework-res.apk into target/aapt/app.ap_,
# writes R.java for the app and each library package, and tells Robolectric where the resources are.
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar-unpacked" "$target/aapt" "$target/generated-sources/r"
mkdir -p "$target/aar-unpacked" "$target/aapt/flat" "$target/generated-sources/r" "$target/classes" \
  "$target/test-classes/com/android/tools"

links=()
packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar-unpacked/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f | head -1)" ]; then
    aapt2 compile --dir "$dir/res" -o "$target/aapt/flat/$name.zip"
    links+=(-R "$target/aapt/flat/$name.zip")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

aapt2 compile --dir "$base/src/main/res" -o "$target/aapt/flat/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o "$target/aapt/app.ap_" -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" \
  --java "$target/generated-sources/r" --auto-add-overlay "${links[@]}" -R "$target/aapt/flat/app.zip" \
  -A "$base/src/main/assets" --no-compress \
  --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/aapt/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
EOF
