#!/usr/bin/env bash
# Unpacks the AndroidX/Material AARs that Maven copied to target/aar, puts their classes on the
# class path (target/classes) and runs aapt once over the project's and the libraries' resources:
# R.java for the app and each library package, and target/resources.apk for Robolectric.
set -euo pipefail
framework=$1
cd target/aar
res=() packages=()
for aar in *.aar; do
  name=${aar%.aar}
  rm -rf "$name" && mkdir "$name" && unzip -qo "$aar" -d "$name"
  [ -f "$name/classes.jar" ] && unzip -qo "$name/classes.jar" -x 'META-INF/*' -d ../classes
  if [ "$name" = material ]; then
    rm -f "$name"/res/layout*/material_{clock,time,radial,chip_input,textinput_timepicker}*
  fi
  [ -d "$name/res" ] && res+=(-S "target/aar/$name/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$name/AndroidManifest.xml" | head -1)
  case "$package" in
    androidx.cardview|androidx.credentials.play.services.auth|androidx.lifecycle.process|"") ;;
    *) packages+=("$package") ;;
  esac
done
cd ../..
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J target/generated-sources/r -F target/resources.apk
