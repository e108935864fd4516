#!/bin/sh
# Unpacks the AARs that Maven hands over (their classes into target/classes)
# and runs aapt over the app's and their resources, which makes R and target/res.apk.
set -e
cd "$(dirname "$0")"
rm -rf target/aar
mkdir -p target/aar target/classes target/generated-sources/r
res=""
packages=""
for aar in "$@"; do
    dir=target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*'; fi
    if [ -f "$dir/res/values/values.xml" ]; then
        # Debian's aapt refuses <id name=".."/> here; <item type="id"> means the same
        sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' "$dir/res/values/values.xml"
    fi
    if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
assets=""
if [ -d src/main/assets ]; then assets="-A src/main/assets"; fi
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res $res $assets \
    -J target/generated-sources/r -F target/res.apk --extra-packages "${packages#:}"
