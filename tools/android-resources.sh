#!/bin/sh
# Run by Maven at initialize, after it has copied the AARs to target/aar.
# Maven puts no AAR on a class path: this unpacks each AAR and puts its classes into
# target/classes (androidx.test's into target/test-classes), where javac and the tests find them,
# and runs Debian's aapt on the app's and the libraries' resources. It writes R.java for the app and for
# each library package, target/resources.ap_, and the test_config.properties through which
# Robolectric finds them.
set -e
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
AAR=target/aar
GEN=target/generated-sources/r
rm -rf "$AAR/x" "$GEN"
mkdir -p target/classes target/test-classes "$GEN"

RES="-S src/main/res"
PKGS=""
for aar in "$AAR"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$AAR/x/$name"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    case "$name" in androidx.test.*) out=target/test-classes ;; *) out=target/classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    # androidx's resources would clash with android.support's: its AARs give their classes alone.
    case "$name" in androidx.*) continue ;; esac
    if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
        RES="$RES -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        PKGS="$PKGS${PKGS:+:}$pkg"
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES \
    --extra-packages "$PKGS" -I "$FRAMEWORK" -J "$GEN" -F target/resources.ap_
# The app keeps its own Manifest.java (src/main/java/tv/wizzard/podcastapp).
find "$GEN" -name Manifest.java -delete

CONFIG=target/test-classes/com/android/tools
mkdir -p "$CONFIG"
cat > "$CONFIG/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=tv.wizzard.podcastapp
PROPS
