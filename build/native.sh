#!/usr/bin/env bash
# Builds libgarronex (src/main/jni), the native part of com.garronex.core.Protocol, for this machine.
set -euo pipefail
base="$1"; jdk="$2"
mkdir -p "$base/target/native"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$base/target/native/libgarronex.so" "$base/src/main/jni/garronex.c"
