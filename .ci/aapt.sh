#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes into the class folders), then makes R,
# the resources apk and Robolectric's test config with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res="" pkgs=""
for scope in compile test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  for a in $T/aar/$scope/*.aar; do
    [ -e "$a" ] || continue
    x=$T/aar/x/$(basename "$a" .aar)
    rm -rf "$x"; mkdir -p "$x"; unzip -qo "$a" -d "$x"
    [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d $dest
    if [ $scope = compile ] && [ -n "$(ls -A "$x/res" 2>/dev/null)" ]; then
      res="$res -S $x/res"
      pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "${pkgs#:}" -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" \
  > $T/test-classes/com/android/tools/test_config.properties
