#!/usr/bin/env bash
# Stand-in for the Modrinth and CurseForge sites: makes a throw-away certificate, a hosts file and a
# truststore in WORK_DIR, starts the stand-in server in the background and prints the game's JVM settings.
# Usage: start.sh WORK_DIR [DATA_FILE] [PORT]   (build first: mvn -pl stubs/web package; port 443 needs root)
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
work=$(mkdir -p "${1:?usage: start.sh WORK_DIR [DATA_FILE] [PORT]}" && cd "$1" && pwd)
data=$(realpath "${2:-$here/sites.json}")
port=${3:-443}
java_home=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)}
hosts="api.modrinth.com cdn.modrinth.com www.curseforge.com curseforge.com"
pw=$(head -c 18 /dev/urandom | base64 | tr -dc 'A-Za-z0-9')
gson="$here/../game/target/lib/*"

# A server this script started earlier for WORK_DIR is stopped by its recorded pid.
old=$(cat "$work/server.pid" 2>/dev/null || true)
[ -n "$old" ] && grep -qs SiteServer "/proc/$old/cmdline" && kill "$old" && sleep 1
rm -f "$work/server.p12" "$work/trust.p12" "$work/server.crt"
"$java_home/bin/keytool" -genkeypair -keystore "$work/server.p12" -storetype PKCS12 -storepass "$pw" -alias site \
    -keyalg RSA -keysize 2048 -validity 30 -dname "CN=api.modrinth.com" \
    -ext "SAN=$(printf 'dns:%s,' $hosts)ip:127.0.0.1" 2>/dev/null
"$java_home/bin/keytool" -exportcert -keystore "$work/server.p12" -storepass "$pw" -alias site -rfc -file "$work/server.crt" 2>/dev/null
"$java_home/bin/keytool" -importcert -noprompt -keystore "$work/trust.p12" -storetype PKCS12 -storepass "$pw" \
    -alias site -file "$work/server.crt" 2>/dev/null
echo "127.0.0.1 $hosts" > "$work/hosts"

nohup "$java_home/bin/java" -cp "$here/target/stub-web-1.0.0.jar:$gson" stub.web.SiteServer \
    "$data" "$work/server.p12" "$pw" "$port" > "$work/server.log" 2>&1 &
echo $! > "$work/server.pid"
for _ in $(seq 50); do grep -q Serving "$work/server.log" || ! kill -0 "$(cat "$work/server.pid")" 2>/dev/null && break; sleep 0.2; done
grep -q Serving "$work/server.log" || { cat "$work/server.log" >&2; exit 1; }
echo "Server pid $(cat "$work/server.pid"), log $work/server.log. JVM settings for the game:" >&2
echo "-Djdk.net.hosts.file=$work/hosts -Djavax.net.ssl.trustStore=$work/trust.p12 -Djavax.net.ssl.trustStorePassword=$pw"
