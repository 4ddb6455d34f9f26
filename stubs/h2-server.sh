#!/usr/bin/env bash
# Stand-in for SQL Server (stubs/): starts H2's TCP server on the host and port that
# mkdic.properties names, with a fresh database of its databaseName and the schema
# src/main/sql/schema.sql loaded. Runs in the foreground until stopped. Needs `mvn -B package`.
#   bash stubs/h2-server.sh [mkdic.properties]
set -euo pipefail
props=$(realpath "${1:-$(dirname "$0")/../src/main/resources/mkdic.properties}")
cd "$(dirname "$0")/.."
prop() { sed -n "s/^$1=//p" "$props" | tr -d '\r'; }
host=$(prop databaseIp); port=$(prop databasePort); name=$(prop databaseName)
jar=target/mkdic-1.0.jar
base=$PWD/target/h2db
rm -rf "$base"
java -cp "$jar" org.h2.tools.Server -tcp -tcpPort "$port" -ifNotExists -baseDir "$base" &
server=$!
trap 'kill $server' EXIT INT TERM
sleep 2
java -cp "$jar" org.h2.tools.RunScript -url "jdbc:h2:tcp://$host:$port/$name;MODE=MSSQLServer" \
  -user "$(prop databaseId)" -password "$(prop databasePassword)" -script src/main/sql/schema.sql
echo "schema loaded: jdbc:h2:tcp://$host:$port/$name;MODE=MSSQLServer"
wait $server
