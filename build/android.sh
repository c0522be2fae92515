#!/bin/bash
# Unpacks the AARs that Maven copied onto the class paths and runs aapt once:
# the R classes (app, library and each AAR's package) and the resource package for Robolectric.
set -e
B="$1"
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$B/classes" "$B/test-classes" "$B/generated-sources/r"
RES=()
PKGS=com.torbetia.alexandrov.library
for scope in main test; do
    for aar in "$B/aars/$scope"/*.aar; do
        name=$(basename "$aar" .aar)
        [ "$scope" = test ] && [ -f "$B/aars/main/$name.aar" ] && continue
        dir="$B/aar/$name"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
        fi
        classes="$B/classes"
        [ "$scope" = test ] && classes="$B/test-classes"
        [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || true
        if [ "$scope" = main ]; then
            [ -d "$dir/res" ] && RES+=(-S "$dir/res")
            if [ -s "$dir/R.txt" ]; then
                pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
                PKGS="$PKGS:$pkg"
            fi
        fi
    done
done
ASSETS=()
[ -d "$ROOT/src/main/assets" ] && ASSETS=(-A "$ROOT/src/main/assets")
aapt package -f -m --auto-add-overlay \
    -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${RES[@]}" "${ASSETS[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$B/generated-sources/r" \
    --extra-packages "$PKGS" \
    -F "$B/resources.ap_"
