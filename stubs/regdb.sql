-- Stand-in for the registration database's schema.
CREATE TABLE IF NOT EXISTS study (uid VARCHAR PRIMARY KEY, ps INT);
CREATE TABLE IF NOT EXISTS object (study VARCHAR, filename VARCHAR, cache_access TIMESTAMP);
CREATE TABLE IF NOT EXISTS lock (id VARCHAR PRIMARY KEY, owner VARCHAR, type VARCHAR, timeout INT);
