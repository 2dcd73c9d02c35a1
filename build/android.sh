#!/usr/bin/env bash
# Run by Maven in generate-sources. Unzips the aars that Maven copied to target/aars (their
# classes into target/classes, their resources for aapt), then Debian's aapt makes R and the
# resource apk that Robolectric reads.
set -euo pipefail
t=$PWD/target
a=$t/aars
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/aapt"
extract() { # $1 aar, $2 folder for its classes
    local d=$a/x/$(basename "$1" .aar)
    rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$1")
    if [ -f "$d/classes.jar" ]; then (cd "$2" && jar xf "$d/classes.jar"); fi
}
for f in "$a"/androidx/*.aar; do extract "$f" "$t/classes"; done
# support last: support-compat shares class names with androidx core
for f in "$a"/support/*.aar; do extract "$f" "$t/classes"; done
extract "$a/test/monitor.aar" "$t/test-classes"
res=()
for n in design appcompat-v7 support-compat coordinatorlayout cardview-v7 transition recyclerview-v7; do
    res+=(-S "$a/x/com.android.support.$n/res")
done
aapt package -f -m -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --auto-add-overlay \
    --extra-packages android.support.design:android.support.v7.appcompat:android.support.compat:android.support.transition:android.support.v7.recyclerview:android.support.v7.cardview:android.support.coordinatorlayout \
    -I /usr/share/android-framework-res/framework-res.apk -F "$t/aapt/app.ap_"
