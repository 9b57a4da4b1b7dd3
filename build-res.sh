#!/usr/bin/env bash
# Build step that Maven runs in generate-sources, after copy-dependencies (see pom.xml):
# - unzips the classes of the AARs in target/aars into target/classes, and of those in target/test-aars
#   into target/test-classes (Maven puts no AAR on a class path);
# - renames com.android.support:percent's classes to androidx.percentlayout (build/Remap.java);
# - makes R for the app and for each library, and the resource table target/app.ap_ (with the
#   assets, which Robolectric reads from it), with aapt
#   (build/res-pins pins the library-only resource types, so that type 0x01 stays empty);
# - writes Robolectric's com/android/tools/test_config.properties into target/test-classes.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")"
t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() pkgs=()
for aar in "$t"/aars/*.aar "$t"/test-aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  unzip -q "$aar" -d "$d"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ "$pkg" = android.support.percent ]; then
    pkg=androidx.percentlayout
    java -cp "$t/tools/asm.jar:$t/tools/asm-commons.jar" build/Remap.java "$d/classes.jar" "$d/androidx.jar"
    mv "$d/androidx.jar" "$d/classes.jar"
  fi
  out=$t/classes
  case $aar in "$t"/test-aars/*) out=$t/test-classes ;; esac
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do unzip -qo "$jar" -d "$out"; done
  if [ "$out" = "$t/classes" ]; then
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then pkgs+=("$pkg"); fi
  fi
done
app=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n 1)
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S build/res-pins "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -F "$t/app.ap_"
cat >"$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_custom_package=$app
android_merged_assets=$PWD/src/main/assets
END
