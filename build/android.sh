#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources): Maven puts no AAR on a class path, so this
# unpacks the classes of every AAR that <build dir>/aars-*.txt lists (compile ones into classes/,
# test-only ones into test-classes/) and makes R and the binary resources with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=${1:-target}
mkdir -p "$t/aars" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

unpack() { # aar-file classes-dir; prints the unpacked folder
  local group; group=$(basename "$(dirname "$(dirname "$(dirname "$1")")")")
  local dir="$t/aars/$group-$(basename "$1" .aar)"  # two AARs are named runtime-1.1.1
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$2"
  done
  echo "$dir"
}

res=(-S src/main/res)
packages=()
compile=$(tr ':' '\n' < "$t/aars-compile.txt")
for aar in $compile; do
  dir=$(unpack "$aar" "$t/classes")
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
for aar in $(tr ':' '\n' < "$t/aars-test.txt"); do
  grep -qxF "$aar" <<< "$compile" || unpack "$aar" "$t/test-classes" > /dev/null
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --min-sdk-version 16 --target-sdk-version 28 --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"

# Robolectric reads the app's resources from here
echo "android_resource_apk=$(cd "$t" && pwd)/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
