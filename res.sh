#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied to target/dependency, puts their classes in
# target/classes and makes R (for the app, common, adresources and each AAR) and target/res.apk with aapt.
set -e
cd target
mkdir -p classes gen
pkgs=common:adresources
res=
for aar in dependency/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir "$dir" && unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d classes
  [ -d "$dir/res" ] || continue
  res="$res -S $dir/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done
sed -i -e 's/<id name=/<item type="id" name=/g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
  -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
  dependency/*/res/values*/*.xml 2>/dev/null || true
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F res.apk --extra-packages "$pkgs"
javac -nowarn -d classes $(find gen -name R.java)
