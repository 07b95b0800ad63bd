#!/usr/bin/env bash
# Compiles the whole tree (src/main/java, stubs/java and the generated R classes, with every
# library of the pom's whole-tree profile) and prints what still fails, counted by package and
# by file; never fails itself. Its work goes to WT_DIR (default target/whole-tree), so that
# several reports can run side by side: WT_DIR=target/wt-mine bash src/build/whole-tree.sh
#   -v          also prints every error (the full list is always in $WT_DIR/errors.txt)
#   PATTERN...  prints only the errors of files whose path matches one of the grep patterns
set -uo pipefail
cd "$(dirname "$0")/../.."
WT_DIR=${WT_DIR:-target/whole-tree}
verbose=0; [ "${1:-}" = "-v" ] && { verbose=1; shift; }
mkdir -p "$WT_DIR"
wt=$(cd "$WT_DIR" && pwd)
if ! mvn -B -q -Pwhole-tree -Dwt.dir="$wt" -Dmdep.outputFile="$wt/classpath.txt" \
     generate-sources dependency:build-classpath > "$wt/mvn.log" 2>&1; then
  echo "whole-tree: the Maven steps failed, see $wt/mvn.log"; tail -20 "$wt/mvn.log"; exit 0
fi
# left out of the build (see README): a copy of ZXing's own QR Detector
find src/main/java stubs/java "$wt/r" -name '*.java' 2>/dev/null \
  | grep -v '^src/main/java/com/google/zxing/g/b/c\.java$' > "$wt/sources.txt"
rm -rf "$wt/out"; mkdir -p "$wt/out"
javac -d "$wt/out" -cp "$(cat "$wt/classpath.txt"):$wt/lib-classes" -encoding UTF-8 \
  -proc:none -nowarn -Xlint:none -Xmaxerrs 1000000 -J-Xmx3g @"$wt/sources.txt" > "$wt/errors.txt" 2>&1
grep -E '^[^ ].*\.java:[0-9]+: error:' "$wt/errors.txt" | sed "s|^$PWD/||" > "$wt/error-lines.txt"
total=$(wc -l < "$wt/error-lines.txt")
files=$(cut -d: -f1 "$wt/error-lines.txt" | sort -u | wc -l)
echo "== errors: $total in $files files ($(wc -l < "$wt/sources.txt") sources; full list: $wt/errors.txt)"
echo "== by package"
cut -d: -f1 "$wt/error-lines.txt" | sed -E 's|^(src/main/java/\|stubs/java/)||; s|/[^/]*$||; s|/|.|g' \
  | sort | uniq -c | sort -rn
echo "== by file"
cut -d: -f1 "$wt/error-lines.txt" | sort | uniq -c | sort -rn
if [ $# -gt 0 ]; then
  echo "== errors in files matching: $*"
  pat=$(printf '%s\n' "$@" | paste -sd'|' -)
  grep -E -A2 "^($PWD/)?[^ ]*($pat)[^ ]*\.java:[0-9]+: error:" "$wt/errors.txt" | sed "s|^$PWD/||"
elif [ $verbose = 1 ]; then
  sed "s|^$PWD/||" "$wt/errors.txt"
fi
exit 0
