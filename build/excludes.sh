#!/usr/bin/env bash
# Developer tool: prints the app's source files that do not compile yet against the built
# libraries and R (run `mvn -q generate-sources` first), for the pom's exclude list.
set -u
cd "$(dirname "$0")/.."
cp="target/classes:$(cat target/classpath.txt)"
out=$(mktemp -d)
find src/main/java -name '*.java' | sort > "$out/files"
extra=$(find stubs target/generated-sources/r -name '*.java' 2>/dev/null)
: > "$out/bad"
while true; do
  errs=$(javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -proc:none -d "$out/classes" -cp "$cp" $(cat "$out/files") $extra 2>&1 | grep -oE '^[^ ]+\.java:[0-9]+: error' | cut -d: -f1 | sort -u)
  [ -z "$errs" ] && break
  other=$(echo "$errs" | grep -v '^src/main/java/')
  [ -n "$other" ] && { echo "errors outside src/main/java:" >&2; echo "$other" >&2; }
  mine=$(echo "$errs" | grep '^src/main/java/')
  [ -z "$mine" ] && break
  echo "$mine" >> "$out/bad"
  grep -vxF -f <(echo "$mine") "$out/files" > "$out/f2"; mv "$out/f2" "$out/files"
done
sort "$out/bad" | sed 's|^src/main/java/||'
rm -rf "$out"
