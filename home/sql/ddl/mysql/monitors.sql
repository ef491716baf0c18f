CREATE TABLE IF NOT EXISTS icmp_server (
	id BIGINT NOT NULL AUTO_INCREMENT,
	name VARCHAR(255),
	size INT,
	ip VARCHAR(255),
	active BOOLEAN,
	activeport BOOLEAN,
	ping_interval INT,
	ttl INT,
	timeout INT,
	alert DOUBLE,
	rl_server INT,
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS icmp_minute (
	ping_time TIMESTAMP NULL DEFAULT NULL,
	ip_adress VARCHAR(255),
	ttl INT,
	size INT,
	rtt DOUBLE,
	loss DOUBLE,
	success BOOLEAN,
	rl_server INT,
	INDEX icmp_minute_server (rl_server, ip_adress, ping_time)
);
CREATE TABLE IF NOT EXISTS eum_url (
	id BIGINT NOT NULL AUTO_INCREMENT,
	url VARCHAR(1024),
	PRIMARY KEY (id),
	INDEX eum_url_url (url(255))
);
CREATE TABLE IF NOT EXISTS eum_entry (
	id BIGINT NOT NULL AUTO_INCREMENT,
	client_id INT,
	recorded TIMESTAMP NULL DEFAULT NULL,
	page_id BIGINT,
	total_time INT,
	backend_time INT,
	rendering_time INT,
	trace_id VARCHAR(100),
	server VARCHAR(50),
	ip VARCHAR(30),
	country_code VARCHAR(5),
	browser VARCHAR(15),
	browser_ver VARCHAR(6),
	region VARCHAR(2),
	city VARCHAR(30),
	str_total_time VARCHAR(50),
	str_backend_time VARCHAR(50),
	str_rendering_time VARCHAR(50),
	str_network_time VARCHAR(50),
	code INT,
	PRIMARY KEY (id),
	INDEX eum_entry_recorded (recorded, client_id)
);
CREATE TABLE IF NOT EXISTS eum_entry_slow (
	id BIGINT NOT NULL AUTO_INCREMENT,
	client_id INT,
	recorded TIMESTAMP NULL DEFAULT NULL,
	page_id BIGINT,
	total_time INT,
	backend_time INT,
	rendering_time INT,
	trace_id VARCHAR(100),
	server VARCHAR(50),
	ip VARCHAR(30),
	country_code VARCHAR(5),
	browser VARCHAR(15),
	browser_ver VARCHAR(6),
	region VARCHAR(2),
	city VARCHAR(30),
	str_total_time VARCHAR(50),
	str_backend_time VARCHAR(50),
	str_rendering_time VARCHAR(50),
	str_network_time VARCHAR(50),
	code INT,
	slow_desc VARCHAR(1000),
	PRIMARY KEY (id),
	INDEX eum_entry_slow_recorded (recorded, client_id)
);
CREATE TABLE IF NOT EXISTS eum_summary_minute (
	CLIENT_ID INT,
	RECORDED TIMESTAMP NULL DEFAULT NULL,
	URL VARCHAR(1024),
	TOTAL_TIME INT,
	BACKEND_TIME INT,
	RENDERING_TIME INT,
	PAGES INT,
	SERVER VARCHAR(50),
	BROWSER VARCHAR(15),
	COUNTRY_CODE VARCHAR(5),
	INDEX eum_summary_minute_recorded (RECORDED, CLIENT_ID)
);
CREATE TABLE IF NOT EXISTS eum_summary_hour (
	CLIENT_ID INT,
	RECORDED TIMESTAMP NULL DEFAULT NULL,
	URL VARCHAR(1024),
	TOTAL_TIME INT,
	BACKEND_TIME INT,
	RENDERING_TIME INT,
	PAGES INT,
	SERVER VARCHAR(50),
	BROWSER VARCHAR(15),
	COUNTRY_CODE VARCHAR(5),
	INDEX eum_summary_hour_recorded (RECORDED, CLIENT_ID)
);
CREATE TABLE IF NOT EXISTS eum_summary_day (
	CLIENT_ID INT,
	RECORDED TIMESTAMP NULL DEFAULT NULL,
	URL VARCHAR(1024),
	TOTAL_TIME INT,
	BACKEND_TIME INT,
	RENDERING_TIME INT,
	PAGES INT,
	SERVER VARCHAR(50),
	BROWSER VARCHAR(15),
	COUNTRY_CODE VARCHAR(5),
	INDEX eum_summary_day_recorded (RECORDED, CLIENT_ID)
);
CREATE TABLE IF NOT EXISTS eum_report_slow (
	id VARCHAR(32) NOT NULL,
	transaction_id VARCHAR(100),
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS custom_ip_location (
	id INT NOT NULL AUTO_INCREMENT,
	from_ip BIGINT,
	to_ip BIGINT,
	country VARCHAR(100),
	state VARCHAR(100),
	city VARCHAR(100),
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS server_monitor_entry (
	CLIENT_ID INT,
	RECORDED TIMESTAMP NULL DEFAULT NULL,
	SERVER VARCHAR(255),
	HEAP BIGINT,
	HEAP_PERC DOUBLE,
	THREADS INT,
	CPU DOUBLE,
	DISK_USAGE DOUBLE,
	MEM_USED_PERC DOUBLE,
	MEM_USED BIGINT,
	SWAP_USED BIGINT,
	INDEX server_monitor_entry_recorded (RECORDED, CLIENT_ID)
);
CREATE TABLE IF NOT EXISTS rem_url (
	id INT NOT NULL AUTO_INCREMENT,
	url VARCHAR(1024),
	site VARCHAR(255),
	sla_max BIGINT,
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS rem_entry (
	id BIGINT NOT NULL AUTO_INCREMENT,
	uid INT,
	log_id INT,
	duration INT,
	started TIMESTAMP NULL DEFAULT NULL,
	started_min TIMESTAMP NULL DEFAULT NULL,
	rip VARCHAR(50),
	code VARCHAR(10),
	data_len INT,
	status CHAR(1),
	tag VARCHAR(255),
	PRIMARY KEY (id),
	INDEX rem_entry_started_min (started_min)
);
CREATE TABLE IF NOT EXISTS rem_log_location (
	id INT NOT NULL AUTO_INCREMENT,
	name VARCHAR(255),
	path VARCHAR(1024),
	server VARCHAR(255),
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS rem_filtering_ip (
	id INT NOT NULL AUTO_INCREMENT,
	filteringIP VARCHAR(100),
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS rem_filtering_text (
	id INT NOT NULL AUTO_INCREMENT,
	filteringText VARCHAR(1024),
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS parameter_to_mask (
	id VARCHAR(32) NOT NULL,
	parameter VARCHAR(255),
	server VARCHAR(255),
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS mobile_applicare (
	id INT NOT NULL AUTO_INCREMENT,
	applicationName VARCHAR(255),
	deviceType VARCHAR(20),
	genToken VARCHAR(64),
	PRIMARY KEY (id),
	UNIQUE INDEX mobile_applicare_name (applicationName)
);
CREATE TABLE IF NOT EXISTS monitor_config (
	ID VARCHAR(32) NOT NULL,
	USER_ID VARCHAR(100),
	NAME VARCHAR(255),
	TYPE VARCHAR(50),
	SCHEDULE VARCHAR(50),
	SETTINGS MEDIUMBLOB,
	GROUP_NAME VARCHAR(255),
	SLA_MAX INT,
	STATE VARCHAR(20),
	failure_alert_id VARCHAR(32),
	sla_failure_alert_id VARCHAR(32),
	assigned_app VARCHAR(255),
	PRIMARY KEY (ID)
);
CREATE TABLE IF NOT EXISTS monitor_executions (
	id VARCHAR(32) NOT NULL,
	location VARCHAR(255) NOT NULL,
	next_execution TIMESTAMP NULL DEFAULT NULL,
	PRIMARY KEY (id, location)
);
CREATE TABLE IF NOT EXISTS synth_txn (
	id VARCHAR(32) NOT NULL,
	cid VARCHAR(32),
	location VARCHAR(255),
	started TIMESTAMP NULL DEFAULT NULL,
	duration NUMERIC(19,0),
	trace_available CHAR(1),
	success CHAR(1),
	meets_sla CHAR(1),
	message TEXT,
	trace_id VARCHAR(100),
	trace MEDIUMBLOB,
	time_appconnect BIGINT,
	time_connect BIGINT,
	time_namelookup BIGINT,
	http_code INT,
	noCurl BOOLEAN,
	PRIMARY KEY (id),
	INDEX synth_txn_cid (cid, started)
);
CREATE TABLE IF NOT EXISTS synth_sub_txn (
	id VARCHAR(32),
	sub_name VARCHAR(255),
	duration NUMERIC(19,0),
	trace_id VARCHAR(100),
	success CHAR(1),
	INDEX synth_sub_txn_id (id)
);
CREATE TABLE IF NOT EXISTS applicare_server (
	USER_ID VARCHAR(100) NOT NULL,
	URL VARCHAR(1024),
	USERNAME VARCHAR(255),
	PASSWORD VARCHAR(255),
	PRIMARY KEY (USER_ID)
);
CREATE TABLE IF NOT EXISTS log_file (
	id INT NOT NULL,
	path VARCHAR(1024),
	name VARCHAR(255),
	server VARCHAR(255),
	type VARCHAR(10),
	parent INT,
	status VARCHAR(20),
	pattern VARCHAR(1024),
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS log_monitor (
	SERVER VARCHAR(255),
	MODULE VARCHAR(255),
	MESSAGE VARCHAR(500),
	LOGGED_TIME TIMESTAMP NULL DEFAULT NULL,
	INDEX log_monitor_time (LOGGED_TIME)
);
CREATE TABLE IF NOT EXISTS rmt_command (
	ID VARCHAR(32) NOT NULL,
	NAME VARCHAR(255),
	COMMAND VARCHAR(4000),
	SERVER_NAME VARCHAR(255),
	USER_NAME VARCHAR(255),
	PASSWORD VARCHAR(255),
	TIMEOUT INT,
	PRIMARY KEY (ID)
);
CREATE TABLE IF NOT EXISTS rmt_group (
	ID VARCHAR(32) NOT NULL,
	NAME VARCHAR(255),
	SERVER_NAME VARCHAR(255),
	USER_NAME VARCHAR(255),
	PASSWORD VARCHAR(255),
	STOP_ON_ERROR CHAR(1),
	PRIMARY KEY (ID)
);
CREATE TABLE IF NOT EXISTS rmt_group_cmd (
	grid VARCHAR(32),
	cmid VARCHAR(32),
	ind INT,
	INDEX rmt_group_cmd_grid (grid)
);
CREATE VIEW IF NOT EXISTS rmt_group_CMD AS SELECT grid, cmid, ind FROM rmt_group_cmd;
CREATE TABLE IF NOT EXISTS rmt_cmd_run (
	id VARCHAR(32) NOT NULL,
	name VARCHAR(255),
	cmd_type VARCHAR(20),
	server_name VARCHAR(255),
	user_name VARCHAR(255),
	status VARCHAR(20),
	started TIMESTAMP NULL DEFAULT NULL,
	duration NUMERIC(19,0),
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS rmt_cmd_run_detail (
	id VARCHAR(32) NOT NULL,
	runid VARCHAR(32),
	ind INT,
	name VARCHAR(255),
	status VARCHAR(20),
	started TIMESTAMP NULL DEFAULT NULL,
	duration NUMERIC(19,0),
	stdout MEDIUMBLOB,
	stderr MEDIUMBLOB,
	PRIMARY KEY (id),
	INDEX rmt_cmd_run_detail_runid (runid)
);
CREATE TABLE IF NOT EXISTS rmt_cmd_schedule (
	id VARCHAR(32) NOT NULL,
	cmdid VARCHAR(32),
	name VARCHAR(255),
	schedule VARCHAR(100),
	server_name VARCHAR(255),
	cmd_type VARCHAR(20),
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS server_availability_config (
	id VARCHAR(32) NOT NULL,
	server VARCHAR(255),
	host VARCHAR(255),
	port INT,
	alert INT,
	threshold INT,
	apps VARCHAR(255),
	processed CHAR(1),
	server_id INT,
	cmd_id VARCHAR(100),
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS server_availability_hist (
	current_dt TIMESTAMP NULL DEFAULT NULL,
	last_dt TIMESTAMP NULL DEFAULT NULL,
	server_name VARCHAR(255),
	current_avail CHAR(1),
	last_avail CHAR(1),
	INDEX server_availability_hist_server (server_name, current_dt)
);
CREATE TABLE IF NOT EXISTS tux_service (
	id INT NOT NULL AUTO_INCREMENT,
	service VARCHAR(255),
	sla_max BIGINT,
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS tux_entry (
	id BIGINT NOT NULL AUTO_INCREMENT,
	sid INT,
	log_id INT,
	duration INT,
	started TIMESTAMP NULL DEFAULT NULL,
	started_min TIMESTAMP NULL DEFAULT NULL,
	PRIMARY KEY (id),
	INDEX tux_entry_started_min (started_min)
);
CREATE TABLE IF NOT EXISTS tux_log_location (
	id INT NOT NULL AUTO_INCREMENT,
	name VARCHAR(255),
	path VARCHAR(1024),
	server VARCHAR(255),
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS tux_queue_monitor (
	id INT NOT NULL AUTO_INCREMENT,
	name VARCHAR(255),
	owner VARCHAR(255),
	server VARCHAR(255),
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS tux_qm_entry (
	ID VARCHAR(32) NOT NULL,
	MID INT,
	MESSAGES INT,
	MSIZE INT,
	POLLED TIMESTAMP NULL DEFAULT NULL,
	PRIMARY KEY (ID),
	INDEX tux_qm_entry_polled (POLLED)
);
CREATE TABLE IF NOT EXISTS tux_queue_entry (
	PID VARCHAR(32),
	QID INT,
	MESSAGES INT,
	MSIZE INT,
	LSP INT,
	LRP INT,
	RL_DOMAIN INT,
	INDEX tux_queue_entry_pid (PID)
);
CREATE TABLE IF NOT EXISTS tux_domain (
	rl INT NOT NULL AUTO_INCREMENT,
	server_name VARCHAR(255),
	domain_name VARCHAR(255),
	domain_id VARCHAR(255),
	log_path VARCHAR(1024),
	log_pattern VARCHAR(255),
	tuxdir VARCHAR(1024),
	tuxconfig VARCHAR(1024),
	bdmconfig VARCHAR(1024),
	PRIMARY KEY (rl)
);
