#!/usr/bin/env bash
# The start command: starts the backend's stand-in on this machine with a copy of the sample data,
# runs the app from activity_splash under Robolectric (stubs/launcher) and prints what the start
# screen shows, then stops the backend. Needs what the README's test command needs.
set -euo pipefail
cd "$(dirname "$0")/.."
data=$(mktemp -d)
cp -r stubs/backend/sample/. "$data"
java stubs/backend/Backend.java 18035 "$data" &
backend=$!
trap 'kill $backend 2>/dev/null' EXIT
for _ in $(seq 100); do (exec 3<>/dev/tcp/127.0.0.1/18035) 2>/dev/null && break; sleep 0.1; done
mvn -B -q test -Dtest=StartScreen -Dsurefire.failIfNoSpecifiedTests=false
echo "backend received: $(cat "$data/posts.log" 2>/dev/null || echo nothing)"
