#!/bin/sh
# The start command (README): builds what it needs, then runs the start host beside the tests
# (com.dormera.scoringtool.start.StartKt) in its own JVM, so that it reads this shell's standard
# input: the stand-in server on loopback, then the app under Robolectric, the screen printed and
# typed commands until input ends. Maven builds with its input closed.
set -e
cd "$(dirname "$0")/.." && mkdir -p target
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test \
  -Dmdep.outputFile=target/start-classpath.txt </dev/null >target/start-build.log 2>&1 \
  || { cat target/start-build.log; exit 1; }
exec java -Xmx3g --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false \
  -Dscoringtool.server="${SCORINGTOOL_SERVER:-http://127.0.0.1:8091}" \
  -cp "target/test-classes:target/classes:$(cat target/start-classpath.txt)" com.dormera.scoringtool.start.StartKt
