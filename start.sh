#!/usr/bin/env bash
# Starts the program in Equinox under Xvfb, with the OSGi console on this terminal (`ss` lists the
# bundles). Builds it first where the build has not run; installs Xvfb and GTK 3 where they are missing.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v xvfb-run >/dev/null || ! ldconfig -p | grep -q libgtk-3.so.0; then
    apt-get update && apt-get install -y xvfb libgtk-3-0
fi
if [ ! -f target/equinox/configuration/config.ini ]; then
    mvn -B -q package -DskipTests
fi
exec xvfb-run -a java -jar target/equinox/plugins/org.eclipse.osgi-*.jar \
    -configuration target/equinox/configuration -console -consoleLog "$@"
