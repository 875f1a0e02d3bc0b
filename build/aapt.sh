#!/bin/bash
# Puts each AAR's classes on the class path (unzipped into target/classes) and makes R with
# Debian's aapt from src/main/res and every AAR's res/. Run by Maven at generate-sources.
set -e
T=target
mkdir -p $T/classes $T/aar-res $T/generated-sources/r
pkgs=()
res=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-res/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$dir" 2>/dev/null || true
    if [ -f "$dir/classes.jar" ]; then
      # exit code 11: an empty classes.jar (support-v4 only gathers other AARs)
      unzip -q -o "$dir/classes.jar" -d $T/classes || [ $? -eq 11 ]
    fi
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
