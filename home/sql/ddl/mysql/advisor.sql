CREATE TABLE IF NOT EXISTS knom (
	rl INT NOT NULL AUTO_INCREMENT,
	title VARCHAR(255),
	definition LONGBLOB,
	advisor CHAR(1) NOT NULL DEFAULT '0',
	detector CHAR(1) NOT NULL DEFAULT '0',
	deployed CHAR(1) NOT NULL DEFAULT '0',
	agent_type VARCHAR(50),
	knom_rl INT,
	vendor VARCHAR(255),
	emailid VARCHAR(255),
	PRIMARY KEY (rl)
);
CREATE TABLE IF NOT EXISTS autoclean_recomm (
	rl INT NOT NULL AUTO_INCREMENT,
	topic VARCHAR(255),
	btype VARCHAR(255),
	bname VARCHAR(512),
	session_id_num BIGINT,
	session_id DATETIME,
	dt DATETIME,
	recommendation TEXT,
	server_name_id VARCHAR(255),
	PRIMARY KEY (rl),
	KEY autoclean_recomm_dt (dt)
);
CREATE TABLE IF NOT EXISTS checks (
	rl INT NOT NULL AUTO_INCREMENT,
	topic VARCHAR(255),
	btype VARCHAR(255),
	bname VARCHAR(512),
	session_id DATETIME,
	dt DATETIME,
	recommendation TEXT,
	server_name_id VARCHAR(255),
	checkflag CHAR(1),
	PRIMARY KEY (rl),
	KEY checks_dt (dt)
);
CREATE TABLE IF NOT EXISTS generalchecks (
	rl INT NOT NULL AUTO_INCREMENT,
	topic VARCHAR(255),
	session_id DATETIME,
	dt DATETIME,
	recommendation TEXT,
	server_name_id VARCHAR(255),
	checkflag CHAR(1),
	PRIMARY KEY (rl),
	KEY generalchecks_dt (dt)
);
CREATE TABLE IF NOT EXISTS domain_info (
	rl INT NOT NULL AUTO_INCREMENT,
	ipaddress VARCHAR(100),
	domain_name VARCHAR(255),
	session_id DATETIME,
	dt DATETIME,
	flag CHAR(1),
	check_points INT,
	problem_count INT,
	PRIMARY KEY (rl),
	KEY domain_info_dt (dt)
);
CREATE TABLE IF NOT EXISTS runtime_mbean_types (
	rl INT NOT NULL AUTO_INCREMENT,
	mbean_type VARCHAR(255) NOT NULL,
	existed INT DEFAULT 1,
	persisted INT DEFAULT 0,
	PRIMARY KEY (rl),
	KEY runtime_mbean_types_type (mbean_type)
);
CREATE TABLE IF NOT EXISTS runtime_mbean_properties (
	rl INT NOT NULL AUTO_INCREMENT,
	mbean_type_rl INT,
	property VARCHAR(255),
	numeric_val INT DEFAULT 0,
	PRIMARY KEY (rl),
	KEY runtime_mbean_properties_type (mbean_type_rl, property)
);
CREATE TABLE IF NOT EXISTS detector (
	rl INT NOT NULL AUTO_INCREMENT,
	session_id_num BIGINT,
	session_id DATETIME,
	dt DATETIME,
	mbean_prop_rl INT,
	mbean_name VARCHAR(512),
	property_value VARCHAR(1024),
	server_name_id VARCHAR(255),
	trigger_type VARCHAR(100),
	PRIMARY KEY (rl),
	KEY detector_dt (dt)
);
CREATE TABLE IF NOT EXISTS intelli_check (
	rl INT NOT NULL AUTO_INCREMENT,
	session_id_num BIGINT,
	session_id DATETIME,
	dt DATETIME,
	mbean_prop_rl INT,
	mbean_name VARCHAR(512),
	property_value VARCHAR(1024),
	server_name_id VARCHAR(255),
	trigger_type VARCHAR(100),
	PRIMARY KEY (rl),
	KEY intelli_check_dt (dt)
);
CREATE TABLE IF NOT EXISTS intellicheck_schedule (
	rl INT NOT NULL AUTO_INCREMENT,
	mbean_type VARCHAR(255),
	mbean_name VARCHAR(512),
	mbean_prop VARCHAR(255),
	ignore_for VARCHAR(20),
	status_flage VARCHAR(20),
	activation_date BIGINT,
	PRIMARY KEY (rl)
);
CREATE TABLE IF NOT EXISTS intelli_check_message (
	rl INT NOT NULL AUTO_INCREMENT,
	type VARCHAR(100),
	attributes VARCHAR(2048),
	created DATETIME(3),
	PRIMARY KEY (rl),
	KEY intelli_check_message_created (created)
);
CREATE TABLE IF NOT EXISTS mbean_prop_identifier (
	rl INT NOT NULL AUTO_INCREMENT,
	mbean_prop_rl INT,
	mbean_name VARCHAR(512),
	server_name_id VARCHAR(255),
	dashboard_name VARCHAR(255),
	sensor_name VARCHAR(255),
	load_interval VARCHAR(20),
	paused CHAR(1) DEFAULT 'N',
	last_check DATETIME,
	PRIMARY KEY (rl)
);
CREATE TABLE IF NOT EXISTS mbean_prop_persisted (
	rl INT NOT NULL AUTO_INCREMENT,
	mbean_prop_rl INT,
	mbean_name VARCHAR(512),
	server_name_id VARCHAR(255),
	dashboard_name VARCHAR(255),
	load_interval VARCHAR(20),
	paused CHAR(1) DEFAULT 'N',
	last_check DATETIME,
	PRIMARY KEY (rl)
);
CREATE TABLE IF NOT EXISTS mbean_property_values (
	rl INT NOT NULL AUTO_INCREMENT,
	session_id DATETIME,
	dt DATETIME,
	mpi_rl INT,
	prop_value VARCHAR(1024),
	PRIMARY KEY (rl),
	KEY mbean_property_values_mpi (mpi_rl, dt)
);
CREATE TABLE IF NOT EXISTS mbean_multi_sensor_name (
	id VARCHAR(64) NOT NULL,
	name VARCHAR(255),
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS mbean_multi_sensor_prop (
	multi_sensor_id VARCHAR(64),
	mpi_rl INT
);
CREATE TABLE IF NOT EXISTS mbean_multi_sensor_value_temp (
	sessions VARCHAR(64),
	sensorId VARCHAR(64),
	dt DATETIME,
	server1 VARCHAR(255),
	mbean_type1 VARCHAR(255),
	mbean_name1 VARCHAR(512),
	mbean_prop1 VARCHAR(255),
	mbean_value1 VARCHAR(255),
	server2 VARCHAR(255),
	mbean_type2 VARCHAR(255),
	mbean_name2 VARCHAR(512),
	mbean_prop2 VARCHAR(255),
	mbean_value2 VARCHAR(255),
	server3 VARCHAR(255),
	mbean_type3 VARCHAR(255),
	mbean_name3 VARCHAR(512),
	mbean_prop3 VARCHAR(255),
	mbean_value3 VARCHAR(255),
	server4 VARCHAR(255),
	mbean_type4 VARCHAR(255),
	mbean_name4 VARCHAR(512),
	mbean_prop4 VARCHAR(255),
	mbean_value4 VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS blackbox (
	rl INT NOT NULL AUTO_INCREMENT,
	session_id DATETIME,
	dt DATETIME,
	server_name_id VARCHAR(255),
	info LONGTEXT,
	PRIMARY KEY (rl),
	KEY blackbox_dt (dt)
);
CREATE TABLE IF NOT EXISTS blackbox_detail (
	rl INT NOT NULL AUTO_INCREMENT,
	bb_id INT,
	bean_type VARCHAR(255),
	info LONGTEXT,
	PRIMARY KEY (rl),
	KEY blackbox_detail_bb (bb_id, bean_type)
);
CREATE TABLE IF NOT EXISTS blackbox_scheduler (
	rl INT NOT NULL AUTO_INCREMENT,
	server VARCHAR(255),
	frequency VARCHAR(20),
	cronexpression VARCHAR(100),
	PRIMARY KEY (rl)
);
CREATE TABLE IF NOT EXISTS knom_download (
	emailid VARCHAR(255),
	knom_current VARCHAR(2048),
	xml_knom TEXT
);
CREATE TABLE IF NOT EXISTS knom_type (
	knom_type VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS mbean_server_vendor_info (
	rl INT NOT NULL AUTO_INCREMENT,
	mbean_server_vendor VARCHAR(255),
	PRIMARY KEY (rl)
);
CREATE TABLE IF NOT EXISTS mbean_knoms_info (
	mbean_knom_rl INT,
	location VARCHAR(512),
	file_name VARCHAR(255),
	mbean_server_vendor_info_rl INT
);
CREATE TABLE IF NOT EXISTS non_mbean_knoms_info (
	non_mbean_knom_rl INT,
	location VARCHAR(512),
	file_name VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS local_mbean_knoms_info (
	location VARCHAR(512),
	file_name VARCHAR(255),
	mbean_server_vendor VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS local_non_mbean_knoms_info (
	location VARCHAR(512),
	file_name VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS user_info (
	userid VARCHAR(255),
	password VARCHAR(255),
	firstname VARCHAR(255),
	foldername VARCHAR(255)
);
