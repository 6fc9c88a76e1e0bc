#!/bin/bash
# Starts the app: LoginActivity under Robolectric (its host), with the service stand-in in stubs/server.
# Saves target/screen-login.png and prints the texts the screen shows.
exec bash "$(dirname "$0")/test.sh" -q -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false "$@"
