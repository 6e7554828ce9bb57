#!/usr/bin/env bash
# The app's start (README): builds, then launches the launcher activity under Robolectric with the
# stand-ins (start/Start.java); an argument is typed into the toolbar search. STUB_IP moves the web
# stand-in (default 127.0.0.1), as -Dstub.ip does for mvn.
set -euo pipefail
cd "$(dirname "$0")"
ip=${STUB_IP:-127.0.0.1}
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/start.cp -Dstub.ip="$ip"
mkdir -p target/start
cp="target/classes:target/test-classes:$(cat target/start.cp)"
javac -nowarn -d target/start -cp "$cp" start/Start.java
# the same settings as surefire's argLine in pom.xml
java -cp "target/start:$cp" -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=target/stub/hosts \
  -Djavax.net.ssl.trustStore=target/stub/stub.p12 -Djavax.net.ssl.trustStorePassword=standin \
  -Dstub.keystore=target/stub/stub.p12 -Dstub.ip="$ip" -Dstub.country=US -Dstart.query="${1:-}" \
  org.junit.runner.JUnitCore Start
