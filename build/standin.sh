#!/usr/bin/env bash
# Makes what the stand-in web server (stubs/standin/StandInServer.java) needs, in TARGET/stub:
#   hosts     points every host name the app and the server use at ADDRESS (for -Djdk.net.hosts.file)
#   stub.p12  a certificate for all of those names, made by keytool (password "standin"); the server
#             serves https with it and the client JVM trusts it (-Djavax.net.ssl.trustStore)
# Usage: build/standin.sh TARGET ADDRESS
set -euo pipefail
out="$1/stub"
names="www.googleapis.com www.youtube.com youtube.com i3.ytimg.com r1---sn-stand.googlevideo.com
  r2---sn-stand.googlevideo.com api.dailymotion.com www.dailymotion.com s1.dmcdn.net
  api.vimeo.com player.vimeo.com i.vimeocdn.com vod-progressive.akamaized.net
  suggestqueries.google.com ip-api.com"
mkdir -p "$out"
{ echo "127.0.0.1 localhost"; for n in $names; do echo "$2 $n"; done; } > "$out/hosts"
san=$(printf 'dns:%s,' $names)
san=${san%,}
# A new certificate only when the names change
if [ ! -f "$out/stub.p12" ] || [ "$(cat "$out/san" 2>/dev/null)" != "$san" ]; then
  rm -f "$out/stub.p12"
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin -ext "SAN=$san" \
    -keystore "$out/stub.p12" -storetype PKCS12 -storepass standin -noprompt
  echo "$san" > "$out/san"
fi
