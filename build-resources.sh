#!/usr/bin/env bash
# Puts each AAR's classes on the class paths, gives its res/ to aapt and makes R and the resources apk.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar $t/generated-sources/r $t/generated-sources/library-r
mkdir -p $t/classes $t/aar $t/generated-sources/r $t/generated-sources/library-r $t/test-classes/com/android/tools
res=() extra=()
for a in $t/aars/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -q -o "$j" -d $t/classes
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -a "${pkg//.//}/R\\$" >/dev/null; then extra+=("$pkg"); fi
    if [ -d "$d/res" ]; then
        # aapt 1 refuses <id name=.../>, format on android: attrs and forward @id/ references
        find "$d/res" -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")[^>]*format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
        find "$d/res" -path '*layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
        res+=(-S "$d/res")
    fi
done
extras=$(IFS=:; echo "${extra[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    ${extras:+--extra-packages "$extras"} -F $t/resources.ap_
find $t/generated-sources/r -name R.java ! -path '*/edu/gallavo/vtop/androidapp/*' | while read -r f; do
    rel=${f#$t/generated-sources/r/}; mkdir -p "$t/generated-sources/library-r/$(dirname "$rel")"; mv "$f" "$t/generated-sources/library-r/$rel"
done
here=$(pwd)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=edu.gallavo.vtop.androidapp\n' \
    "$here/src/main/AndroidManifest.xml" "$here/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
