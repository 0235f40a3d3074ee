#!/usr/bin/env bash
# Puts the AARs' classes on Maven's class paths and makes R with Debian's aapt.
#   aars.sh unpack TARGET   unzip each AAR that maven-dependency-plugin copied into
#                           TARGET/aar-files/{main,test}; its classes.jar goes into
#                           TARGET/classes (main) or TARGET/test-classes (test).
#   aars.sh aapt BASEDIR TARGET FRAMEWORK_RES
#                           com.dorbevan.R (and each AAR package's R) into
#                           TARGET/generated-sources/r, resources and src/main/assets into
#                           TARGET/aapt/resources.ap_.
set -euo pipefail

unpack() {
  local target=$1 scope classes aar dir
  for scope in main test; do
    classes=$target/classes
    [ "$scope" = test ] && classes=$target/test-classes
    mkdir -p "$classes"
    for aar in "$target/aar-files/$scope"/*.aar; do
      [ -e "$aar" ] || continue
      dir=$target/aar/$scope/$(basename "$aar" .aar)
      if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
      fi
      if [ -f "$dir/classes.jar" ]; then
        # exit code 11: the jar holds nothing but META-INF (umbrella AARs such as support-v4)
        unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$classes" || [ $? -eq 11 ]
      fi
    done
  done
}

run_aapt() {
  local basedir=$1 target=$2 framework=$3 dir name pkg
  local args=(-S "$basedir/src/main/res") packages=()
  for dir in "$target"/aar/main/*/; do
    name=$(basename "$dir")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages+=("$pkg")
    # androidx AARs (pulled in by play-services-cast) define attrs that clash with the
    # support library's: their classes stay, their res/ is left out.
    case $name in androidx.*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      args+=(-S "$dir/res")
    fi
  done
  # the app's assets (src/main/assets) go into the same resources.ap_
  [ -d "$basedir/src/main/assets" ] && args+=(-A "$basedir/src/main/assets")
  mkdir -p "$target/generated-sources/r" "$target/aapt"
  local extra
  extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
  aapt package -f -m --auto-add-overlay \
    -M "$basedir/src/main/AndroidManifest.xml" -I "$framework" "${args[@]}" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/aapt/resources.ap_"
  # com.dorbevan.Manifest (the manifest's own permission) is checked in under src/main/java.
  rm -f "$target/generated-sources/r/com/dorbevan/Manifest.java"
}

case ${1:-} in
  unpack) unpack "$2" ;;
  aapt) run_aapt "$2" "$3" "$4" ;;
  *) echo "usage: $0 unpack TARGET | aapt BASEDIR TARGET FRAMEWORK_RES" >&2; exit 2 ;;
esac
