#!/usr/bin/env bash
# Android build steps Maven cannot do by itself; run by exec-maven-plugin in generate-sources.
#  1. unpack each AAR that maven-dependency-plugin copied to AAR_FILES/*.aar into AAR_DIR/<name>/
#  2. put the classes of each AAR (classes.jar, libs/*.jar) into LIB_CLASSES and CLASSES_DIR
#     (the compile and test class paths), those of test-only AARs into TEST_CLASSES_DIR
#  3. relocate Retrofit 1.9 (TOOLS_DIR/retrofit.jar, when copied there) from package retrofit
#     to support_retrofit, as Retrofit 2.0.0-beta1 holds package retrofit too
#  4. aapt: compile APP_RES plus every AAR's res/ into the resource APK RES_APK and write
#     R.java for the app and for every library package
#  5. for each build flavour named as an argument (README: build flavours): the same with
#     FLAVOURS_SRC/<flavour>/res over APP_RES and FLAVOURS_OUT/<flavour>/assets as its assets,
#     into FLAVOURS_OUT/<flavour>/app-res.apk, its resource ids checked to be those of R_OUT, and
#     the flavour's Robolectric test_config.properties beside it
# Steps 1-3 are skipped for what is already done, steps 4 and 5 when no input changed.
set -euo pipefail
: "${AAPT:?}" "${FRAMEWORK_RES:?}" "${MANIFEST:?}" "${APP_RES:?}" "${AAR_FILES:?}" "${AAR_DIR:?}"
: "${LIB_CLASSES:?}" "${CLASSES_DIR:?}" "${TEST_CLASSES_DIR:?}" "${R_OUT:?}" "${RES_APK:?}"
[ $# -eq 0 ] || : "${FLAVOURS_SRC:?}" "${FLAVOURS_OUT:?}"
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
stale() { # APK INPUT...: the APK is missing or older than an input
  [ ! -f "$1" ] || [ -n "$(find "${@:2}" -newer "$1" -print -quit 2>/dev/null)" ]
}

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

package() { # APK R_DIR [AAPT_ARG...]: the args (a flavour's) come before, so win over, APP_RES
  rm -rf "$2" "$1"; mkdir -p "$2" "$(dirname "$1")"
  "$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
    -M "$MANIFEST" -I "$FRAMEWORK_RES" \
    "${@:3}" "${res_args[@]}" \
    --extra-packages "$extra" \
    -J "$2" -F "$1"
}
if stale "$RES_APK" "${inputs[@]}" || [ ! -d "$R_OUT" ]; then
  package "$RES_APK" "$R_OUT"
else
  echo "android-prep: resources up to date ($RES_APK)"
fi

# -- 5: flavours -----------------------------------------------------------------
for f in "$@"; do
  out=$FLAVOURS_OUT/$f
  flavour_args=(-S "$FLAVOURS_SRC/$f/res")
  [ -d "$out/assets" ] && flavour_args+=(-A "$out/assets")
  stale "$out/app-res.apk" "${inputs[@]}" "$RES_APK" "$FLAVOURS_SRC/$f" "$out/assets" || continue
  package "$out/app-res.apk" "$out/r" "${flavour_args[@]}"
  # the code is compiled with R_OUT's ids: the flavour may change values only
  diff -r -q "$R_OUT" "$out/r" || { echo "android-prep: flavour $f changes resource ids" >&2; exit 1; }
  mkdir -p "$out/com/android/tools"
  printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
    "$MANIFEST" "$out/app-res.apk" "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)" \
    > "$out/com/android/tools/test_config.properties"
done
