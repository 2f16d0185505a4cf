#!/usr/bin/env bash
# Links the app's resources with the unpacked AARs' resources through Debian's aapt (v1):
# writes R.java for the app and every library package, the resources .ap_ file and the
# test_config.properties through which Robolectric finds them. Puts each AAR's classes.jar
# on the class path by unpacking it into target/classes. Run by Maven in generate-sources.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
[ -f "$framework" ] || { echo "missing $framework: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p "$target/classes/com/android/tools" "$target/test-libs" "$target/generated-sources/r"
res_args=() packages=()
for file in "$target"/aar-files/*.aar; do
  name=$(basename "$file" .aar)
  aar="$target/aar/$name"
  rm -rf "$aar" && mkdir -p "$aar" && unzip -qo "$file" -d "$aar"
  if [ -f "$aar/classes.jar" ]; then
    case "$name" in
      monitor*) cp "$aar/classes.jar" "$target/test-libs/$name.jar" ;;
      *) unzip -qo "$aar/classes.jar" -d "$target/classes" ;;
    esac
  fi
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    # aapt v1 rejects <id name="x"/> in values: rewrite to the older form it reads.
    find "$aar/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$aar/res")
  fi
  packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.dalsafen.lockerforwhatsapp
PROPS
