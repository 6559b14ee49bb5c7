#!/bin/sh
# Backend stand-in (not the real service): makes the stand-in's TLS key store and the trust store
# the app's JVM is pointed at (see BackendStandIn). Nothing binary is kept in the project; the
# build runs this into a folder under target/.
#
#   stubs/server/make-keystore.sh OUTDIR
#
# Writes OUTDIR/backend-keystore.p12 (key pair), OUTDIR/backend-cert.pem (its certificate) and
# OUTDIR/backend-truststore.p12 (that certificate as trusted), all PKCS12 with the password
# $BACKEND_STOREPASS (default changeit, as BackendStandIn's backend.storepass). The certificate
# names every host the app's code names (collected with
#   grep -rhoE '"https?://[^"/:]+' src/main/java | sort -u
# plus the hosts the code builds otherwise), and localhost / 127.0.0.1 for direct checks.
# Does nothing when the stores are newer than this script.
set -eu

OUT=${1:?usage: make-keystore.sh OUTDIR}
PASS=${BACKEND_STOREPASS:-changeit}
KEYSTORE="$OUT/backend-keystore.p12"
TRUSTSTORE="$OUT/backend-truststore.p12"
CERT="$OUT/backend-cert.pem"

HOSTS="api.service.example m.service.example im.service.example
api.jobs.example api.jobsite.example m.jobsite.example
api.sample-jobs.example api.sample.example
app-config.example init-data.example download.example
img.app.example m.app.example www.app.example
img.share.example www.share.example m.lender.example
im.chat.example localhost"

if [ -f "$KEYSTORE" ] && [ -f "$TRUSTSTORE" ] && [ "$KEYSTORE" -nt "$0" ] && [ "$TRUSTSTORE" -nt "$0" ]; then
    exit 0
fi

SAN=""
for h in $HOSTS; do
    SAN="${SAN}dns:$h,"
done
SAN="${SAN}ip:127.0.0.1"

mkdir -p "$OUT"
rm -f "$KEYSTORE" "$TRUSTSTORE" "$CERT"
# keytool's chatter goes to a log that is shown only when a step fails
run() {
    "$@" >"$OUT/keytool.log" 2>&1 || { cat "$OUT/keytool.log" >&2; exit 1; }
}
run keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=backend stand-in, O=test" -ext "SAN=$SAN" \
    -storetype PKCS12 -keystore "$KEYSTORE" -storepass "$PASS" -keypass "$PASS"
run keytool -exportcert -rfc -alias backend -storetype PKCS12 -keystore "$KEYSTORE" -storepass "$PASS" \
    -file "$CERT"
run keytool -importcert -noprompt -alias backend -file "$CERT" \
    -storetype PKCS12 -keystore "$TRUSTSTORE" -storepass "$PASS"
rm -f "$OUT/keytool.log"
