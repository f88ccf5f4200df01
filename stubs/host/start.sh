#!/usr/bin/env bash
# The start command (host part, not app code): starts the stand-in server (stubs/server) in its own
# process, then runs the app under Robolectric as a device would (host/AppStart), tapping the view id
# names given as arguments in order, and prints the screen it ends on. The app's data stays in
# .appdata/ between runs; delete that folder for a first run.
# Usage: bash stubs/host/start.sh [viewIdName ...]
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt
mkdir -p .appdata/app
if (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then
  echo "[start] a stand-in server already listens on 127.0.0.1:443; using it"
else
  java stubs/server/StandInServer.java --keystore target/stand-in.p12 --data .appdata/server > target/server.out 2>&1 &
  server=$!
  trap 'kill $server 2>/dev/null' EXIT
  for _ in $(seq 100); do grep -q ready target/server.out && break; sleep 0.2; done
  grep -q ready target/server.out || { cat target/server.out; exit 1; }
fi
java -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
  -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/server/hosts \
  -Djavax.net.ssl.trustStore=target/stand-in-trust.p12 -Djavax.net.ssl.trustStorePassword=changeit \
  -Dstreamplayer.data=.appdata/app -Dstreamplayer.screenshot=target/screen.png \
  com.milelia.musicplayer.streamplayer.host.AppStart "$@"
