#!/usr/bin/env bash
# Starts (or stops) a real MQTT broker for the app's MQTT path: Debian's mosquitto on 127.0.0.1:1883.
# MQTTService is pointed at it by the system property mqtt.url (see README).
set -eu
case "${1:-start}" in
start)
    if ! (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null; then
        mosquitto -d -c "$(dirname "$0")/mosquitto.conf"
        for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null && break; sleep 0.1; done
    fi
    ;;
stop)
    pkill -x mosquitto || true
    ;;
esac
