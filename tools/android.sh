#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar-main
# and target/aar-all (jetifying those still on android.support), puts their classes on the compile
# and test classpaths, and makes R and the resource APK with Debian's aapt, for javac and Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/assets $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

# Libraries that still use android.support
JETIFY="com.afollestad.material-dialogs.core com.github.ganfra.material-spinner com.onesignal.OneSignal com.wdullaer.materialdatetimepicker me.zhanghai.android.materialprogressbar.library"

unpack() { # aar, folder for its classes
  local aar=$1 name; name=$(basename "$aar" .aar)
  local dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    local src=$aar
    for j in $JETIFY; do
      if [[ $name == "$j"-* ]]; then
        src=$T/aar/$name-jetified.aar
        java -cp "$T/jetifier/*" tools/Jetify.java "$aar" "$src"
      fi
    done
    mkdir -p "$dir"
    unzip -q -o "$src" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$2"; fi
    for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && unzip -q -o "$lib" -d "$2"; done
    # aapt v1: forward references in materialdrawer's layouts
    if [[ $name == com.mikepenz.materialdrawer-* ]]; then
      sed -i 's/"@id\//"@+id\//g' "$dir"/res/layout*/*.xml
    fi
  fi
}

RES=(-S src/main/res)
PKGS=()
for aar in $T/aar-main/*.aar; do
  unpack "$aar" $T/classes
  dir=$T/aar/$(basename "$aar" .aar)
  # The libraries' assets (fonts) go into the resource APK as one folder
  if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." $T/assets/; fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES+=(-S "$dir/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $T/aar-all/*.aar; do
  [ -f "$T/aar-main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -M src/main/AndroidManifest.xml "${RES[@]}" -A $T/assets -I $FRAMEWORK \
  -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.torremex.www.altahoneh
PROPS
