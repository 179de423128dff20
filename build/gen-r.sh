#!/usr/bin/env bash
# Unpacks the AAR/apklib libraries (Maven puts no AAR on a class path) and makes R with Debian's aapt.
set -euo pipefail
target=$1; gen=$2; base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/aar-test-classes" "$gen"
res=(-S "$base/src/main/res"); pkgs=()
for lib in "$target"/aars/*.aar "$target"/aars/*.apklib; do
  [ -e "$lib" ] || continue
  name=$(basename "$lib"); dir="$target/aars/x/$name"
  case "$name" in *.apklib) dir="$target/aars/ptr";; esac
  if [ ! -f "$dir.done" ]; then
    mkdir -p "$dir" && unzip -qo "$lib" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
      case "$name" in androidx.test*) out="$target/aar-test-classes";; *) out="$target/classes";; esac
      unzip -qo "$dir/classes.jar" -d "$out"
    fi
    touch "$dir.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  ${extra:+--extra-packages "$extra"} -I /usr/share/android-framework-res/framework-res.apk \
  -A "$base/src/main/assets" -J "$gen" -F "$target/resources.ap_"
# the first commit holds its own kr/co/galdera/ddm/Manifest.java
rm -f "$gen/kr/co/galdera/ddm/Manifest.java"
