#!/bin/bash
# Android build steps Maven has no plugin for: puts the classes of the AARs in target/aar on the
# class path (target/classes), builds the read-only subway database asset from src/main/db, and runs
# aapt for R.java and the resource package that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/assets $T/generated-sources/r $T/aar-res
RES_ARGS=(-S src/main/res)
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-res/$name
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "../../../$aar" classes.jar res)
  (cd $T/classes && jar xf "../aar-res/$name/classes.jar" && rm -rf META-INF)
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then RES_ARGS+=(-S "$dir/res"); fi
done
rm -f $T/assets/NYC_*.sqlite
sqlite3 $T/assets/NYC_160502_00_release.sqlite ".read src/main/db/subway.sql"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" -A $T/assets \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.mediacompat:com.ogaclejapan.smarttablayout
