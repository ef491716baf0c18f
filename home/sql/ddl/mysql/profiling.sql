CREATE TABLE IF NOT EXISTS txn (
	id VARCHAR(36) NOT NULL,
	client_id INT DEFAULT 0,
	server_name VARCHAR(255),
	name VARCHAR(100),
	started DATETIME(3),
	duration BIGINT,
	trace_available CHAR(1),
	meeting_slamax VARCHAR(4),
	meeting_slaavg VARCHAR(4),
	success CHAR(1),
	is_slow CHAR(1),
	trace LONGBLOB,
	ip VARCHAR(255),
	INDEX txn_id (id),
	INDEX started_desc (started),
	INDEX started_desc_sla (started, meeting_slamax, meeting_slaavg),
	INDEX started_desc_slow (started, is_slow),
	INDEX txn_name (name, started)
);
CREATE TABLE IF NOT EXISTS txn_slow (
	id VARCHAR(36) NOT NULL,
	client_id INT DEFAULT 0,
	server_name VARCHAR(255),
	name VARCHAR(100),
	started DATETIME(3),
	duration BIGINT,
	trace LONGBLOB,
	slow_desc VARCHAR(2000),
	INDEX txn_slow_id (id),
	INDEX txn_slow_started (started)
);
CREATE TABLE IF NOT EXISTS txn_rmt (
	id VARCHAR(36) NOT NULL,
	server_name VARCHAR(255),
	name VARCHAR(255),
	started DATETIME(3),
	duration BIGINT,
	success CHAR(1),
	trace LONGBLOB,
	INDEX txn_rmt_id (id),
	INDEX txn_rmt_started (started)
);
CREATE TABLE IF NOT EXISTS slow_txn (
	id VARCHAR(36) NOT NULL,
	client_id INT DEFAULT 0,
	server_name VARCHAR(255),
	name VARCHAR(100),
	started DATETIME(3),
	is_slow CHAR(1),
	INDEX slow_txn_server (server_name, started)
);
CREATE TABLE IF NOT EXISTS txn_count (
	rl INT NOT NULL AUTO_INCREMENT,
	server_name VARCHAR(255),
	name VARCHAR(100),
	client_id INT DEFAULT 0,
	started DATETIME,
	total_success BIGINT DEFAULT 0,
	total_fail BIGINT DEFAULT 0,
	total_duration BIGINT DEFAULT 0,
	PRIMARY KEY (rl),
	INDEX txn_count_key (started, server_name, name, client_id)
);
CREATE TABLE IF NOT EXISTS txn_report (
	user_id VARCHAR(100),
	txn_id VARCHAR(36),
	trace_string LONGTEXT,
	session_id VARCHAR(100),
	INDEX txn_report_user (user_id),
	INDEX txn_report_session (session_id)
);
CREATE TABLE IF NOT EXISTS txn_report_chart (
	session_id VARCHAR(100),
	dt DATETIME,
	success_count INT DEFAULT 0,
	error_count INT DEFAULT 0,
	slow_count INT DEFAULT 0,
	city VARCHAR(255),
	INDEX txn_report_chart_session (session_id)
);
CREATE TABLE IF NOT EXISTS txn_report_pie_chart (
	session_id VARCHAR(100),
	name VARCHAR(255),
	success_count INT DEFAULT 0,
	error_count INT DEFAULT 0,
	percentage DOUBLE,
	INDEX txn_report_pie_chart_session (session_id)
);
CREATE TABLE IF NOT EXISTS txn_report_slow (
	id VARCHAR(36) NOT NULL,
	transaction_id VARCHAR(36),
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS btx_sla_avg (
	id VARCHAR(36) NOT NULL,
	transaction_id VARCHAR(36),
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS btx_sla_max (
	id VARCHAR(36) NOT NULL,
	transaction_id VARCHAR(36),
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS business_transaction (
	rl INT NOT NULL AUTO_INCREMENT,
	name VARCHAR(255),
	type VARCHAR(50),
	sla_avg INT DEFAULT 0,
	sla_max INT DEFAULT 0,
	server_name TEXT,
	client_id INT DEFAULT 0,
	app_name VARCHAR(255),
	PRIMARY KEY (rl)
);
CREATE TABLE IF NOT EXISTS web_transaction (
	btrl INT,
	uri VARCHAR(1000),
	parameters VARCHAR(1000),
	INDEX web_transaction_btrl (btrl)
);
CREATE TABLE IF NOT EXISTS java_transaction (
	btrl INT,
	class_name VARCHAR(1000),
	method_name VARCHAR(255),
	INDEX java_transaction_btrl (btrl)
);
CREATE TABLE IF NOT EXISTS aspect (
	type VARCHAR(100),
	name VARCHAR(255) NOT NULL,
	definition MEDIUMTEXT,
	PRIMARY KEY (name)
);
CREATE TABLE IF NOT EXISTS btm_txn_settings (
	rl INT NOT NULL AUTO_INCREMENT,
	config_name VARCHAR(255),
	txn_mode INT DEFAULT 0,
	monitoring CHAR(1),
	tracing CHAR(1),
	ignore_successful CHAR(1),
	only_failed CHAR(1),
	only_slow CHAR(1),
	only_sla_max CHAR(1),
	only_sla_avg CHAR(1),
	slow_time DOUBLE,
	PRIMARY KEY (rl)
);
CREATE TABLE IF NOT EXISTS developer_email (
	user_id VARCHAR(100),
	email_id VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS other_transactions (
	server_name VARCHAR(255),
	count INT DEFAULT 0,
	started DATETIME,
	INDEX other_transactions_started (started)
);
CREATE TABLE IF NOT EXISTS http_errors (
	id BIGINT NOT NULL AUTO_INCREMENT,
	server_name VARCHAR(255),
	uri VARCHAR(2000),
	started DATETIME(3),
	exception_msg MEDIUMTEXT,
	ip VARCHAR(255),
	code INT,
	PRIMARY KEY (id),
	INDEX http_errors_started (started)
);
CREATE TABLE IF NOT EXISTS http_response (
	id BIGINT NOT NULL AUTO_INCREMENT,
	server_name VARCHAR(255),
	time BIGINT,
	code INT,
	uri VARCHAR(2000),
	client VARCHAR(255),
	PRIMARY KEY (id),
	INDEX http_response_time (time)
);
CREATE TABLE IF NOT EXISTS intellitrace_errors (
	id BIGINT NOT NULL AUTO_INCREMENT,
	error_type CHAR(1),
	server_name VARCHAR(255),
	name VARCHAR(2000),
	excep_stack MEDIUMTEXT,
	excep_count INT DEFAULT 0,
	excep_reason VARCHAR(1000),
	excep_sql_state VARCHAR(100),
	code INT,
	excep_at DATETIME(3),
	ip VARCHAR(255),
	client VARCHAR(255),
	PRIMARY KEY (id),
	INDEX intellitrace_errors_at (excep_at, error_type)
);
CREATE TABLE IF NOT EXISTS sql_errors (
	id BIGINT NOT NULL AUTO_INCREMENT,
	server_name VARCHAR(255),
	name VARCHAR(2000),
	excep_stack MEDIUMTEXT,
	excep_count INT DEFAULT 0,
	excep_reason VARCHAR(1000),
	excep_sql_state VARCHAR(100),
	excep_vendorCode INT,
	excep_at DATETIME(3),
	PRIMARY KEY (id),
	INDEX sql_errors_at (excep_at)
);
CREATE TABLE IF NOT EXISTS jndi_errors (
	id BIGINT NOT NULL AUTO_INCREMENT,
	server_name VARCHAR(255),
	queue_name VARCHAR(1000),
	excep_stack MEDIUMTEXT,
	failure_at DATETIME(3),
	PRIMARY KEY (id),
	INDEX jndi_errors_failure (failure_at)
);
CREATE TABLE IF NOT EXISTS ldap_errors (
	id BIGINT NOT NULL AUTO_INCREMENT,
	server_name VARCHAR(255),
	queue_name VARCHAR(1000),
	excep_stack MEDIUMTEXT,
	failure_at DATETIME(3),
	PRIMARY KEY (id),
	INDEX ldap_errors_failure (failure_at)
);
CREATE TABLE IF NOT EXISTS jdbc_connections (
	id BIGINT NOT NULL AUTO_INCREMENT,
	dt DATETIME(3),
	server_name VARCHAR(255),
	data_source_name VARCHAR(255),
	reserved_time DATETIME(3),
	call_stack MEDIUMTEXT,
	PRIMARY KEY (id),
	INDEX jdbc_connections_dt (dt)
);
CREATE TABLE IF NOT EXISTS collections_info (
	id BIGINT NOT NULL AUTO_INCREMENT,
	dt DATETIME(3),
	server_name VARCHAR(255),
	reference_name VARCHAR(1000),
	reached_at DATETIME(3),
	reached_size INT,
	current_size VARCHAR(50),
	call_stack MEDIUMTEXT,
	started_at DATETIME(3),
	PRIMARY KEY (id),
	INDEX collections_info_dt (dt)
);
CREATE TABLE IF NOT EXISTS int_profiling_hist (
	rl BIGINT NOT NULL AUTO_INCREMENT,
	id VARCHAR(36),
	client_id INT DEFAULT 0,
	server VARCHAR(255),
	from_time DATETIME,
	to_time DATETIME,
	name VARCHAR(2000),
	key_type VARCHAR(10),
	invocations INT,
	total_time BIGINT,
	applicare_database_name VARCHAR(255),
	PRIMARY KEY (rl),
	INDEX int_profiling_hist_xi (from_time, server, client_id),
	INDEX int_profiling_hist_type (key_type, from_time)
);
CREATE TABLE IF NOT EXISTS int_hist_master (
	id VARCHAR(36) NOT NULL,
	client_id INT DEFAULT 0,
	server VARCHAR(255),
	from_time DATETIME,
	to_time DATETIME,
	PRIMARY KEY (id),
	INDEX int_hist_master_from (from_time)
);
CREATE TABLE IF NOT EXISTS int_hist_detail (
	mid VARCHAR(36),
	kid VARCHAR(36),
	invocations INT,
	total_time BIGINT,
	INDEX int_hist_detail_mid (mid)
);
CREATE TABLE IF NOT EXISTS int_hist_key (
	id VARCHAR(36) NOT NULL,
	name VARCHAR(2000),
	key_type VARCHAR(10),
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS bi_hist_master (
	id VARCHAR(36) NOT NULL,
	client_id INT DEFAULT 0,
	server VARCHAR(255),
	from_time DATETIME,
	to_time DATETIME,
	PRIMARY KEY (id),
	INDEX bi_hist_master_from (from_time)
);
CREATE TABLE IF NOT EXISTS bi_hist_detail (
	mid VARCHAR(36),
	kid VARCHAR(36),
	invocations INT,
	total_time BIGINT,
	INDEX bi_hist_detail_mid (mid)
);
CREATE TABLE IF NOT EXISTS bi_hist_key (
	id VARCHAR(36) NOT NULL,
	name VARCHAR(2000),
	key_type VARCHAR(10),
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS network_call_data (
	id BIGINT NOT NULL AUTO_INCREMENT,
	from_sys VARCHAR(255),
	to_sys VARCHAR(50),
	started DATETIME(3),
	ended DATETIME(3),
	read_count INT,
	write_count INT,
	read_bytes LONGBLOB,
	write_bytes LONGBLOB,
	PRIMARY KEY (id),
	INDEX network_call_data_started (started)
);
CREATE TABLE IF NOT EXISTS data_delete_prevention (
	id VARCHAR(36) NOT NULL,
	user_id INT,
	name VARCHAR(255),
	description VARCHAR(2000),
	created_at DATETIME(3),
	data_from DATETIME(3),
	data_to DATETIME(3),
	modified_at DATETIME(3),
	config_xml MEDIUMBLOB,
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS service_status (
	job_id VARCHAR(255) NOT NULL,
	server VARCHAR(255) NOT NULL,
	status VARCHAR(20),
	message TEXT,
	last_executed DATETIME(3),
	PRIMARY KEY (job_id, server)
);
