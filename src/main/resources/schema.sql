-- Run on every start (spring.sql.init.mode=always): creates what is missing, keeps what is there.
CREATE TABLE IF NOT EXISTS users (
    id serial PRIMARY KEY,
    username varchar(255) NOT NULL,
    email varchar(255) NOT NULL,
    avatar varchar(255),
    isGuest boolean NOT NULL DEFAULT true,
    isAdmin boolean NOT NULL DEFAULT false,
    password varchar(255) NOT NULL,
    secret varchar(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS threads (
    id serial PRIMARY KEY,
    title varchar(255) NOT NULL,
    creator_id integer REFERENCES users(id)
);

CREATE TABLE IF NOT EXISTS posts (
    id serial PRIMARY KEY,
    thread_id integer REFERENCES threads(id),
    owner_id integer REFERENCES users(id),
    message text
);

CREATE TABLE IF NOT EXISTS config_kv (
    id serial PRIMARY KEY,
    key varchar(255) NOT NULL UNIQUE,
    value varchar(255)
);
