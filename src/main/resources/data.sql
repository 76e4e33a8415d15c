-- Seed, run on every start: rows that exist already are left alone.
-- `secret` is the reset-token key; ConfigService.init replaces it on each start.
INSERT INTO config_kv(key, value) VALUES ('secret', 'regenerated-on-start') ON CONFLICT (key) DO NOTHING;
INSERT INTO config_kv(key, value) VALUES ('registration', 'true') ON CONFLICT (key) DO NOTHING;
INSERT INTO config_kv(key, value) VALUES ('advanced_auth', 'false') ON CONFLICT (key) DO NOTHING;
INSERT INTO config_kv(key, value) VALUES ('password_min_length', '8') ON CONFLICT (key) DO NOTHING;

-- admin / l0gicb0mb-admin, hash printed by com.norlavan.awae.util.PasswordHash
INSERT INTO users(username, email, avatar, isGuest, isAdmin, password, secret)
SELECT 'admin', 'admin@localhost', 'blank', false, true,
       '$2a$14$0E7reyfRB.7QiqUogtW9y.no9oTW4S0nX4FA1LvUP/udhnN/nJ/By', 'adminSecret00000'
WHERE NOT EXISTS (SELECT 1 FROM users WHERE username = 'admin');
