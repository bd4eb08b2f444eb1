#!/usr/bin/env bash
# Starts the program with the stand-ins: the web service's (ServiceStub.java) and S3's (S3Proxy)
set -euo pipefail
cd "$(dirname "$0")/.."
SERVICE_PORT=18080
# Build the runnable jar and fetch S3Proxy
[ -f target/creator.jar ] && [ -f target/s3proxy.jar ] || mvn -B -q package -DskipTests
# The stand-ins, ended with the program
java stubs/ServiceStub.java "$SERVICE_PORT" &
SERVICE_PID=$!
mkdir -p target/s3data
java --add-opens java.base/java.lang=ALL-UNNAMED -jar target/s3proxy.jar --properties stubs/s3proxy.conf &
S3_PID=$!
trap 'kill $SERVICE_PID $S3_PID 2>/dev/null' EXIT
sleep 3
# The program: jets3t.properties from stubs/ points jets3t at S3Proxy, and the proxy settings
# take the currency service's calls to the web service's stand-in
java -Dhttp.proxyHost=localhost -Dhttp.proxyPort="$SERVICE_PORT" -Dhttp.nonProxyHosts='localhost|127.*' \
	-cp stubs:target/creator.jar creator.MainForm
