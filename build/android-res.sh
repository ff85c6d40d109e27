#!/usr/bin/env bash
# Android resource step of the Maven build (run by maven-antrun-plugin in generate-sources).
#  1. unzip each target/aar-files/*.aar (copied there by maven-dependency-plugin) to target/aars/<name>/
#  2. put each AAR's classes.jar into target/classes (androidx.test.* AARs: target/test-classes)
#  3. aapt (v1, Debian) compiles src/main/res + every AAR's res/ against Android 10's framework-res.apk:
#     target/generated-sources/r/**/R.java (app package + one R per library package) and target/app.ap_
# Usage: android-res.sh <project basedir> <project build dir>
set -euo pipefail
BASE=$1; OUT=$2
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for t in aapt unzip; do command -v $t >/dev/null || { echo "android-res.sh: '$t' missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }; done
[ -f "$FW" ] || { echo "android-res.sh: $FW missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$OUT/aars"; mkdir -p "$OUT/aars" "$OUT/classes" "$OUT/test-classes"
shopt -s nullglob
for aar in "$OUT"/aar-files/*.aar; do
  d="$OUT/aars/$(basename "$aar" .aar)"
  mkdir -p "$d"
  unzip -qq -o "$aar" -d "$d"
  case $(basename "$d") in androidx.test*) dest="$OUT/test-classes";; *) dest="$OUT/classes";; esac
  [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -d "$dest"
done

MANIFEST="$BASE/src/main/AndroidManifest.xml"
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
APP_PKG=$(pkg_of "$MANIFEST")
RES=(-S "$BASE/src/main/res")       # first -S wins on conflicts: app before libraries
PKGS=()
for d in "$OUT"/aars/*/; do
  [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ] && RES+=(-S "${d}res")
  p=$(pkg_of "${d}AndroidManifest.xml")
  [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS+=("$p")
done
PKGS+=(com.seldara.android)   # the bundled seldara SDK reads its own R
GEN="$OUT/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN"
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FW" \
  -J "$GEN" \
  -F "$OUT/app.ap_"

# One R per library package. Instead of aapt --extra-packages (a full copy of the app's R for each of ~30
# packages, ~8 s of javac), each library R$<type> just extends the app's R$<type>: library bytecode reads
# e.g. androidx.appcompat.R$styleable.ActionBar with getstatic, which the JVM resolves through superclasses.
APP_R="$GEN/${APP_PKG//.//}/R.java"
sed -i 's/public static final class \([A-Za-z_]*\) {/public static class \1 {/' "$APP_R"
TYPES=$(sed -n 's/^ *public static class \([A-Za-z_]*\) {.*/\1/p' "$APP_R")
for p in $(printf '%s\n' "${PKGS[@]}" | sort -u); do
  mkdir -p "$GEN/${p//.//}"
  { echo "package $p;"
    echo "public final class R {"
    for t in $TYPES; do echo "  public static final class $t extends $APP_PKG.R.$t {}"; done
    echo "}"; } > "$GEN/${p//.//}/R.java"
done
echo "android-res.sh: R for $APP_PKG + ${#PKGS[@]} library packages; $(( ${#RES[@]} / 2 )) res dirs -> $OUT/app.ap_"
