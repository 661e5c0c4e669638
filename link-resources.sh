#!/usr/bin/env bash
# Links the app's resources with those of every AAR into one resources apk, as Android's build
# would, using Debian's aapt and framework-res.apk. It also puts each AAR's classes into
# target/classes, writes an R class for each AAR's package, and tells Robolectric where the apk is.
# Run by Maven after dependency:copy-dependencies has put the AARs in target/aar.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
rm -rf "$t/aar-res" "$t/generated-sources/r"
mkdir -p "$t/aar-res" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
res=(-S src/main/res) packages=()
for aar in "$t"/aar/*.aar; do
    dir=$t/aar-res/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes" -x 'META-INF/*'
    done
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    [ -d "$dir/res" ] || continue
    # This aapt (Android 10) links no folder qualified -v30 or later, knows no attribute
    # android:lStar and no <id> tag in values files.
    rm -rf "$dir"/res/*-v3[0-9]*
    find "$dir/res" -name '*.xml' -exec sed -i -e '/android:lStar/d' \
        -e 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/g' {} +
    res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.apk" \
    -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The app's own R class is the committed src/main/java/ru/peltevex/taksolet/R.java.
rm "$t/generated-sources/r/ru/peltevex/taksolet/R.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=ru.peltevex.taksolet
PROPS
