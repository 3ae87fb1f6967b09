#!/usr/bin/env bash
# Installs (if missing) and starts MariaDB, then creates the database and user that
# src/main/resources/wsmg-queue.properties names (the outgoing queue's table is created by the queue itself).
set -euo pipefail
DB=${WSMG_DB:-wsmg}
DB_USER=${WSMG_DB_USER:-wsmg}
DB_PASSWORD=${WSMG_DB_PASSWORD:-wsmg}

if ! command -v mariadbd >/dev/null && ! command -v mysqld >/dev/null && [ ! -x /usr/sbin/mariadbd ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -q
  apt-get install -y -q mariadb-server
fi

ready() { mariadb-admin ping >/dev/null 2>&1 || mysqladmin ping >/dev/null 2>&1; }

if ! ready; then
  service mariadb start >/dev/null 2>&1 || true
  if ! ready; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
    (mysqld_safe >/tmp/mariadb.log 2>&1 &)
  fi
  for _ in $(seq 60); do ready && break; sleep 1; done
  ready || { echo "MariaDB did not start" >&2; exit 1; }
fi

mariadb -u root <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB\`;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL PRIVILEGES ON \`$DB\`.* TO '$DB_USER'@'localhost';
GRANT ALL PRIVILEGES ON \`$DB\`.* TO '$DB_USER'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
echo "MariaDB ready: database $DB, user $DB_USER"
