#!/usr/bin/env bash
# Starts the game in MicroEmulator (the phone) with the stand-ins of this folder: the score
# server (started first, unless one already answers on the port), ALSA's null device so Java
# Sound can open its MIDI synthesizer on a machine without a sound card, the HTTP proxy setting
# that sends the game's score requests to the score server, the SMS outbox file, and the media
# Manager stand-in before the emulator on the class path. Build first (see README).
# Settings: SCORE_PORT (8099), LATEST_VERSION (- : never ask for an update), SMS_OUTBOX,
# SCORES_FILE. Start it twice for two players.
set -e
here=$(cd "$(dirname "$0")" && pwd)
top=$(dirname "$here")
port=${SCORE_PORT:-8099}
outbox=${SMS_OUTBOX:-$top/target/sms-outbox.txt}
scores=${SCORES_FILE:-$top/target/scores.txt}

if [ ! -f "$HOME/.asoundrc" ]; then
    echo 'pcm.!default { type null }' > "$HOME/.asoundrc"
fi

if ! (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; then
    java -cp "$here/target/stubs.jar" ScoreServer "$port" "${LATEST_VERSION:--}" "$scores" \
        > "$top/target/score-server.log" 2>&1 &
    sleep 1
fi

exec java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -Dsms.outbox="$outbox" \
    -cp "$here/target/stubs.jar:$(cat "$here/target/emulator.classpath"):$top/target/Stalingrad.jar" \
    org.microemu.app.Main --resizableDevice 240 320 --appclassloader system \
    --propertiesjad "$top/target/Stalingrad.jad" Stalingrad
