#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the copied AARs (classes into target/classes, test-only
# ones into target/test-classes), then has Debian's aapt make R for the app and for each library
# package, and the resource package (.ap_) that Robolectric reads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-unpacked" "$T/generated-sources/r"
mkdir -p "$T/aar-unpacked" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

res_dirs=()
packages=()
unpack() { # $1: folder of .aar files, $2: where their classes go, $3: 1 to link their resources
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        local dir="$T/aar-unpacked/$(basename "$aar" .aar)"
        [ -d "$dir" ] && continue
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
        done
        [ "$3" = 1 ] || continue
        if [ -d "$dir/res" ]; then
            # aapt 1 does not read aapt2's short form of an id.
            find "$dir/res" -path '*/values*' -name '*.xml' \
                -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
            res_dirs+=(-S "$dir/res")
        fi
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    done
}
unpack "$T/aars/main" "$T/classes" 1
unpack "$T/aars/test" "$T/test-classes" 0

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res_dirs[@]}" -A src/main/assets \
    --extra-packages "$extra" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.misabex.lockscreen.photo.pattern
PROPS
