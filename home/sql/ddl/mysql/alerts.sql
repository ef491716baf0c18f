CREATE TABLE IF NOT EXISTS alert_definitions (
	id VARCHAR(32) NOT NULL,
	user_id VARCHAR(100),
	notification_group VARCHAR(100),
	name VARCHAR(500),
	server_name VARCHAR(255),
	sub_system VARCHAR(100),
	priority VARCHAR(20),
	definition MEDIUMBLOB,
	disable_fixed CHAR(1),
	disable_ack CHAR(1),
	auto_clear CHAR(1),
	description VARCHAR(2000),
	created_time TIMESTAMP NULL DEFAULT NULL,
	status VARCHAR(20),
	successful_checks INT DEFAULT 0,
	auto_clear_count INT DEFAULT 0,
	cmd_id VARCHAR(100),
	cmd_name VARCHAR(255),
	digest BOOLEAN DEFAULT FALSE,
	send_email_ids MEDIUMBLOB,
	last_check TIMESTAMP NULL DEFAULT NULL,
	alert_action INT DEFAULT 0,
	PRIMARY KEY (id),
	INDEX alert_definitions_server (server_name),
	INDEX alert_definitions_sub_system (sub_system)
);
CREATE TABLE IF NOT EXISTS alert_queue (
	id VARCHAR(32) NOT NULL,
	definition_id VARCHAR(32),
	user_id VARCHAR(100),
	server_name VARCHAR(255),
	sub_system VARCHAR(100),
	created_time TIMESTAMP NULL DEFAULT NULL,
	priority VARCHAR(20),
	acknowledged CHAR(1) DEFAULT '-',
	fixed CHAR(1) DEFAULT '-',
	cleared CHAR(1) DEFAULT '-',
	processed_time TIMESTAMP NULL DEFAULT NULL,
	message MEDIUMBLOB,
	cmd_id VARCHAR(100),
	generated_time TIMESTAMP NULL DEFAULT NULL,
	PRIMARY KEY (id),
	INDEX alert_queue_definition (definition_id),
	INDEX alert_queue_created (created_time),
	INDEX alert_queue_server (server_name)
);
CREATE TABLE IF NOT EXISTS alert_default_definitions (
	id INT NOT NULL AUTO_INCREMENT,
	user_id VARCHAR(100),
	definition TEXT,
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS blackout_definitions (
	id INT NOT NULL AUTO_INCREMENT,
	description VARCHAR(1000),
	frequency VARCHAR(20),
	start_date TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
	end_date TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
	apps VARCHAR(2000),
	server_name VARCHAR(2000),
	name VARCHAR(2000),
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS jmx_alert_config (
	server_name VARCHAR(255),
	mbean_name VARCHAR(500),
	mbean_type VARCHAR(255),
	mbean_attribute VARCHAR(255),
	prop_value_lower VARCHAR(100),
	prop_value_upper VARCHAR(100),
	action_flag VARCHAR(20)
);
CREATE TABLE IF NOT EXISTS recent_alert (
	rl INT NOT NULL AUTO_INCREMENT,
	mbeantype VARCHAR(255),
	mbeanname VARCHAR(500),
	obserattri VARCHAR(255),
	location VARCHAR(255),
	trival VARCHAR(255),
	curtime BIGINT,
	sent_alert CHAR(1),
	PRIMARY KEY (rl),
	INDEX recent_alert_curtime (curtime)
);
CREATE TABLE IF NOT EXISTS snmp_device (
	rl INT NOT NULL AUTO_INCREMENT,
	category VARCHAR(100) NOT NULL DEFAULT '',
	name VARCHAR(255) NOT NULL,
	ip VARCHAR(255) NOT NULL DEFAULT '',
	port INT,
	get_community VARCHAR(255),
	mib_organization VARCHAR(255) NOT NULL DEFAULT '',
	mib_name VARCHAR(255) NOT NULL DEFAULT '',
	snmp_version VARCHAR(10),
	auth_username VARCHAR(255),
	auth_password VARCHAR(500),
	auth_protocol VARCHAR(20),
	priv_protocol VARCHAR(20),
	priv_password VARCHAR(500),
	PRIMARY KEY (rl),
	UNIQUE INDEX snmp_device_name (name)
);
CREATE TABLE IF NOT EXISTS snmp_alert_config (
	rl INT NOT NULL AUTO_INCREMENT,
	device_rl INT,
	type VARCHAR(20),
	oid VARCHAR(255),
	object_name VARCHAR(255),
	lower_value VARCHAR(100),
	upper_value VARCHAR(100),
	active INT DEFAULT 1,
	PRIMARY KEY (rl),
	INDEX snmp_alert_config_device (device_rl)
);
CREATE TABLE IF NOT EXISTS snmp_alert (
	category VARCHAR(100),
	name VARCHAR(255),
	oid VARCHAR(255),
	object_name VARCHAR(255),
	trigger_type VARCHAR(10),
	trigger_value VARCHAR(255),
	trigger_time BIGINT,
	INDEX snmp_alert_time (trigger_time)
);
CREATE TABLE IF NOT EXISTS snmp_oid_desc (
	oid VARCHAR(255) NOT NULL,
	description VARCHAR(500),
	PRIMARY KEY (oid)
);
CREATE TABLE IF NOT EXISTS ch_cluster_config (
	id INT NOT NULL AUTO_INCREMENT,
	url VARCHAR(500),
	name VARCHAR(255),
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS ch_cluster_di (
	id INT NOT NULL AUTO_INCREMENT,
	name VARCHAR(255),
	cid INT,
	url VARCHAR(500),
	clustername VARCHAR(255),
	clustersize INT,
	version VARCHAR(100),
	running VARCHAR(10),
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS ch_cluster_ft (
	cid INT,
	refreshed TIMESTAMP NULL DEFAULT NULL,
	clustersize INT,
	storagenodes INT,
	storagememory BIGINT,
	storagememoryavail BIGINT,
	INDEX ch_cluster_ft_cid (cid, refreshed)
);
CREATE TABLE IF NOT EXISTS ch_node_di (
	id INT NOT NULL AUTO_INCREMENT,
	name VARCHAR(255),
	cid INT,
	nodeid VARCHAR(20),
	membername VARCHAR(255),
	machinename VARCHAR(255),
	unicastaddress VARCHAR(255),
	memorymaxmb INT,
	storageenabled VARCHAR(10),
	joinedtimestamp VARCHAR(100),
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS ch_node_ft (
	cid INT,
	nid INT,
	refreshed TIMESTAMP NULL DEFAULT NULL,
	memoryavailablemb INT,
	memorymaxmb INT,
	packetssent BIGINT,
	packetsreceived BIGINT,
	INDEX ch_node_ft_cid (cid, nid, refreshed)
);
CREATE TABLE IF NOT EXISTS ch_service_di (
	id INT NOT NULL AUTO_INCREMENT,
	name VARCHAR(255),
	cid INT,
	servicename VARCHAR(255),
	type VARCHAR(100),
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS ch_service_ft (
	cid INT,
	nid INT,
	sid INT,
	refreshed TIMESTAMP NULL DEFAULT NULL,
	requesttotalcount BIGINT,
	taskcount BIGINT,
	threadcount INT,
	INDEX ch_service_ft_cid (cid, sid, refreshed)
);
CREATE TABLE IF NOT EXISTS ch_cache_di (
	id INT NOT NULL AUTO_INCREMENT,
	name VARCHAR(255),
	cid INT,
	servicename VARCHAR(255),
	cachename VARCHAR(255),
	tier VARCHAR(20),
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS ch_cache_ft (
	cid INT,
	nid INT,
	sid INT,
	chid INT,
	refreshed TIMESTAMP NULL DEFAULT NULL,
	size_ INT,
	units BIGINT,
	highunits BIGINT,
	totalgets BIGINT,
	totalputs BIGINT,
	cachehits BIGINT,
	cachemisses BIGINT,
	INDEX ch_cache_ft_cid (cid, chid, refreshed)
);
