#!/usr/bin/env bash
# Called by pom.xml. Maven puts no AAR on a class path, so this unpacks the AARs that
# maven-dependency-plugin copied to target/aar/main (or target/aar/test): their classes go to
# target/classes (or target/test-classes). For main it then links the resources with Debian's aapt:
# R classes to target/generated-sources/r, the resource package to target/resources.ap_.
# For test it writes the test_config.properties with which Robolectric finds that package.
set -euo pipefail
kind=$1
aars=target/aar/$kind
classes=target/classes
[ "$kind" = test ] && classes=target/test-classes
mkdir -p "$classes"
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    [ "$kind" = test ] && [ -e "target/aar/main/$name.aar" ] && continue
    rm -rf "$aars/$name"
    unzip -q -o "$aar" -d "$aars/$name"
    for jar in "$aars/$name"/classes.jar "$aars/$name"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'; fi
    done
done

if [ "$kind" = main ]; then
    res=() packages=()
    for dir in $(find "$aars" -mindepth 1 -maxdepth 1 -type d | sort); do
        [ -d "$dir/res" ] || continue
        # aapt1 takes an id in values only as <item type="id" name="x"/>.
        find "$dir/res" -path '*/values*' -name '*.xml' \
            -exec sed -i -E 's#<id name="([^"]+)" ?/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    done
    mkdir -p target/generated-sources/r
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
        -I "$2" -J target/generated-sources/r -F target/resources.ap_ \
        --extra-packages "$(IFS=:; echo "${packages[*]}")"
else
    mkdir -p target/assets "$classes/com/android/tools"
    cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/target/assets
android_custom_package=com.cymetec.islamicringtunes
PROPS
fi
