#!/bin/sh
# Sets up the PostgreSQL database that com.connection.GetConnection opens: starts the server
# (installing Debian's postgresql where it is missing), creates the role appuser and the
# database project when they are missing, and loads schema.sql when its tables are missing.
# Running it again keeps the data.
set -e
cd "$(dirname "$0")"
if ! command -v pg_ctlcluster >/dev/null; then
  apt-get update && apt-get install -y postgresql
fi
pg_ctlcluster --skip-systemctl-redirect 15 main status >/dev/null || pg_ctlcluster --skip-systemctl-redirect 15 main start
sql() { su - postgres -c "psql -qtA -c \"$1\""; }
[ "$(sql "select 1 from pg_roles where rolname = 'appuser'")" = 1 ] ||
  sql "create role appuser login password 'YOUR_DB_PASSWORD'"
[ "$(sql "select 1 from pg_database where datname = 'project'")" = 1 ] || sql "create database project owner appuser"
export PGPASSWORD=YOUR_DB_PASSWORD
if [ -z "$(psql -h localhost -U appuser -d project -qtA -c "select to_regclass('city')")" ]; then
  psql -h localhost -U appuser -d project -q -v ON_ERROR_STOP=1 -f schema.sql
fi
