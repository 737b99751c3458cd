#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by exec-maven-plugin in generate-sources.
#   0. copy the sources of src/main/java into target/generated-sources/app, less the files and
#      folders named in tools/not-compiled.txt (the parts not yet in the build);
#   1. explode the AARs that maven-dependency-plugin copied to target/aar/{main,test} and put their
#      classes.jar (+ libs/*.jar) on the class path by unzipping them into target/classes (main) or
#      target/test-classes (test-scoped AARs); main AAR classes also go to target/aar-classes, which the
#      pom puts first on kotlinc's class path (kotlinc 1.7 cannot resolve nested support-library types
#      such as RecyclerView.ViewHolder when it finds them only in its own output dir);
#   2. run Debian's aapt over src/main/res + every AAR's res/, giving R.java for the app package, every
#      library package and the project's own R packages, and the binary resource APK Robolectric loads;
#   3. write Robolectric's com/android/tools/test_config.properties into target/test-classes.
# Usage: android-res.sh <basedir> <build dir> <app package>
set -euo pipefail
BASEDIR=${1:?basedir}; BUILD=${2:?build dir}; PKG=${3:?app package}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
# R packages that the project's own code imports, beside the app's and the libraries'
OWN_R_PKGS=com.renvafen.res:com.renvafen.resource:com.renvafen.base:com.renvafen.common:com.renvafen.albums:com.netease.nimui

command -v aapt >/dev/null || { echo "android-res.sh: no aapt; run: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: no $FRAMEWORK_RES; run: apt-get install -y android-framework-res" >&2; exit 1; }

SRC=$BUILD/generated-sources/app
rm -rf "$SRC"; mkdir -p "$SRC"
(cd "$BASEDIR/src/main/java" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort) |
  awk -v list="$BASEDIR/tools/not-compiled.txt" '
    BEGIN { while ((getline l < list) > 0) { sub(/[ \t]*#.*/, "", l); sub(/\/$/, "", l); if (l != "") out[++n] = l } }
    { for (i = 1; i <= n; i++) if ($0 == out[i] || index($0, out[i] "/") == 1) next; print }' |
  (cd "$BASEDIR/src/main/java" && xargs -d '\n' cp --parents -t "$SRC")

EXPLODED=$BUILD/aar-exploded
GEN=$BUILD/generated-sources/r
APK=$BUILD/app-resources.ap_
AARCLASSES=$BUILD/aar-classes
rm -rf "$EXPLODED" "$GEN" "$AARCLASSES"
mkdir -p "$EXPLODED" "$GEN" "$AARCLASSES" "$BUILD/classes" "$BUILD/test-classes"

res_args=(-S "$BASEDIR/src/main/res")   # the app's own res/ comes first: it wins over the libraries'
extra_pkgs=()
for scope in main test; do
  out=$BUILD/classes; [ "$scope" = test ] && out=$BUILD/test-classes
  for aar in "$BUILD/aar/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    d=$EXPLODED/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -d "$d/classes"
    done
    if [ -d "$d/classes" ]; then
      rm -f "$d/classes/META-INF/MANIFEST.MF"
      cp -R "$d/classes/." "$out/"
      if [ "$scope" = main ]; then cp -R "$d/classes/." "$AARCLASSES/"; fi
    fi
    if [ "$scope" = main ]; then
      if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
      if [ -s "$d/R.txt" ]; then
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
        case " ${extra_pkgs[*]} " in *" $p "*) ;; *) extra_pkgs+=("$p");; esac
      fi
    fi
  done
done

assets=(); [ -d "$BASEDIR/src/main/assets" ] && assets=(-A "$BASEDIR/src/main/assets")
extra=$(IFS=:; echo "${extra_pkgs[*]}"):$OWN_R_PKGS

[ -n "${ANDROID_RES_VERBOSE:-}" ] && set -x
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  "${res_args[@]}" "${assets[@]}" \
  -J "$GEN" --custom-package "$PKG" --extra-packages "$extra" \
  -F "$APK"
{ set +x; } 2>/dev/null

mkdir -p "$BUILD/test-classes/com/android/tools"
cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$PKG
EOT
echo "android-res.sh: $(find "$SRC" -type f | wc -l) source files, R for $PKG + ${#extra_pkgs[@]} library packages, $APK"
