#!/usr/bin/env bash
# Starts the client (com.velnenor.cs.ma3.client.emma.application) in Equinox under Xvfb, with the OSGi
# console on this terminal (`ss` lists the bundles). Builds it first where the build has not run;
# installs Xvfb, unzip, GTK 3 and WebKitGTK (SWT's browser, which the product information shows its
# instructions in) where they are missing. The client's configuration starts the platform and
# com.velnenor.cs.osgi; the client's Activator starts the other bundles (EmmaBundleStarter). os.name is
# what the Windows host gives (EmmaApplication accepts only Windows). The client's servers are the
# stand-ins on this machine (stubs/ess/plugin_customization.ini); start the ESS stand-in first.
# Arguments go to the launcher; a -pluginCustomization file given here adds its preferences to those
# of the stand-ins (where both set one, its value wins), since Equinox reads only one such file.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v xvfb-run >/dev/null || ! command -v unzip >/dev/null || ! ldconfig -p | grep -q libgtk-3.so.0 \
    || ! ldconfig -p | grep -q libwebkit2gtk-4.1.so.0; then
    apt-get update && apt-get install -y xvfb unzip libgtk-3-0 libwebkit2gtk-4.1-0
fi
if [ ! -f target/equinox/configuration-client/config.ini ]; then
    mvn -B -q package -DskipTests
fi
# The launcher needs absolute paths.
vEquinox="$PWD/target/equinox"
vCustomizations=("$PWD/stubs/ess/plugin_customization.ini")
vArgs=()
while [ $# -gt 0 ]; do
    if [ "$1" = -pluginCustomization ] && [ $# -gt 1 ]; then
        vCustomizations+=("$2")
        shift 2
    else
        vArgs+=("$1")
        shift
    fi
done
vCustomization="$vEquinox/plugin_customization.ini"
cat "${vCustomizations[@]}" > "$vCustomization"
# The client runs in this folder, which holds what the installer puts beside it: install.properties
# (without it the client counts as an installation of the legacy installer), the licences folder and
# the launcher's options file Emma.ini, whose lines (the language page writes -nl there) the launcher
# passes before its other arguments, as the native launcher does.
mkdir -p licenses
# The installer puts the licence texts of the libraries that the client ships there, which the About
# dialog shows: here, the licence file that each library jar carries.
if [ -z "$(ls -A licenses)" ]; then
    for vJar in "$vEquinox"/plugins/*.jar; do
        vLicense=$(unzip -Z1 "$vJar" 2>/dev/null | grep -m1 -E '^(META-INF/)?LICENSE[^/]*$') || continue
        unzip -p "$vJar" "$vLicense" > "licenses/$(basename "$vJar" .jar).txt"
    done
fi
[ -f Emma.ini ] || : > Emma.ini
# The client's settings folder in its application data folder, which its installer makes: the
# application update keeps the manifest of the client's release there, from the first start on.
mkdir -p "$vEquinox/settings"
# As the native launcher does, the client's configuration area and workspace are in its
# application data folder (beside its log folder): the configuration area emma.product-configuration
# keeps what the client writes there (its configuration preferences, e.g. the System Log level) over
# the configuration that the build writes (configuration-client), which it cascades to.
# The client accepts only a Windows os.name: the Windows host's stand-in (stubs/winhost) gives it,
# once the JDK has settled on this machine's sockets, processes, preferences store and font libraries. As the
# native launcher does, the client is started again when it exits asking for a restart (exit code
# 23, as a log-out does).
while true; do
    vExitCode=0
    mapfile -t vLauncherOptions < Emma.ini
    xvfb-run -a -s "-screen 0 1280x1024x24" java -Dwinhost.os.name="Windows 10" \
        -Dosgi.framework="file:$vEquinox/plugins/org.eclipse.osgi-3.23.200.jar" \
        -Dosgi.sharedConfiguration.area="$vEquinox/configuration-client" \
        -cp "$vEquinox/plugins/emma.winhost.jar:$vEquinox/plugins/org.eclipse.equinox.launcher-1.7.0.jar" \
        winhost.WindowsHostLauncher ${vLauncherOptions[@]+"${vLauncherOptions[@]}"} -install "$vEquinox" \
        -configuration "$vEquinox/emma.product-configuration" -data "$vEquinox/workspace" -console -consoleLog \
        -pluginCustomization "$vCustomization" ${vArgs[@]+"${vArgs[@]}"} || vExitCode=$?
    if [ "$vExitCode" -ne 23 ]; then
        exit "$vExitCode"
    fi
done
