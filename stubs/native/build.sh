#!/bin/sh
# Builds the face-crop stand-in (zkcropface.c) into <classes>/dll/64/ under each library name ZKCropFace loads.
# Usage: build.sh <java.home> <classes dir>
set -e
out="$2/dll/64"
mkdir -p "$out"
gcc -shared -fPIC -O2 -I"$1/include" -I"$1/include/linux" "$(dirname "$0")/zkcropface.c" -o "$out/zkcropfacejni.dll"
for name in simage zkipbase libgcc_s_sjlj-1 libquadmath-0 libgfortran-3 libopenblas zkdnnapi zkcropface; do
	cp "$out/zkcropfacejni.dll" "$out/$name.dll"
done
