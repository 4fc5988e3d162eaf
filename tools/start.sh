#!/usr/bin/env bash
# Starts the app with Robolectric as its host, against the backend stand-in (stubs/backend/start-data.json):
# renders the launcher screen to target/start/1-launcher.png and prints its texts; given a user name and a
# password, types them in, taps log in and renders the screen that follows (target/start/2-after-login.png); a
# question asked there (keep the login for the fingerprint?) is answered no, and the next screen rendered
# (target/start/3-next.png).
# Usage: tools/start.sh [USER PASSWORD]
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.user="${1:-}" -Dstart.password="${2:-}"
