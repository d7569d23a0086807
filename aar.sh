#!/bin/sh
# Called by Maven (generate-sources) after maven-dependency-plugin copied every AAR to target/aar.
# Puts AAR classes on the class path (target/classes), links all res/ with aapt into R.java and a
# resource apk, and tells Robolectric where they are. Needs Debian's aapt and android-framework-res.
set -e
APP=radio.big.bitlab.bigradio T=$PWD/target FW=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
rm -rf "$T/aar-x" "$GEN"; mkdir -p "$T/aar-x" "$GEN" "$T/classes/com/android/tools"
RES= PKGS=
for a in "$T"/aar/*.aar; do
  d=$T/aar-x/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d "$T/classes"; done
  PKGS="$PKGS $(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  [ -d "$d/res" ] || continue
  RES="$RES -S $d/res"
  # aapt2-isms that aapt v1 rejects: <id name=x/>, format= on android: attrs, forward refs "@id/x"
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I "$FW" -J "$GEN" -F "$T/resources.ap_"
# One R per library package: empty subclasses of the app's R (same ids). Much faster to compile than
# aapt --extra-packages, which writes the full R (~2 MB) once per package.
APPR=$GEN/$(echo $APP | tr . /)/R.java
for p in $PKGS; do
  mkdir -p "$GEN/$(echo "$p" | tr . /)"
  { echo "package $p; public final class R {"
    grep -o 'public static final class [a-z]*' "$APPR" | sed "s/.* \([a-z]*\)$/public static final class \1 extends $APP.R.\1 {}/"
    echo '}'; } > "$GEN/$(echo "$p" | tr . /)/R.java"
done
sed -i 's/public static final class/public static class/' "$APPR"
cat > "$T/classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP
P
rm -rf "$T/aar" "$T/classes/META-INF"  # target/aar is re-copied each build: a changed pom leaves no stale AAR
