#!/usr/bin/env bash
# Starts the app: the server stand-in on 127.0.0.1:8090, then the launcher activity in
# Robolectric, which prints the home screen's texts and writes target/home-screen.png.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/server
touch target/server/users.txt
java stubs/server/CrushFtpServer.java --port 8090 --root target/server/files --users target/server/users.txt &
trap 'kill $!' EXIT
mvn -B -q test -Dtest=AppLaunch -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -E '^(Home screen|Screenshot)'
