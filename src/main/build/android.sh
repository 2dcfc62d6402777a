#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (their classes onto the class path: target/classes, and
# target/test-classes for the test ones), then makes R.java for the app and the support library
# packages and the resources apk that Robolectric reads (test_config.properties) from the manifest,
# res/, assets/ and the AARs' res.
# Usage: android.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
main=$(cd "$(dirname "$0")/.." && pwd)

unpack() { # AAR_FOLDER UNPACK_FOLDER CLASSES_FOLDER
    mkdir -p "$3"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        local dir="$2/$(basename "$aar" .aar)"
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then (cd "$3" && jar xf "$jar"); fi
        done
    done
}
unpack "$target/aar-files" "$target/aars" "$target/classes"
unpack "$target/test-aar-files" "$target/test-aars" "$target/test-classes"

res=(-S "$main/res")
packages=()
for aar in "$target"/aars/*/; do
    if [ -d "$aar/res" ]; then
        res+=(-S "$aar/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$main/AndroidManifest.xml" "${res[@]}" -A "$main/assets" -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
