#!/usr/bin/env bash
# Starts the app in Robolectric (see src/test/java/com/jalretix/bestwidgets/StartApp.java): the launcher activity,
# or the activity named by the first argument (e.g. ActivityLocations); prints the screen's texts and writes its
# picture to target/screens/.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/install-android-tools.sh > /dev/null
mvn -q -B test-compile exec:exec@start -Dstart.activity="${1:-}"
