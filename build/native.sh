#!/bin/bash
# Builds the native stand-in of lgAVPlayer's libraries (stubs/native/) into target/native with gcc and the JNI
# headers of the JDK given as $1 (Maven's java.home); tests and the start find them through java.library.path.
set -e
cd "$(dirname "$0")/.."
O=target/native
INC=(-I "$1/include" -I "$1/include/linux")
mkdir -p $O
gcc -shared -fPIC -O2 "${INC[@]}" -o $O/liblgffmpeg.so stubs/native/lgffmpeg.c
gcc -shared -fPIC -O2 "${INC[@]}" -o $O/liblgAVPlayer.so stubs/native/lgAVPlayer.c -L$O -llgffmpeg -Wl,-rpath,'$ORIGIN'
