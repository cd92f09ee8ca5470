#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources): unpacks the AAR dependencies that
# maven-dependency-plugin copied to target/aars, puts their classes on the class
# path (target/classes, or target/test-classes for test AARs), and has Debian's
# aapt generate R for the app and every library package plus the resource APK
# that Robolectric reads (named in com/android/tools/test_config.properties).
set -euo pipefail
base=$1 target=$2 framework=$3

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/tmp" \
    "$target/generated-sources/r"

unpack() { # aar, where its jars go; prints the unpacked folder
    local dir="$target/aar/$(echo "${1#$target/aars/}" | tr '/' '_')"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$2"
    done
    echo "$dir"
}

packages=() resdirs=()
while IFS= read -r aar; do
    dir=$(unpack "$aar" "$target/classes")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
done < <(find "$target/aars/main" -name '*.aar' | sort)

while IFS= read -r aar; do
    unpack "$aar" "$target/test-classes" > /dev/null
done < <(find "$target/aars/test" -name '*.aar' 2>/dev/null | sort)

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" -A "$base/src/main/assets" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$extra" -S "$base/src/main/res" "${resdirs[@]}"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.betfair
EOF
