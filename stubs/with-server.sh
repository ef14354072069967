#!/usr/bin/env bash
# Runs a command with the stand-in server (stubs/server/server.py) up: makes its certificate and
# the JVM's trust store on first use, lays a fresh copy of the hosts file, starts the server,
# runs the command and stops the server. Exits with the command's status.
set -u
here=$(cd "$(dirname "$0")/server" && pwd)
run=$here/run
mkdir -p "$run"
if [ ! -f "$run/truststore.p12" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=tw.rter.info \
        -addext subjectAltName=DNS:tw.rter.info -keyout "$run/key.pem" -out "$run/cert.pem" 2>/dev/null
    keytool -importcert -noprompt -alias tw.rter.info -file "$run/cert.pem" -keystore "$run/truststore.p12" \
        -storetype PKCS12 -storepass changeit >/dev/null
fi
cp "$here/hosts" "$run/hosts"
: > "$run/requests.log"
python3 "$here/server.py" "$run" &
pid=$!
for _ in $(seq 100); do
    (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
    sleep 0.1
done
"$@"
rc=$?
kill "$pid"
exit $rc
