#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin): unpacks each AAR that Maven copied to target/aar-main and
# target/aar-test, puts its classes into target/classes or, for tests, target/test-aar-classes, then runs aapt over the app's and the
# AARs' resources to write R.java (for the app and each AAR package) and the resource package app.ap_.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
packages=()
resources=()
for kind in main test; do
  classes=$target/classes
  [ "$kind" = test ] && classes=$target/test-aar-classes
  mkdir -p "$classes"
  for aar in "$target"/aar-$kind/*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [ "$kind" = main ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
      [ -d "$dir/res" ] && resources+=(-S "$dir/res")
    fi
  done
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/app.ap_" --extra-packages "$extra" \
  -S "$base/src/main/res" "${resources[@]}"
