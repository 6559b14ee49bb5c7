#!/bin/bash
# Starts the program under Robolectric, its host here: the chat server, the backend stand-in and the
# launcher activity; prints what each screen shows (see README).
set -euo pipefail
cd "$(dirname "$0")"
stubs/prosody/run.sh start
trap 'stubs/prosody/run.sh stop' EXIT
mvn -B -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
