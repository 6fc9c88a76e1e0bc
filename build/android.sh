#!/bin/bash
# Run by Maven in generate-sources (pom.xml). Unpacks the Android libraries (AARs) that Maven
# copied to target/aar, makes R.java and the resource package with Debian's aapt, puts the AARs'
# classes into target/classes (test AARs into target/test-classes) and writes Robolectric's
# test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
t=$base/target
fw=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $fw ]; then
    echo "android.sh: needs Debian's aapt and android-framework-res (see README.md)" >&2
    exit 1
fi
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=()
pkgs=()
for kind in main test; do
    dest=$t/classes
    [ $kind = test ] && dest=$t/test-classes
    for aar in $t/aar/$kind/*.aar; do
        [ -f "$aar" ] || continue
        [ $kind = test ] && [ -f $t/aar/main/$(basename "$aar") ] && continue
        d=$t/aar/x/$(basename "$aar" .aar)
        if [ ! -d "$d" ]; then
            mkdir -p "$d"
            (cd "$d" && jar xf "$aar")
            for j in "$d"/classes.jar "$d"/libs/*.jar; do
                [ -f "$j" ] && (cd $dest && jar xf "$j")
            done
            rm -rf $dest/META-INF/*.kotlin_module
        fi
        [ $kind = main ] || continue
        [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
        if [ -s "$d/R.txt" ]; then
            pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
        fi
    done
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $fw \
    -S src/main/res "${res[@]}" "${assets[@]}" -J $t/generated-sources/r \
    ${extra:+--extra-packages "$extra"} -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.garneno.tng
PROPS
