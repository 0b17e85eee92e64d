#!/usr/bin/env bash
# Android steps Maven lacks: AAR classes onto the class path, aapt for R and the resources apk,
# gcc for the native stand-ins, and Robolectric's test_config.properties.
# Usage: android.sh <target dir> <java home>
set -eu
cd "$(dirname "$0")"
target=$1
jdk=$2
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/native"

res=(-S src/main/res)
packages=()
for aar in "$target"/aar/*.aar; do
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -o -q "$aar" -d "$dir"
    # androidx.test comes with Robolectric and belongs to the tests alone
    case "$(basename "$aar")" in
        androidx.test*) classes="$target/test-classes" ;;
        *) classes="$target/classes" ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -o -q "$dir/classes.jar" -d "$classes"
    if [ "$classes" = "$target/classes" ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

for lib in stubs/native/*.c; do
    gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" \
        -o "$target/native/lib$(basename "$lib" .c).so" "$lib"
done

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=by.melnefen.wace
PROPS
