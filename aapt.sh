#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the support AARs that Maven copied to target/aars (their
# classes into target/classes, test-only ones into target/test-classes) and has Debian's aapt build
# R.java for this app and each AAR package, and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
out=target
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/generated-sources/r" "$out/classes" "$out/test-classes"

res_dirs=()
packages=()
for aar in "$out"/aars/main/*.aar; do
	dir="$out/aar/$(basename "$aar" .aar)"
	mkdir -p "$dir"
	(cd "$dir" && jar xf "$OLDPWD/$aar")
	for lib in "$dir"/classes.jar "$dir"/libs/*.jar; do
		[ -f "$lib" ] && (cd "$out/classes" && jar xf "$OLDPWD/$lib")
	done
	[ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
	if [ -s "$dir/R.txt" ]; then
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
	fi
done

for aar in "$out"/aars/test/*.aar; do
	[ -e "$out/aars/main/$(basename "$aar")" ] && continue
	dir="$out/aar/$(basename "$aar" .aar)"
	mkdir -p "$dir"
	(cd "$dir" && jar xf "$OLDPWD/$aar")
	[ -f "$dir/classes.jar" ] && (cd "$out/test-classes" && jar xf "$OLDPWD/$dir/classes.jar")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
	-M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J "$out/generated-sources/r" --extra-packages "$extra" \
	-F "$out/resources.ap_"
