#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied to target/aar and makes R and
# target/resources.ap_ with aapt2, as a Gradle build would for an Android library module.
set -e
target="$1"
gen="$2"
base=$(cd "$(dirname "$0")" && pwd)
work="$target/aapt"
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes"
links=""
packages=""
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$work/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    case "$name" in
        monitor|espresso-idling-resource) out="$target/test-classes" ;;
        *) out="$target/classes" ;;
    esac
    if [ -f "$dir/classes.jar" ]; then
        (cd "$out" && unzip -q -o "$dir/classes.jar")
    fi
    [ "$out" = "$target/classes" ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages${packages:+:}$pkg"
    if [ -d "$dir/res" ]; then
        aapt2 compile --dir "$dir/res" -o "$work/$name.zip"
        links="$links -R $work/$name.zip"
    fi
done
aapt2 compile --dir "$base/src/main/res" -o "$work/app.zip"
aapt2 link -o "$target/resources.ap_" -I /usr/share/android-framework-res/framework-res.apk \
    --manifest "$base/src/main/AndroidManifest.xml" -A "$base/src/main/assets" --auto-add-overlay $links -R "$work/app.zip" \
    --java "$gen" --extra-packages "$packages"
