#!/usr/bin/env bash
# Puts the classes of the AARs on the class paths and makes R and the resource APK with Debian's aapt.
# $1: the app's AARs, $2: all AARs the tests see (both ':'-separated, as Maven resolved them).
set -eu
out=target
rm -rf "$out/aar" "$out/test-aar-classes" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/test-aar-classes" "$out/generated-sources/r"
res_args=(-S src/main/res)
packages=()
n=0
IFS=: read -ra test_aars <<< "$2"
for aar in "${test_aars[@]}"; do
  n=$((n + 1))
  dir="$out/aar/$n"
  unzip -qo "$aar" -d "$dir"
  classes="$out/test-aar-classes"
  case ":$1:" in *":$aar:"*) classes="$out/classes" ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    # exit 11: the jar holds nothing but META-INF
    [ -f "$jar" ] && { unzip -qo "$jar" -d "$classes" -x "META-INF/*" >/dev/null 2>&1 || [ $? = 11 ]; }
  done
  if [ "$classes" = "$out/classes" ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  -F "$out/resources.ap_" --extra-packages "$extra"
