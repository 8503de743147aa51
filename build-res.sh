#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, from the project dir, after
# maven-dependency-plugin has put the app's AARs in target/aar/ and Robolectric's
# test-scope AARs in target/aar-test/.
#  1. unpack each AAR; its classes.jar (+ libs/*.jar) -> target/classes (app AARs)
#     or target/test-classes (test AARs), which are on the compile and test classpaths.
#  2. aapt: app res + every AAR res -> R.java for the app package, the extra packages and
#     each AAR's package in target/generated-sources/r, and target/app.ap_ for Robolectric.
set -euo pipefail
shopt -s nullglob
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
T=target
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] ||
  { echo "build-res.sh: needs aapt + $FRAMEWORK: apt-get install -y aapt android-framework-res" >&2; exit 1; }

res=()
pkgs=com.velsatec.aviation.camera:com.velsatec.aviation.camera.UI:com.velsatec.aviation.camera.video
pkgs+=:com.velsatec.aviation.resources:com.galtebex.venueapplibrary
for aar in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
  d=${aar%.aar}
  out=$T/classes; [[ $aar == "$T"/aar-test/* ]] && out=$T/test-classes
  rm -rf "$d" && unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -q -o "$j" -d "$out"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done

mkdir -p "$T/generated-sources/r"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$pkgs" \
  -F "$T/app.ap_"

