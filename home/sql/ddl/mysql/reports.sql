CREATE TABLE IF NOT EXISTS reports_schedule (
	id VARCHAR(32) NOT NULL,
	user_id VARCHAR(100),
	name VARCHAR(255),
	description VARCHAR(1000),
	email VARCHAR(2000),
	state VARCHAR(20),
	cron VARCHAR(100),
	definition BLOB,
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS my_reports (
	rl INT NOT NULL AUTO_INCREMENT,
	report_desc VARCHAR(255),
	server_name VARCHAR(255),
	cust_col1 VARCHAR(100),
	cust_col2 VARCHAR(100),
	cust_col3 VARCHAR(100),
	notes VARCHAR(1000),
	order_by VARCHAR(100),
	group_by VARCHAR(100),
	report_title VARCHAR(100),
	PRIMARY KEY (rl)
);
CREATE TABLE IF NOT EXISTS reports_scheduler (
	report_id INT NOT NULL AUTO_INCREMENT,
	rl INT,
	frequency VARCHAR(10),
	time_period_days INT,
	time_hour INT,
	time_min INT,
	status VARCHAR(10),
	cron_expression VARCHAR(100),
	PRIMARY KEY (report_id)
);
CREATE TABLE IF NOT EXISTS email_ids (
	email_index INT,
	email_id VARCHAR(255),
	status VARCHAR(10)
);
CREATE TABLE IF NOT EXISTS tune_sessions (
	tune_id INT,
	session_id TIMESTAMP(3) NULL,
	valid_tuning_session INT,
	load_start_time TIMESTAMP NULL,
	load_end_time TIMESTAMP NULL
);
CREATE TABLE IF NOT EXISTS capacity_tune (
	cap_id INT NOT NULL AUTO_INCREMENT,
	tune_id INT,
	load_size INT,
	results INT,
	PRIMARY KEY (cap_id)
);
CREATE TABLE IF NOT EXISTS session_info_cp (
	session_id TIMESTAMP(3) NULL,
	mdrl INT,
	jdbc_initial_capacity INT,
	jdbc_max_capacity INT
);
