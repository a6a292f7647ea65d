-- 数据库 cc: 表结构与新安装时的数据 (mariadb -uroot < src/main/resources/cc.sql)
CREATE DATABASE IF NOT EXISTS cc DEFAULT CHARACTER SET utf8mb4;
USE cc;
DROP TABLE IF EXISTS sys_product, sys_system, sys_conf, employee;

CREATE TABLE sys_product (
	id INT PRIMARY KEY,
	setupTime DATETIME NULL,
	updateTime DATETIME NULL,
	curentVersion VARCHAR(50) NOT NULL,
	serialNo VARCHAR(50) NULL,
	updateStatus SMALLINT NOT NULL DEFAULT 0
);
CREATE TABLE sys_system (
	id INT PRIMARY KEY,
	systemUrl VARCHAR(255) NOT NULL,
	startDate DATETIME NULL,
	lockStatus SMALLINT NOT NULL DEFAULT 0
);
CREATE TABLE sys_conf (
	id INT PRIMARY KEY
);
CREATE TABLE employee (
	id INT PRIMARY KEY,
	password VARCHAR(100) NULL
);

INSERT INTO sys_product (id, curentVersion) VALUES (1, 'F11.2_sp0');
-- 1 办公(oa), 2 培训(tc), 3 项目(cpm), 4 人力(hr), 7 服务(help), 1000 客户(cc)
INSERT INTO sys_system (id, systemUrl) VALUES
	(1, 'http://127.0.0.1:8080/oa'),
	(2, 'http://127.0.0.1:8080/tc'),
	(3, 'http://127.0.0.1:8080/cpm'),
	(4, 'http://127.0.0.1:8080/hr'),
	(7, 'http://127.0.0.1:8080/help'),
	(1000, 'http://127.0.0.1:8080/cc');
