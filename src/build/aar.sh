#!/bin/sh
# Unpacks the AARs copied by maven-dependency-plugin, collects their classes for relocation,
# gives appcompat class names in library XML their androidx names, and runs aapt v1 over
# the app's res/ plus every AAR's res/, generating R.java for the app and each library package.
set -e
T=target
rm -rf $T/aar $T/generated-sources/r && mkdir -p $T/aar $T/support-classes $T/generated-sources/r
S="" P=""
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  case "$d" in */androidx.test.*) continue;; esac     # Robolectric's own AARs: not app classes
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/support-classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
rm -rf $T/support-classes/META-INF
find $T/aar -path '*/res/*' -name '*.xml' -exec sed -i -E 's/android\.support\.v7\.(app|view|widget)\./androidx.appcompat.\1./g' {} +
set -x
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res -A src/main/assets $S --extra-packages "app:app.photo.editor:app.photoeditor${P}" \
  -J $T/generated-sources/r -F $T/app-res.apk
