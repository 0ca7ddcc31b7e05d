#!/usr/bin/env bash
# Unpacks the AARs and links the app's resources with the unpacked AARs' through Debian's aapt: R.java for the app and for
# every AAR package, and the packaged resources (.ap_) Robolectric reads; puts the AARs' classes on the
# class path (the build's output folder) and writes Robolectric's test_config.properties.
set -euo pipefail
T=$1
FW=/usr/share/android-framework-res/framework-res.apk
ROOT=$(pwd)
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/test-config/com/android/tools"
res=(); pkgs=()
for f in "$T"/aar-files/*.aar; do
  name=$(basename "$f" .aar); d="$T/aar/$name"
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$f" -d "$d"; }
  out="$T/classes"; [ "$name" = monitor ] && out="$T/test-classes"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && [ "$name" != monitor ]; then
    # aapt v1 trips on <id name="x"/>, on a format given to a framework attr and on ids used before their @+id
    find "$d/res" -name '*.xml' -path '*/values*' | xargs -r sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g'
    find "$d/res" -name '*.xml' -path '*/layout*' | xargs -r sed -i -E 's#"@id/#"@+id/#g'
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$FW" -J "$T/generated-sources/r" -F "$T/app.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$T/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_resources=$ROOT/src/main/res
android_merged_assets=$ROOT/src/main/assets
android_resource_apk=$T/app.ap_
android_custom_package=com.audio.voicechanger.music.editor
PROPS
