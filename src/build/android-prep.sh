#!/usr/bin/env bash
# Android build steps Maven cannot do by itself; run by exec-maven-plugin in generate-sources.
#  1. unpack each AAR that maven-dependency-plugin copied to AAR_FILES/*.aar into AAR_DIR/<name>/
#  2. put the classes of each AAR (classes.jar, libs/*.jar) into LIB_CLASSES and CLASSES_DIR
#     (the compile and test class paths), those of test-only AARs into TEST_CLASSES_DIR
#  3. relocate Retrofit 1.9 (TOOLS_DIR/retrofit.jar, when copied there) from package retrofit
#     to support_retrofit, as Retrofit 2.0.0-beta1 holds package retrofit too
#  4. aapt: compile APP_RES plus every AAR's res/ into the resource APK RES_APK and write
#     R.java for the app and for every library package
# Steps 1-3 are skipped for what is already done, step 4 when no input changed.
set -euo pipefail
: "${AAPT:?}" "${FRAMEWORK_RES:?}" "${MANIFEST:?}" "${APP_RES:?}" "${AAR_FILES:?}" "${AAR_DIR:?}"
: "${LIB_CLASSES:?}" "${CLASSES_DIR:?}" "${TEST_CLASSES_DIR:?}" "${R_OUT:?}" "${RES_APK:?}"
AAR_TEST_FILES=${AAR_TEST_FILES:-}
TOOLS_DIR=${TOOLS_DIR:-}

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install unzip" >&2; exit 1; }
shopt -s nullglob

# -- 1 + 2: unpack -------------------------------------------------------------
copy_jar() { # JAR DEST...
  local j=$1 entries d; shift
  # skip META-INF/; some jars hold nothing else (support-v4's is empty)
  entries=$(unzip -Z1 "$j")
  grep -qv '^META-INF/' <<<"$entries" || return 0
  for d in "$@"; do
    mkdir -p "$d"
    if grep -q '^META-INF/' <<<"$entries"; then unzip -qo "$j" -x 'META-INF/*' -d "$d"
    else unzip -qo "$j" -d "$d"; fi
  done
}
unpack() { # AAR_FILE NAME CLASSES_DEST...
  local f=$1 d=$AAR_DIR/$2 j; shift 2
  if [ ! -f "$d/.unpacked" ] || [ "$f" -nt "$d/.unpacked" ] || [ ! -d "$1" ]; then
    rm -rf "$d"
    unzip -qo "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && copy_jar "$j" "$@"; done
    touch "$d/.unpacked"
  fi
}
mkdir -p "$AAR_DIR" "$LIB_CLASSES"
for f in "$AAR_FILES"/*.aar; do
  unpack "$f" "$(basename "$f" .aar)" "$LIB_CLASSES" "$CLASSES_DIR"
done
if [ -n "$AAR_TEST_FILES" ]; then
  for f in "$AAR_TEST_FILES"/*.aar; do
    unpack "$f" "test-$(basename "$f" .aar)" "$TEST_CLASSES_DIR"
  done
fi

# -- 3: Retrofit 1.9 as support_retrofit -----------------------------------------
if [ -n "$TOOLS_DIR" ] && [ -f "$TOOLS_DIR/retrofit.jar" ]; then
  out=$TOOLS_DIR/support-retrofit.jar
  if [ ! -f "$out" ] || [ "$TOOLS_DIR/retrofit.jar" -nt "$out" ] || [ ! -d "$CLASSES_DIR/support_retrofit" ]; then
    echo 'rule retrofit.** support_retrofit.@1' > "$TOOLS_DIR/relocate.rules"
    java -cp "$TOOLS_DIR/jarjar/*" org.pantsbuild.jarjar.Main process \
      "$TOOLS_DIR/relocate.rules" "$TOOLS_DIR/retrofit.jar" "$out"
    copy_jar "$out" "$LIB_CLASSES" "$CLASSES_DIR"
  fi
fi

# -- 4: aapt -------------------------------------------------------------------
inputs=("$MANIFEST" "$APP_RES" "$AAR_FILES")
if [ -f "$RES_APK" ] && [ -d "$R_OUT" ] && [ -z "$(find "${inputs[@]}" -newer "$RES_APK" -print -quit)" ]; then
  echo "android-prep: resources up to date ($RES_APK)"
  exit 0
fi

# Library res dirs, highest priority first: a library before the libraries it depends on.
# (aapt: with several -S the first match wins; --auto-add-overlay adds what only later ones have.)
PRIORITY="com.android.support.design com.android.support.appcompat-v7 com.android.support.recyclerview-v7 com.android.support.cardview-v7"
res_args=(-S "$APP_RES")
pkgs=()
ordered=()
for p in $PRIORITY; do [ -d "$AAR_DIR/$p" ] && ordered+=("$AAR_DIR/$p"); done
for d in "$AAR_DIR"/*/; do
  d=${d%/}; n=$(basename "$d")
  case "$n" in test-*) continue;; esac
  case " $PRIORITY " in *" $n "*) continue;; esac
  ordered+=("$d")
done
for d in "${ordered[@]}"; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

rm -rf "$R_OUT" "$RES_APK"; mkdir -p "$R_OUT" "$(dirname "$RES_APK")"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  --extra-packages "$extra" \
  -J "$R_OUT" -F "$RES_APK"
