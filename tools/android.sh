#!/bin/bash
# Run by Maven in generate-sources. Unpacks the AAR dependencies (their classes into target/classes,
# or target/test-classes for test-scoped ones, their res/ into the aapt run), makes R and the
# resource apk that Robolectric loads with Debian's aapt, and makes the TLS certificate and hosts
# file that point the download API's names at this machine (see README).
set -e
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar/x
mkdir -p $t/aar/x $t/classes $t/test-classes $t/generated-sources/r
res=()
pkgs=()
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
    d=$t/aar/x/$(basename "$aar" .aar)
    [ -d "$d" ] && continue
    python3 -m zipfile -e "$aar" "$d"
    out=$t/test-classes
    if [[ $aar == */main/* ]]; then
        out=$t/classes
        [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
        [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    fi
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && python3 -m zipfile -e "$jar" $out
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

names="videoapi.example downloader-api.example www.facebook.com www.instagram.com localhost"
if [ ! -f $t/tls/trust.p12 ]; then
    mkdir -p $t/tls
    echo "127.0.0.1 $names" > $t/tls/hosts
    keytool -genkeypair -keystore $t/tls/server.p12 -storepass changeit -alias api -keyalg RSA \
        -validity 3650 -dname CN=videoapi.example -ext "SAN=$(printf 'dns:%s,' $names)ip:127.0.0.1" 2>/dev/null
    keytool -exportcert -keystore $t/tls/server.p12 -storepass changeit -alias api -file $t/tls/api.cer
    keytool -importcert -noprompt -keystore $t/tls/trust.p12 -storepass changeit -alias api -file $t/tls/api.cer
fi
