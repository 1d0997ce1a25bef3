#!/bin/bash
# Builds <outdir>/RenvoliaStore.jet: a zip holding RenvoliaStore.sqlite (the file ADDStore copies on first run),
# made with the sqlite3 CLI from schema.sql, sync-objects.tsv (MCSyncObject/MCSyncObjectExt rows and the
# forward-sync update filters are generated from it) and seed.sql. Every stored statement is checked with EXPLAIN.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
out=${1:?usage: make-asset.sh <outdir>}
mkdir -p "$out"; out=$(cd "$out" && pwd)
tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT
db=$tmp/RenvoliaStore.sqlite

sqlite3 -bail "$db" <<EOF
.read '$here/schema.sql'
CREATE TABLE syncdef (ot INTEGER, tbl TEXT, keycol TEXT, cols TEXT, login INTEGER, ivl TEXT, fwd INTEGER);
.mode tabs
.import --skip 1 '$here/sync-objects.tsv' syncdef
INSERT INTO MCSyncObject (cObjectType, cClientDB, cTableName, cSchemaSQL, cExistenceSQL, cInsertSQL, cUpdateSQL,
    cDeleteSQL, cForwardSyncSQL, cForwardSyncUpdateFilter, cRunSchema, cNeedsLogin)
SELECT ot, 1, tbl, (SELECT sql FROM sqlite_master WHERE type = 'table' AND name = tbl),
    'SELECT COUNT(*) FROM ' || tbl || ' WHERE ' || keycol || ' = ?', ins, ins,
    'DELETE FROM ' || tbl || ' WHERE ' || keycol || ' = ?',
    CASE WHEN fwd > 0 THEN 'SELECT ' || cols || ' FROM ' || tbl || ' WHERE cDirty = 1' ELSE '' END, fwd, 0, login
FROM (SELECT *, 'INSERT OR REPLACE INTO ' || tbl || ' (' || cols || ') VALUES (' ||
    rtrim(replace(hex(zeroblob(length(cols) - length(replace(cols, ',', '')) + 1)), '00', '?,'), ',') || ')' AS ins
    FROM syncdef);
INSERT INTO MCSyncObjectExt SELECT ot, CAST(ivl AS INTEGER) FROM syncdef WHERE ivl <> '';
INSERT INTO MCOfflineFilter (cFilterId, cName, cObjectType, cLocalSQL)
SELECT fwd, 'forward sync reply ' || tbl, ot,
    'UPDATE OR REPLACE ' || tbl || ' SET ' || keycol || ' = @Pm2, cDirty = 0 WHERE ' || keycol || ' = @Pm1'
FROM syncdef WHERE fwd > 0;
DROP TABLE syncdef;
CREATE TABLE filterfield (fid INTEGER, ord INTEGER, id INTEGER, name TEXT, type INTEGER);
.read '$here/seed.sql'
UPDATE MCOfflineFilter SET cGroup = json_object('ObjectType', cObjectType,
    'Fields', json((SELECT json_group_array(json(f)) FROM (SELECT json_object('Id', id, 'Path', NULL, 'Name', name,
        'Type', type, 'Mandatory', json('false'), 'Editable', json('false'), 'Visible', json('true'), 'StringSize', 0,
        'ConstraintIds', json('[]'), 'DefaultValue', NULL, 'ObjectType', MCOfflineFilter.cObjectType) AS f
        FROM filterfield WHERE fid = MCOfflineFilter.cFilterId ORDER BY ord))),
    'Constraints', json('[]'), 'LoginSchemeMapping', json('[]'));
DROP TABLE filterfield;
PRAGMA user_version = 1;
VACUUM;
EOF

# every statement the app runs from the DB must compile against the schema
sqlite3 -bail "$db" "SELECT 'EXPLAIN ' || replace(s, '@#', '; EXPLAIN ') || ';' FROM (
    SELECT cExistenceSQL s FROM MCSyncObject UNION ALL SELECT cInsertSQL FROM MCSyncObject
    UNION ALL SELECT cDeleteSQL FROM MCSyncObject UNION ALL SELECT cForwardSyncSQL FROM MCSyncObject WHERE cForwardSyncSQL <> ''
    UNION ALL SELECT cLocalSQL FROM MCOfflineFilter UNION ALL SELECT cAttachSQL FROM MCOfflineFilter WHERE cAttachSQL IS NOT NULL)" \
    > "$tmp/check.sql"
sqlite3 -bail "$db" < "$tmp/check.sql" > /dev/null

TZ=UTC touch -t 198001010000 "$db"
rm -f "$out/RenvoliaStore.jet"
(cd "$tmp" && TZ=UTC zip -X -q -D "$out/RenvoliaStore.jet" RenvoliaStore.sqlite)
