#!/bin/sh
# Makes the files the backend stand-in (BackendStandIn.java) and the app's JVM need to talk over
# HTTPS without changing the app: <out>/server.p12 (RSA key + self-signed certificate for <host>,
# the server's keystore), <out>/truststore.p12 (that certificate only, for
# -Djavax.net.ssl.trustStore) and <out>/hosts (<host> -> 127.0.0.1, for -Djdk.net.hosts.file).
# Usage: make-cert.sh [out=target/backend] [host=kt-debug.apps.example] [address=127.0.0.1];
# password "changeit".
set -e
OUT=${1:-target/backend}
HOST=${2:-kt-debug.apps.example}
ADDRESS=${3:-127.0.0.1}
PASS=changeit
mkdir -p "$OUT"
rm -f "$OUT/server.p12" "$OUT/truststore.p12" "$OUT/server.crt"
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=$HOST" \
    -ext "SAN=dns:$HOST,dns:localhost,ip:127.0.0.1" -keystore "$OUT/server.p12" -storetype PKCS12 \
    -storepass "$PASS" -keypass "$PASS"
keytool -exportcert -rfc -alias backend -keystore "$OUT/server.p12" -storepass "$PASS" -file "$OUT/server.crt"
keytool -importcert -noprompt -alias backend -file "$OUT/server.crt" -keystore "$OUT/truststore.p12" \
    -storetype PKCS12 -storepass "$PASS"
printf '127.0.0.1 localhost\n%s %s\n' "$ADDRESS" "$HOST" > "$OUT/hosts"
