#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources): links the app resources.
# 1. unpacks every AAR that maven-dependency-plugin copied, each into its own folder;
# 2. puts the classes.jar contents of the app's AARs in target/classes (compile + test class path)
#    and those of the test-only AARs (androidx.test:monitor ...) in target/test-classes;
# 3. runs Debian's aapt on src/main/res + every AAR's res/: R.java for the app package, every
#    AAR package and the extra packages given as arguments, and the resource apk.
# Usage: aapt.sh BASEDIR TARGET_DIR JAR_TOOL [extra.package ...]
set -euo pipefail
base=$1 target=$2 jar=$3
shift 3
fw=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null || [ ! -f "$fw" ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
    echo "aapt.sh: installing Debian packages aapt and android-framework-res" >&2
    apt-get update -qq >/dev/null
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
  else
    echo "aapt.sh: ERROR: needs /usr/bin/aapt and $fw: apt-get install aapt android-framework-res" >&2
    exit 1
  fi
fi

unpack() {  # unpack ZIP DIR
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && "$jar" xf "$1"); fi
}

# test-only AARs: their classes into target/test-classes (test compile + test run class path)
for f in "$target"/aar/test/*.aar; do
  [ -e "$f" ] || continue
  d="$target/aar/test/$(basename "$f" .aar)"
  unpack "$f" "$d"
  unpack "$d/classes.jar" "$target/test-classes"
done

res=(-S "$base/src/main/res")   # the first -S wins on duplicates: app before libraries
pkgs=("$@")
for f in "$target"/aar/main/*.aar; do
  d="$target/aar/main/$(basename "$f" .aar)"
  unpack "$f" "$d"
  [ -f "$d/classes.jar" ] && unpack "$d/classes.jar" "$target/classes"
  for l in "$d"/libs/*.jar; do [ -e "$l" ] && unpack "$l" "$target/classes"; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n '/package="/{s/.*package="\([^"]*\)".*/\1/p;q;}' "$d/AndroidManifest.xml")
  [ -n "$p" ] && pkgs+=("$p")
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I "$fw" -J "$target/generated-sources/r" -F "$target/app-res.apk" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
