#!/bin/sh
# Run by Maven at generate-sources: unpacks the AAR libraries (classes into target/classes)
# and makes R and the resource package target/viddwnld.ap_ with Debian's aapt.
set -e
cd target
mkdir -p classes generated-sources/r
res=""
pkgs=""
for aar in aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d classes; fi
    if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J generated-sources/r -F viddwnld.ap_ --extra-packages "${pkgs#:}"
