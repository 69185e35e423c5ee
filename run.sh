#!/usr/bin/env bash
# Start command: starts the stand-in backend and image server (stubs/server) on 127.0.0.1 as a process,
# then runs the app's start, com.example.crackdetection.MainActivity, under Robolectric as its host.
# It prints the texts the screen shows and saves target/start.png.
# ./run.sh            -> no saved user: the login screen with the first-open privacy dialog
# ./run.sh signed-in  -> a signed-in user saved in userInfo: the home screen with its two tabs
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B -ntp -DskipTests test-compile
mvn -q -B -ntp dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
java -cp "target/test-classes:$(cat target/cp.txt)" stubs.server.StubServer &
server=$!
trap 'kill $server 2>/dev/null' EXIT
sleep 2
mvn -q -B -ntp test -Dtest=StartTest#startShowsLoginOrHome -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstub.external=true -Dstart.mode="${1:-new}" -Dstart.png=target/start.png
echo "screen picture: target/start.png"
