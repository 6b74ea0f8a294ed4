#!/bin/bash
# Opens the support-library AARs that Maven copied to target/aar, puts their classes on the class path,
# runs Debian's aapt to make R (for the app and every AAR's package) and the resource package that
# Robolectric loads, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
resdirs=()
packages=()
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  if [[ ! -d $dir ]]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
  fi
  case "$(basename "$dir")" in
    androidx.test*) out=$target/test-classes ;;
    *) out=$target/classes ;;
  esac
  [[ -f $dir/classes.jar ]] && (cd "$out" && jar xf "$dir/classes.jar")
  [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]] && resdirs+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zenrilix.rahul.morningalarm
PROPS
