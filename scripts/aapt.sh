#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources), after the AARs are copied into
# target/aars: unpacks them, puts each AAR's classes on the class path, makes R with Debian's aapt from src/main/res
# and every AAR's res, and tells Robolectric where the binary resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-libs $T/test-classes/com/android/tools $T/generated-sources/r $T/assets

res_args=(-S src/main/res)
packages=com.bravivan.common
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aars/$name
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    out=$T/classes
    case "$name" in androidx.test.monitor) out=$T/test-libs ;; esac  # Robolectric's androidx.test:monitor
    if [ -f "$dir/classes.jar" ] && [ ! -f "$dir/.unzipped" ]; then
        # exit code 11: a jar that holds nothing but META-INF (support-v4 is only a bundle)
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ ! -f "$jar" ] || unzip -qo "$jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]
        done
        touch "$dir/.unzipped"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/yicloudstore.ap_ \
    --extra-packages "$packages"

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/yicloudstore.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_custom_package=com.bravivan.yicloudstore
EOF
