CREATE TABLE IF NOT EXISTS tb_admin (id VARCHAR(32) NOT NULL PRIMARY KEY,
    username VARCHAR(32) NULL,
    password VARCHAR(255) NULL,
    tele VARCHAR(20) NULL,
    avatar VARCHAR(255) NULL);

CREATE TABLE IF NOT EXISTS tb_merchant (id VARCHAR(32) NOT NULL PRIMARY KEY,
    username VARCHAR(32) NULL,
    password VARCHAR(255) NULL,
    name VARCHAR(32) NULL,
    avatar VARCHAR(255) NULL,
    tele VARCHAR(20) NULL,
    place VARCHAR(255) NULL,
    jies VARCHAR(255) NULL,
    tese VARCHAR(255) NULL,
    jianjie VARCHAR(255) NULL);

CREATE TABLE IF NOT EXISTS tb_user (id VARCHAR(32) NOT NULL PRIMARY KEY,
    username VARCHAR(32) NULL,
    password VARCHAR(255) NULL,
    name VARCHAR(32) NULL,
    avatar VARCHAR(255) NULL,
    gender VARCHAR(10) NULL,
    tele VARCHAR(20) NULL,
    idnum VARCHAR(32) NULL,
    age INT NULL);

-- 默认管理员 admin / 123456，只插入一次；启动时 syncLegacyUsers 把它带 BCrypt 散列写入 sys_user
INSERT INTO tb_admin (id, username, password) SELECT 'admin001', 'admin', '123456'
    WHERE NOT EXISTS (SELECT 1 FROM tb_admin WHERE id = 'admin001');
