CREATE TABLE IF NOT EXISTS server_domain (
	name VARCHAR(255) NOT NULL,
	ip VARCHAR(255),
	port INT,
	username VARCHAR(255),
	password VARCHAR(255),
	domain_type VARCHAR(50),
	TRUST_STORE VARCHAR(500),
	KEY_STORE VARCHAR(500),
	TRUST_STORE_PASSWORD VARCHAR(255),
	KEY_STORE_PASSWORD VARCHAR(255),
	PRIMARY KEY (name)
);
CREATE TABLE IF NOT EXISTS generic_settings (
	id VARCHAR(255) NOT NULL,
	s_type VARCHAR(100) NOT NULL,
	definition LONGBLOB,
	KEY generic_settings_type (s_type)
);
CREATE TABLE IF NOT EXISTS dashboard_jmx_charts (
	rl INT NOT NULL AUTO_INCREMENT,
	server VARCHAR(255),
	type VARCHAR(255),
	name VARCHAR(500),
	property VARCHAR(255),
	val_condition VARCHAR(255),
	dashboard VARCHAR(255),
	PRIMARY KEY (rl)
);
CREATE TABLE IF NOT EXISTS dashboard_snmp_devices (
	rl INT NOT NULL AUTO_INCREMENT,
	device_rl INT,
	object_name VARCHAR(255),
	oid VARCHAR(255),
	dashboard VARCHAR(255),
	PRIMARY KEY (rl),
	KEY dashboard_snmp_devices_dashboard (dashboard)
);
CREATE TABLE IF NOT EXISTS thread_dump (
	rl BIGINT NOT NULL,
	server VARCHAR(255),
	dump_xml LONGBLOB,
	dump_time TIMESTAMP NULL,
	PRIMARY KEY (rl),
	KEY thread_dump_server (server, dump_time)
);
CREATE TABLE IF NOT EXISTS thread_details_temp (
	data_id VARCHAR(64) NOT NULL,
	server VARCHAR(255),
	thread_id BIGINT,
	thread_name VARCHAR(500),
	state VARCHAR(50),
	lock_name VARCHAR(500),
	lock_owner_name VARCHAR(500),
	stuck_desc TEXT,
	stack_trace MEDIUMTEXT,
	KEY thread_details_temp_data (data_id)
);
CREATE TABLE IF NOT EXISTS network_monitor (
	id INT NOT NULL,
	started TIMESTAMP NULL,
	ended TIMESTAMP NULL,
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS network_monitor_stats (
	id INT NOT NULL,
	ptime TIMESTAMP NULL,
	stat_id INT,
	stats TEXT,
	KEY network_monitor_stats_id (id)
);
CREATE TABLE IF NOT EXISTS network_monitor_host (
	id INT NOT NULL,
	ip VARCHAR(100),
	in_b BIGINT,
	out_b BIGINT,
	KEY network_monitor_host_id (id)
);
CREATE TABLE IF NOT EXISTS network_monitor_host_port (
	id INT NOT NULL,
	ip VARCHAR(100),
	port INT,
	in_b BIGINT,
	out_b BIGINT,
	KEY network_monitor_host_port_id (id, ip)
);
CREATE TABLE IF NOT EXISTS events_cal (
	dt DATE NOT NULL,
	ts TIMESTAMP NULL,
	slow_trans BIGINT DEFAULT 0,
	failed_trans BIGINT DEFAULT 0,
	alerts BIGINT DEFAULT 0,
	notes VARCHAR(2000) DEFAULT '',
	PRIMARY KEY (dt)
);
