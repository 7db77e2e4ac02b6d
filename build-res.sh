#!/bin/sh
# Run by Maven before compiling: puts the classes of the AARs in target/aars on the class path and
# makes every R and the resource package for Robolectric with Debian's aapt.
set -e
cd target
rm -rf classes test-classes aar gen && mkdir -p classes gen aar
res= pkgs=
for a in aars/*.aar; do
  d=aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d classes; done
  [ -d "$d/res" ] || continue
  # aapt v1 does not know the <id> tag.
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
  res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -J gen -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  --extra-packages "${pkgs#:}" -I /usr/share/android-framework-res/framework-res.apk -F app.ap_
javac -nowarn -d classes $(find gen -name R.java)
mkdir -p classes/com/android/tools
echo "android_resource_apk=$PWD/app.ap_" > classes/com/android/tools/test_config.properties
