#!/usr/bin/env bash
# generate-sources step of the app module:
# 1. copies src/main/java into target/filtered-src, less the files that build/exclude.txt lists;
# 2. runs Debian's aapt on src/main/res and the AARs' res: R for the app's packages and the libraries', and target/resources.ap_;
# 3. writes Robolectric's test_config.properties and unpacks the test AARs into target/test-classes.
set -euo pipefail
root=$1 target=$2 deps=$3
src=$target/filtered-src
rm -rf "$src" && mkdir -p "$src"
cp -r "$root/src/main/java/." "$src/"
while read -r line; do
  [[ -z "$line" || "$line" == \#* ]] || rm "$src/$line"
done < "$root/build/exclude.txt"

# Packages whose R the first commit ships by hand: aapt must not generate them.
skip=" androidx.cardview androidx.lifecycle.runtime androidx.lifecycle.viewmodel.savedstate com.aliyun.qupai.qusdk "
packages=com.easefun.polyv.live:com.easefun.polyv.livecommon:com.galmetra.biz.community:com.galmetra.biz.mine:com.galmetra.biz.web:com.galmetra.lib.base
res_args=(-S "$root/src/main/res")
while read -r dir pkg; do
  res_args+=(-S "$dir")
  [[ "$skip" == *" $pkg "* ]] || packages+=":$pkg"
done < "$deps/aar-res.txt"
rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --extra-packages "$packages"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.galmetra.android.defaults
PROPS
if [ -s "$target/test-aars.txt" ]; then
  IFS=: read -ra aars < "$target/test-aars.txt" || true
  for aar in "${aars[@]}"; do
    unzip -qo -p "$aar" classes.jar > "$target/test-aar.jar" && unzip -qo "$target/test-aar.jar" -x 'META-INF/*' -d "$target/test-classes"
  done
  rm -f "$target/test-aar.jar"
fi
