#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that
# dependency:copy-dependencies left in target/aars and target/test-aars, puts their
# classes on the class path, and makes R (the app's and each library's) and
# target/resources.ap_ with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 folder of .aar files, $2 where their classes go
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$T/aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
      done
    fi
  done
}
unpack $T/aars $T/classes
unpack $T/test-aars $T/test-classes

out=$T/resources.ap_
if [ -f "$out" ] && [ -z "$(find src/main/AndroidManifest.xml src/main/res src/main/assets -newer "$out" 2>/dev/null | head -1)" ]; then
  exit 0
fi
args=(-S src/main/res)
pkgs=()
rm -rf $T/assets && mkdir -p $T/assets   # the app's assets and the libraries' (aapt takes one -A)
for aar in $T/aars/*.aar; do
  dir=$T/aar/$(basename "$aar" .aar)
  if [ -d "$dir/res" ]; then args+=(-S "$dir/res"); fi
  if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." $T/assets/; fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
if [ -d src/main/assets ]; then cp -r src/main/assets/. $T/assets/; fi
args+=(-A $T/assets)
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml "${args[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F "$out"
