#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AAR dependencies that Maven copied to
# target/aars, puts their classes on the class path, and makes R.java and the resources apk with
# Debian's aapt in one run, so that the ids agree. Also writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar" "$T/assets" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/assets" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
RES=(); [ -d src/main/res ] && RES=(-S src/main/res)
PKGS=com.lanvetor.chatui.sdk
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
for f in $(ls "$T"/aars/*.aar | sort); do
  n=$(basename "$f" .aar); d=$T/aar/$n
  mkdir -p "$d"; unzip -qo "$f" -d "$d"
  dest=$T/classes
  case $n in monitor-*) dest=$T/test-classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$dest" -x 'META-INF/*'
  done
  [ "$dest" = "$T/test-classes" ] && continue
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    # aapt 1 knows neither <id name="x"/> nor a format on an android: attribute.
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
      -e 's#<attr (name="android:[^"]*") format="[^"]*"#<attr \1#g' {} +
    RES+=(-S "$d/res")
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/assets/"
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  # The first commit holds its own androidx.lifecycle.viewmodel.savedstate.R.
  [ -n "$p" ] && [ "$p" != androidx.lifecycle.viewmodel.savedstate ] && PKGS=$PKGS:$p
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${RES[@]}" -A "$T/assets" \
  --extra-packages "$PKGS" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$T/assets
android_custom_package=com.dalrolio.twdsaw.vn
P
