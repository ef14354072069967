#!/usr/bin/env bash
# Unpacks the support-library AARs onto Maven's class paths and makes R with Debian's aapt.
# $1: the folder the AARs were copied to (main/ and test/), $2: the folder R.java goes to.
set -e
cd "$(dirname "$0")"
aars=$1 rdir=$2 res=() packages=()
rm -rf "$aars/x" && mkdir -p "$aars/x" "$rdir" target/classes target/test-classes
for aar in "$aars"/main/*.aar "$aars"/test/*.aar; do
    [ -e "$aar" ] || continue
    out=$aars/x/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$out"
    classes=target/classes
    case "$aar" in "$aars"/test/*) classes=target/test-classes ;; esac
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
        [ -e "$jar" ] && { unzip -qq -o "$jar" -x 'META-INF/*' -d "$classes" || [ $? -eq 11 ]; }
    done
    [ -d "$out/res" ] && res+=(-S "$out/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml --custom-package com.application.mps \
    -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$rdir" \
    ${extra:+--extra-packages "$extra"} -F target/resources.ap_
