#!/usr/bin/env bash
# The start: builds the app, then runs it with Robolectric as its host (AppHost); type commands.
set -e
cd "$(dirname "$0")"
mvn -B -q -ntp -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
exec java -Djava.library.path=target/native -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" ru.mitario.cr3d_ru.AppHost
