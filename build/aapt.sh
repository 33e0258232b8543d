#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied into $1/aar, puts their classes on the
# class path (target/classes; the test-only monitor into target/test-classes) and runs aapt over
# the app's res/ and theirs, generating R for the app and for each library package.
set -e
t=$1; S=""; P=""
for f in "$t"/aar/*.aar; do
  n=$(basename "$f" .aar); d="$t/aar/$n"; mkdir -p "$d"; (cd "$d" && unzip -qo "$f")
  if [ "$n" = test-monitor ]; then (mkdir -p "$t/test-classes" && cd "$t/test-classes" && unzip -qo "$d/classes.jar"); continue; fi
  [ -f "$d/classes.jar" ] && (cd "$t/classes" 2>/dev/null || mkdir -p "$t/classes"; cd "$t/classes" && unzip -qo "$d/classes.jar")
  if [ -d "$d/res" ]; then S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"; fi
done
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res $S $([ -d src/main/assets ] && echo -A src/main/assets) \
  --extra-packages "com.telmeno.domultiple$P" -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
mkdir -p "$t/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
