#!/usr/bin/env bash
# Unpacks every AAR on this module's class path: classes.jar and libs/*.jar into target/classes,
# res/ into target/aars/<name>/res (with two fixes for Debian's aapt v1), and lists "<res dir> <package>" in target/aar-res.txt.
# The plain jars that the AARs bring come into target/classes too, so the app needs only this module.
set -euo pipefail
target=$1
classes=$target/classes
stamp=$target/unpack.stamp
[ -f "$stamp" ] && [ "$stamp" -nt "$target/aars.txt" ] && exit 0
rm -rf "$classes" "$target/aars" && mkdir -p "$classes" "$target/aars"
: > "$target/aar-res.txt"
IFS=: read -ra aars < "$target/aars.txt" || true
for aar in "${aars[@]}"; do
  name=$(basename "$aar" .aar)
  dir=$target/aars/$name
  mkdir -p "$dir"
  unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    for f in "$dir"/res/values*/*.xml; do
      [ -f "$f" ] || continue
      sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' "$f"
    done
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    echo "$dir/res $pkg" >> "$target/aar-res.txt"
  fi
done
if [ -s "$target/jars.txt" ]; then
  IFS=: read -ra jars < "$target/jars.txt" || true
  for jar in "${jars[@]}"; do unzip -qo "$jar" -x 'META-INF/*' -d "$classes"; done
fi
touch "$stamp"
