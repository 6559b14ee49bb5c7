#!/bin/bash
# Starts or stops the chat server for the tests and the start: Debian's prosody run from
# stubs/prosody/prosody.cfg.lua with a fresh work folder target/prosody (data/, certs/, log, pid).
# Its TLS key and certificate are the backend stand-in's (stubs/server/make-keystore.sh), which
# names im.chat.example and is the one the app's JVM trusts.
#   stubs/prosody/run.sh start   refuses when 127.0.0.1:5678 is taken; waits until it answers
#   stubs/prosody/run.sh stop    kill -TERM of the pid it started, then waits for it to end
set -euo pipefail
cd "$(dirname "$0")/../.."
CONFIG="$PWD/stubs/prosody/prosody.cfg.lua"
WORK="$PWD/target/prosody"
PIDFILE="$PWD/target/prosody.run.pid"
HEADER="<?xml version='1.0'?><stream:stream to='im.chat.example' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>"

# True when a stream header sent to the port gets <stream:features> back (bash's /dev/tcp).
answers() {
    timeout 3 bash -c '
        exec 3<>/dev/tcp/127.0.0.1/5678 || exit 1
        printf "%s" "$1" >&3
        got=""
        while IFS= read -r -t 2 -d ">" part <&3; do
            got="$got$part>"
            case "$got" in *"<stream:features"*) exit 0 ;; esac
        done
        exit 1' _ "$HEADER" 2>/dev/null
}

port_taken() {
    timeout 2 bash -c 'exec 3<>/dev/tcp/127.0.0.1/5678' 2>/dev/null
}

case "${1:-}" in
start)
    if port_taken; then
        echo "run.sh: 127.0.0.1:5678 is taken; not starting a second chat server" >&2
        exit 1
    fi
    rm -rf "$WORK"
    mkdir -p "$WORK/data" "$WORK/certs"
    stubs/server/make-keystore.sh target/backend
    openssl pkcs12 -in target/backend/backend-keystore.p12 -passin "pass:${BACKEND_STOREPASS:-changeit}" \
        -nodes -nocerts -out "$WORK/certs/im.chat.example.key"
    cp target/backend/backend-cert.pem "$WORK/certs/im.chat.example.crt"
    ENV_PROSODY_WORK="$WORK" PROSODY_WORK="$WORK" prosody -F --config "$CONFIG" >"$WORK/prosody.log" 2>&1 &
    pid=$!
    echo "$pid" >"$PIDFILE"
    for _ in $(seq 1 100); do
        if answers; then
            echo "run.sh: prosody $pid answers on 127.0.0.1:5678 (work folder $WORK)"
            exit 0
        fi
        if ! kill -0 "$pid" 2>/dev/null; then
            break
        fi
        sleep 0.2
    done
    echo "run.sh: prosody did not start; see $WORK/prosody.log" >&2
    kill -TERM "$pid" 2>/dev/null || true
    rm -f "$PIDFILE"
    exit 1
    ;;
stop)
    if [ -f "$PIDFILE" ]; then
        pid=$(cat "$PIDFILE")
        kill -TERM "$pid" 2>/dev/null || true
        # not a child of this shell: wait by polling its pid
        while kill -0 "$pid" 2>/dev/null; do sleep 0.1; done
        rm -f "$PIDFILE"
        echo "run.sh: prosody $pid stopped"
    fi
    ;;
*)
    echo "usage: $0 {start|stop}" >&2
    exit 2
    ;;
esac
