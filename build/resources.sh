#!/bin/bash
# Unpacks the AARs Maven copied to target/aars (classes onto the class path) and links the app's and the AARs'
# resources with Debian's aapt: R classes in target/generated-sources/r, the resource apk target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r $T/aar-test-classes
mkdir -p $T/aar $T/generated-sources/r $T/classes $T/aar-test-classes
RES=(-S src/main/res)
PKGS=info.hannes.logcat
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  unzip -q -o "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d $T/classes
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # this aapt reads neither <id name=.../> nor a format given to a framework attribute
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    RES+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # androidx.lifecycle.runtime.R is the project's own file in src/main/java (its numeric id kept)
    [ "$p" != androidx.lifecycle.runtime ] && PKGS="$PKGS:$p"
  fi
done
for a in $T/aars-test/*.aar; do
  [ -f "$T/aars/$(basename "$a")" ] && continue
  d=$T/aar/test-$(basename "$a" .aar)
  unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/aar-test-classes
done
rm -rf $T/classes/META-INF $T/aar-test-classes/META-INF
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" -I $FW \
  -J $T/generated-sources/r --extra-packages "$PKGS" -F $T/resources.ap_
