#!/usr/bin/env bash
# Unpacks the AAR libraries onto the class path and links the app's resources with Debian's aapt,
# writing R for com.config, com.core and each library package, and Robolectric's test_config.properties.
set -euo pipefail
base="$1"
target="$base/target"
work="$target/aar-unpacked"
rm -rf "$work"
mkdir -p "$work" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$base/src/main/assets"

unpack() { # folder of AARs, classes folder; prints "-S res" arguments and package names
    local dir="$1" out="$2"
    [ -d "$dir" ] || return 0
    for aar in "$dir"/*.aar; do
        [ -e "$aar" ] || continue
        if [ "$dir" != "$target/aar" ] && [ -e "$target/aar/$(basename "$aar")" ]; then continue; fi
        local name; name=$(basename "$aar" .aar)
        mkdir -p "$work/$name"
        unzip -q -o "$aar" -d "$work/$name"
        if [ -f "$work/$name/classes.jar" ]; then
            unzip -qq -o "$work/$name/classes.jar" -x 'META-INF/*' -d "$out"
        fi
        for jar in "$work/$name"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -q -o "$jar" -x 'META-INF/*' -d "$out"; fi
        done
    done
}
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"

resargs=()
packages=com.core
for d in "$work"/*; do
    case "$(basename "$d")" in *test*|monitor*) continue;; esac
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        resargs+=(-S "$d/res")
    fi
    if [ -f "$d/AndroidManifest.xml" ]; then
        pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        [ -n "$pkg" ] && packages="$packages:$pkg"
    fi
done

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${resargs[@]}" \
    -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    --extra-packages "$packages" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
PROPS
