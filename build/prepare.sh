#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (superrecyclerview jetified first): their
# classes go to target/classes, and aapt makes R and target/app.ap_ from src/main/res, the AARs'
# res and src/main/assets. $1 is a class path that holds jetifier-processor.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
res=()
rm -rf $t/aar
mkdir -p $t/aar $t/classes $t/generated-sources/r
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  case $name in
    superrecyclerview-*) java -cp "$1" build/Jetify.java "$aar" $t/jetified.aar; aar=$t/jetified.aar ;;
  esac
  unzip -q -o "$aar" -d $t/aar/$name
  if [ -f $t/aar/$name/classes.jar ]; then unzip -q -o $t/aar/$name/classes.jar -d $t/classes -x 'META-INF/*'; fi
  if [ -d $t/aar/$name/res ]; then res+=(-S $t/aar/$name/res); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.recyclerview:com.malinskiy.superrecyclerview:androidx.swiperefreshlayout \
  -F $t/app.ap_
