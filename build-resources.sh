#!/usr/bin/env bash
# Resource step of the Maven build (run by exec-maven-plugin in generate-sources): unpacks the AARs
# that copy-dependencies put in target/aar, puts their classes into target/classes (test ones into
# target/test-classes) and runs aapt over the app's and the AARs' res/, giving R.java and
# target/app.ap_ for Robolectric.
set -euo pipefail
t=target
gen=$t/generated-sources/r
rm -rf $t/aar/unpacked "$gen"
mkdir -p $t/aar/unpacked $t/classes $t/test-classes "$gen"
res=()
pkgs=()
for scope in main test; do
  out=$t/classes
  [ $scope = test ] && out=$t/test-classes
  for aar in $t/aar/$scope/*.aar; do
    name=$(basename "$aar" .aar)
    [ $scope = test ] && [ -e $t/aar/main/$name.aar ] && continue
    dir=$t/aar/unpacked/$name
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $out
    done
    if [ -d "$dir/res" ]; then
      # Debian's aapt v1 reads neither <id name="x"/> nor the SDK 31 attribute android:lStar.
      find "$dir/res" -name '*.xml' -exec sed -i \
        -e 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' \
        -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g' {} +
      res+=(-S "$dir/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$gen" -F $t/app.ap_
