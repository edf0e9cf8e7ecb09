#!/usr/bin/env bash
# Run by Maven in generate-sources, in target/, after the AARs are copied to target/aars: unpacks
# each AAR, puts its classes into target/classes, and links the app's resources with every AAR's
# with Debian's aapt into target/app.ap_, writing R for the app, each library package and the two
# SDK stand-ins into target/generated-r.
set -e
framework_res=$1
rm -rf aar-res generated-r
mkdir -p aar-res classes generated-r
res=''
pkgs=com.garraro.identity:com.garraro.passportnfc
for aar in aars/*.aar; do
  dir=aar-res/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d classes -x 'META-INF/*'; fi
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 takes no <id name="…"/> in a values file.
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res="$res -S $dir/res"
    pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I "$framework_res" \
  -S ../src/main/res $res -J generated-r -F app.ap_ --extra-packages "$pkgs"
