#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars and links the app's resources with them:
# classes.jar goes into target/classes, aapt writes resources.ap_ and the R classes of the AARs.
# The app's own R.java is committed, so aapt's copy of it is deleted.
set -euo pipefail
target=$1
framework=$2
gen=$target/generated-sources/r
rm -rf "$target/aar-res" "$gen"
mkdir -p "$target/classes" "$target/aar-res" "$gen"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar-res/$name
  mkdir -p "$dir"
  unzip -qo "$aar" classes.jar 'res/*' R.txt AndroidManifest.xml -d "$dir" 2>/dev/null || true
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes"
  if [ -d "$dir/res" ]; then
    # aapt 1 knows neither <id name=""/> in values files nor the API 31 attribute android:lStar.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' -e '/android:lStar/d' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" ${extra:+--extra-packages "$extra"} -J "$gen" -F "$target/resources.ap_"
rm -f "$gen/com/fenlania/zombiesafari/R.java"
