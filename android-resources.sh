#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the support library aars copied to
# target/aars (their classes into target/classes) and the classes of Robolectric's aars in
# target/test-aars into target/test-classes, then has aapt make R for the app and each
# library, and the compiled resources target/resources.ap_ that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
target=target
rm -rf "$target/aar"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in "$target"/test-aars/*.aar; do
    unzip -q -o -d "$target/test-classes" "$aar" classes.jar
    unzip -q -o -d "$target/test-classes" "$target/test-classes/classes.jar" && rm "$target/test-classes/classes.jar"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
