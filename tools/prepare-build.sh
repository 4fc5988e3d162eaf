#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (pom.xml): prepare-build.sh <project dir> <build dir> <out-of-build list>
# 1. unpacks the AARs (target/aar/*.aar) and puts their classes into target/classes, where javac, kotlinc and the tests find them;
# 2. runs Debian's aapt on src/main/res and the AARs' res/: R.java for the app and each library package, and the
#    resource apk that Robolectric reads (named in com/android/tools/test_config.properties on the test classpath);
# 3. stages the sources (and R) in target/staged-sources, the build's source root to compile: src/main/java and stubs/java, less the files in tools/out-of-build.txt.
set -euo pipefail
base=$1
target=$2
list=$3
aars=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || { echo "prepare-build: needs Debian's aapt and android-framework-res" >&2; exit 1; }

mkdir -p "$target/classes"
res_args=()
packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  if [ ! -f "$dir/.unpacked" ]; then
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' -d "$target/classes"
    done
    if [ -d "$dir/res/values" ]; then
      # what Debian's aapt 1 (API 29) can't read: an API 31 attribute, and <id> written as a tag of its own
      sed -i -e '/<attr name="android:lStar"\/>/d' \
             -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' "$dir"/res/values*/*.xml
    fi
    touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

staged=$target/staged-sources
rm -rf "$staged"
mkdir -p "$staged"
out_of_build=$(grep -v '^\s*\(#\|$\)' "$list" | sed 's/\s*$//' || true)
for root in "$base/src/main/java" "$base/stubs/java"; do
  [ -d "$root" ] || continue
  (cd "$root" && find . -name '*.java' -o -name '*.kt') | sed 's|^\./||' | while read -r file; do
    if ! grep -qxF "$file" <<<"$out_of_build"; then
      mkdir -p "$staged/$(dirname "$file")"
      ln -s "$root/$file" "$staged/$file"
    fi
  done
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -J "$staged" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) \
  -I "$framework" \
  --extra-packages "$extra" \
  -F "$target/resources.apk"

# The hosts file that points the app's server names at the backend stand-in: 127.0.0.1, but in a git worktree
# (several checkouts testing at once on one machine) another loopback address of its own.
address=127.0.0.1
[ -f "$base/.git" ] && address=127.0.0.$(( $(cksum <<<"$base" | cut -d' ' -f1) % 200 + 2 ))
sed "/ localhost$/!s/^127\.0\.0\.1 /$address /" "$base/stubs/backend/hosts" > "$target/hosts"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=dk.velberel.bnet
PROPS

