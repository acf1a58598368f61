#!/bin/sh
# Makes R with Debian's aapt and puts the support library AARs on the class path.
# $1 = build directory, $2 = framework-res.apk. Run from the project root.
set -e
B=$(mkdir -p "$1" && cd "$1" && pwd); FW="$2"
mkdir -p "$B/aar" "$B/gen" "$B/classes" "$B/test-classes"
RES="-S src/main/res"; PKGS=""
for a in "$B"/aarfiles/*.aar; do
  n=$(basename "$a" .aar)
  if [ ! -d "$B/aar/$n" ] || [ "$a" -nt "$B/aar/$n" ]; then
    rm -rf "$B/aar/$n"; mkdir -p "$B/aar/$n"; (cd "$B/aar/$n" && unzip -qo "$a")
  fi
  case "$n" in
    androidx.*) dest="$B/test-classes" ;;
    *) dest="$B/classes" ;;
  esac
  [ -f "$B/aar/$n/classes.jar" ] && unzip -qo "$B/aar/$n/classes.jar" -d "$dest"
  if [ -d "$B/aar/$n/res" ] && [ -n "$(ls -A "$B/aar/$n/res")" ] && [ -f "$B/aar/$n/R.txt" ] && [ -s "$B/aar/$n/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$B/aar/$n/AndroidManifest.xml" | head -1)
    RES="$RES -S $B/aar/$n/res"; PKGS="$PKGS:$p"
  elif [ -f "$B/aar/$n/R.txt" ] && [ -s "$B/aar/$n/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$B/aar/$n/AndroidManifest.xml" | head -1)
    PKGS="$PKGS:$p"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -I "$FW" \
  -J "$B/gen" -F "$B/resources.ap_" --extra-packages "${PKGS#:}"
# aapt writes Manifest.java for declared permissions; the app keeps its own.
rm -f "$B/gen/com/zallatia/chuangforagent/Manifest.java"
# TLS for the stand-in server: a key pair for the vendor's https host names, and a trust store.
if [ ! -f "$B/truststore.p12" ] || [ stubs/server/tls-hosts.txt -nt "$B/truststore.p12" ]; then
  SAN=$(grep -v '^#' stubs/server/tls-hosts.txt 2>/dev/null | sed '/^$/d; s/^/dns:/' | paste -sd, -)
  [ -n "$SAN" ] || SAN="dns:localhost"
  rm -f "$B/keystore.p12" "$B/server.cer" "$B/truststore.p12"
  keytool -genkeypair -alias vendorstub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=vendorstub" \
    -ext "SAN=$SAN" -keystore "$B/keystore.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias vendorstub -keystore "$B/keystore.p12" -storepass changeit -file "$B/server.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -alias vendorstub -file "$B/server.cer" -keystore "$B/truststore.p12" \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
