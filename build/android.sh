#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes
# (Robolectric's own AARs to target/test-classes), their resources join the app's in aapt,
# which writes R (for the app and for each library R the code and the libraries use) and the
# resource apk that Robolectric reads through test_config.properties.
set -euo pipefail
target=$(mkdir -p "$1" && cd "$1" && pwd)
framework=$2
base=$(cd "$target/.." && pwd)
aars=$target/aars
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  case $(basename "$dir") in
    androidx.test*) out=$target/test-classes ;;
    *) out=$target/classes ;;
  esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$out" && jar xf "$jar")
  done
  rm -rf "$out/META-INF/MANIFEST.MF"
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
packages=android.support.compat:android.support.coordinatorlayout
packages=$packages:com.github.gcacace.signaturepad:com.google.android.gms.common:com.google.android.gms.base
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.apk" \
  --extra-packages "$packages"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=com.quarero.enterprisemobile
PROPS
