#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes on the class path and
# compiles the app's resources with Debian's aapt into R.java and target/resources.ap_.
# Arguments: the R package, then extra packages (colon separated) that also get an R class.
set -euo pipefail
base="$(cd "$(dirname "$0")/../.." && pwd)"
target="$base/target"
r_package="$1"
extra="$2"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

unpack() { # $1 folder of .aar files, $2 class output folder
    local aar name dir
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        name="$(basename "$aar" .aar)"
        dir="$target/aar-unpacked/$name"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
            if [ -d "$dir/res/values" ]; then
                sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' "$dir"/res/values*/*.xml
            fi
        fi
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2" -x "META-INF/*" 2>/dev/null
        for jar in "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'
        done
        if [ "$2" = "$target/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
}

res_args=()
packages=("$extra")
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"
res_args=(-S "$base/src/main/res" "${res_args[@]}")
extra_packages="$(IFS=:; echo "${packages[*]}")"

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${res_args[@]}" \
    --custom-package "$r_package" --extra-packages "$extra_packages" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$r_package
PROPS
