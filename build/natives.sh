#!/usr/bin/env bash
# Builds the JNI stand-ins of stubs/native (for the program's Windows DLLs) as
# <classes folder>/native/lib<name>.so, which bundles.tsv packs into the bundles that load them.
# Usage: build/natives.sh <classes folder> <java home>
set -euo pipefail
out="$1/native"
mkdir -p "$out"
for c in stubs/native/*.c; do
    [ -e "$c" ] || continue
    gcc -shared -fPIC -O2 -I"$2/include" -I"$2/include/linux" -o "$out/lib$(basename "$c" .c).so" "$c"
done
