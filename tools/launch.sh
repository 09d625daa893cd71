#!/usr/bin/env bash
# The program's start: starts an Activity of the app (default: the launcher, com.talnovik.SplashActivity) under
# Robolectric as the Android host (NATIVE graphics), follows the Activities it starts, prints which one is showing
# and saves a PNG of its window.
#   tools/launch.sh [Activity class] [out.png] [key=value;key2=value2]
# One Maven command: builds what changed, then runs only LaunchActivityTest.
set -euo pipefail
cd "$(dirname "$0")/.."
activity=${1:-com.talnovik.SplashActivity}
out=${2:-target/screenshots/${activity##*.}.png}
extras=${3:-}
exec mvn -q test -Dtest=LaunchActivityTest -Dsurefire.failIfNoSpecifiedTests=false \
  -Dlaunch.activity="$activity" -Dlaunch.out="$out" -Dlaunch.extras="$extras"
