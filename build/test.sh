#!/bin/bash
# Installs what the build needs (Debian's aapt and android-framework-res) when missing, then runs
# Maven's test phase; extra arguments go to Maven.
set -e
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
    $SUDO apt-get update -qq && $SUDO apt-get install -y -qq aapt android-framework-res
fi
exec mvn -B test "$@"
