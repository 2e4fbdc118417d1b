#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <target>/aars: their classes go on the class path
# (test-only ones in test-libs, which surefire adds), their resources and the app's go through Debian's aapt,
# which writes R for the app and every library package and the resource APK for Robolectric.
set -euo pipefail
base=$1; target=$2
aar=$target/aar; gen=$target/generated-sources/r
rm -rf "$aar" "$gen" "$target/test-libs"; mkdir -p "$aar" "$gen" "$target/classes" "$target/test-libs" "$target/test-classes/com/android/tools"
res_args=(); packages=()
for f in "$target"/aars/*.aar; do
  name=$(basename "$f" .aar); dir=$aar/$name
  mkdir -p "$dir"; (cd "$dir" && unzip -qo "$f")
  out=$target/classes; [[ $name == androidx.test.* ]] && out=$target/test-libs
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m -J "$gen" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" --auto-add-overlay --extra-packages "$extra" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/app-res.apk"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/app-res.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.gallatec.csnews.jamb.utme
PROPS
