#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs (classes into target/classes,
# resources for aapt), makes R and the resource apk with Debian's aapt1 for Robolectric, and the
# TLS key and hosts file that point the code's https hosts at the server stand-in (stubs/server).
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aars $T/classes $T/gen $T/aarids/values $T/stub $T/test-classes/com/android/tools

res=() pkgs=(com.lorritra.library)
for aar in $(tr ':' ' ' < $T/aars.txt); do
  d=$T/aars/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d $T/classes; fi
    done
    # aapt1 fixes on the unpacked copy: <id> tags, formats on android: attrs in declare-styleable,
    # and drawables written with aapt:attr become plain shapes
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i \
        -e 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g' \
        -e 's|<attr name="android:\([^"]*\)" format="[^"]*"|<attr name="android:\1"|g' \
        -e 's|<attr format="[^"]*" name="android:\([^"]*\)"|<attr name="android:\1"|g' {} +
      for f in $(grep -rl 'aapt:attr' "$d/res" || true); do
        echo '<shape xmlns:android="http://schemas.android.com/apk/res/android"/>' > "$f"
      done
    fi
  fi
  if [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

# every id the libraries name, declared once before any @id/ use
{ echo '<resources>'
  cat $T/aars/*/R.txt 2>/dev/null | awk '$2=="id"{print $3}' | sort -u | sed 's|.*|<item type="id" name="&"/>|'
  echo '</resources>'; } > $T/aarids/values/ids.xml

# the app's assets (html texts) go into the resource apk, where Robolectric reads them
assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -S $T/aarids "${assets[@]}" -I $FW -J $T/gen --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
EOF

# the https hosts the code names, all on this machine
hosts=$(grep -rhoE 'https://[a-z0-9.-]+\.example' src | sed 's|https://||' | sort -u)
echo "${STUB_IP:-127.0.0.1} localhost $(echo $hosts)" > $T/stub/hosts
if [ ! -f $T/stub/stub.p12 ]; then
  san=$(printf 'dns:%s,' localhost $hosts)ip:127.0.0.1
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
    -keystore $T/stub/stub.p12 -storepass changeit -dname CN=localhost -ext "SAN=$san" 2>/dev/null
fi
