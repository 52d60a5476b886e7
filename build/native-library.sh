#!/usr/bin/env bash
# Builds the stand-in of the game's native library, stubs/libgame.c, into <out>/libgame.so.
set -euo pipefail
out=$1
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/libgame.so" stubs/libgame.c
