#!/bin/bash
# Starts the chat server (prosody) on this machine with the accounts the tests and the console use:
# player1/secret1 and player2/secret2 on localhost. Its data lives in /tmp/battleofheroes-prosody.
set -e
cd "$(dirname "$0")"
config="$PWD/prosody.cfg.lua"
listening() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
mkdir -p /tmp/battleofheroes-prosody/data
for account in player1:secret1 player2:secret2; do
    prosodyctl --config "$config" register "${account%%:*}" localhost "${account#*:}"
done
if ! listening; then
    nohup prosody --config "$config" > /tmp/battleofheroes-prosody/stdout.log 2>&1 &
fi
for i in $(seq 1 50); do
    listening && exit 0
    sleep 0.2
done
echo "prosody did not start: see /tmp/battleofheroes-prosody" >&2
exit 1
