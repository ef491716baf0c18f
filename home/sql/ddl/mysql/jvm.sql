CREATE TABLE IF NOT EXISTS monitor_data (
	rl BIGINT NOT NULL AUTO_INCREMENT,
	session_id DATETIME(3),
	dt DATETIME(3),
	heap_free BIGINT,
	heap_used BIGINT,
	cpuusedpercent INT,
	queue_size INT,
	waiters_count INT,
	throughput DOUBLE,
	art DOUBLE,
	errors_count INT,
	PRIMARY KEY (rl),
	KEY monitor_data_session (session_id, dt),
	KEY monitor_data_dt (dt)
);
CREATE TABLE IF NOT EXISTS memory_usage_data_sun (
	rl BIGINT NOT NULL AUTO_INCREMENT,
	session_id DATETIME(3),
	dt DATETIME(3),
	heap BIGINT,
	nonheap BIGINT,
	eden BIGINT,
	survivor BIGINT,
	tenured BIGINT,
	perm BIGINT,
	PRIMARY KEY (rl),
	KEY memory_usage_data_sun_session (session_id, dt)
);
CREATE TABLE IF NOT EXISTS memory_usage_data_bea (
	rl BIGINT NOT NULL AUTO_INCREMENT,
	session_id DATETIME(3),
	dt DATETIME(3),
	heap BIGINT,
	nonheap BIGINT,
	nursery BIGINT,
	old_space BIGINT,
	PRIMARY KEY (rl),
	KEY memory_usage_data_bea_session (session_id, dt)
);
CREATE TABLE IF NOT EXISTS memory_usage_data_ibm (
	rl BIGINT NOT NULL AUTO_INCREMENT,
	session_id DATETIME(3),
	dt DATETIME(3),
	heap BIGINT,
	nonheap BIGINT,
	PRIMARY KEY (rl),
	KEY memory_usage_data_ibm_session (session_id, dt)
);
CREATE TABLE IF NOT EXISTS memory_usage_data_dotnet (
	rl BIGINT NOT NULL AUTO_INCREMENT,
	session_id DATETIME(3),
	dt DATETIME(3),
	gen0 BIGINT,
	gen1 BIGINT,
	gen2 BIGINT,
	large_object BIGINT,
	promoted0 BIGINT,
	promoted1 BIGINT,
	PRIMARY KEY (rl),
	KEY memory_usage_data_dotnet_session (session_id, dt)
);
CREATE TABLE IF NOT EXISTS oshistory_detail (
	rl BIGINT NOT NULL AUTO_INCREMENT,
	session_id DATETIME(3),
	dt DATETIME(3),
	is_windows CHAR(1),
	server_name VARCHAR(255),
	process_queue_len INT,
	physical_mem_free INT,
	page_file_usage INT,
	disk_transfers INT,
	processes INT,
	context_switches INT,
	tcp_connections INT,
	cpu_user INT,
	cpu_sys INT,
	sys_load INT,
	swap_mem_usage INT,
	cpu_io INT,
	cpu_max INT,
	PRIMARY KEY (rl),
	KEY oshistory_detail_session (session_id, dt),
	KEY oshistory_detail_server (server_name, dt)
);
CREATE TABLE IF NOT EXISTS data_source_info (
	rl INT NOT NULL AUTO_INCREMENT,
	data_source_name VARCHAR(255),
	server_name VARCHAR(255),
	PRIMARY KEY (rl),
	KEY data_source_info_name (data_source_name, server_name)
);
CREATE TABLE IF NOT EXISTS db_monitoring_data (
	rl BIGINT NOT NULL AUTO_INCREMENT,
	mdrl BIGINT,
	waiters_count INT,
	dbrl INT,
	act_cnt INT,
	idle_cnt INT,
	max_cnt INT,
	recorded DATETIME(3),
	PRIMARY KEY (rl),
	KEY db_monitoring_data_dbrl (dbrl, recorded),
	KEY db_monitoring_data_mdrl (mdrl)
);
CREATE TABLE IF NOT EXISTS sys_call_stats (
	sys_time DATETIME(3),
	from_sys VARCHAR(255),
	to_sys VARCHAR(255),
	sys_type VARCHAR(50),
	ccount INT,
	cerrors INT,
	total_time BIGINT,
	max_time BIGINT,
	min_time BIGINT,
	KEY sys_call_stats_time (sys_time)
);
CREATE TABLE IF NOT EXISTS network_call_stats (
	sys_time DATETIME(3),
	from_sys VARCHAR(255),
	to_sys VARCHAR(255),
	sys_type VARCHAR(50),
	ccount INT,
	`reads` BIGINT,
	`writes` BIGINT,
	KEY network_call_stats_time (sys_time)
);
CREATE TABLE IF NOT EXISTS network_ipport_mappings (
	server VARCHAR(255),
	ipport VARCHAR(255),
	KEY network_ipport_mappings_ipport (ipport)
);
CREATE TABLE IF NOT EXISTS sys_call_alise (
	id VARCHAR(255),
	o_name VARCHAR(255),
	a_name VARCHAR(255),
	sys_type VARCHAR(50),
	KEY sys_call_alise_id (id, sys_type)
);
CREATE TABLE IF NOT EXISTS business_txn_avg (
	dt DATETIME(3),
	app VARCHAR(255),
	txn_count INT,
	art DOUBLE,
	success_count INT,
	errors_count INT,
	server_up INT,
	server_down INT,
	server_slow INT,
	http_errors_count INT,
	sql_errors_count INT,
	jndi_errors_count INT,
	downServers VARCHAR(2000),
	slowServers VARCHAR(2000),
	KEY business_txn_avg_dt (dt, app)
);
CREATE TABLE IF NOT EXISTS gc_info (
	creation_time DATETIME(3),
	session_id DATETIME(3),
	server VARCHAR(255),
	gc_log LONGBLOB,
	last_updated DATETIME(3),
	jdk_type VARCHAR(50),
	KEY gc_info_session (server, session_id)
);
CREATE TABLE IF NOT EXISTS gc_timeline_info (
	creation_time DATETIME(3),
	session_id DATETIME(3),
	server VARCHAR(255),
	gc_created BIGINT,
	fgc_total_time BIGINT,
	ygc_total_time BIGINT,
	oc_total_time BIGINT,
	KEY gc_timeline_info_server (server, creation_time)
);
CREATE TABLE IF NOT EXISTS gc_overhead_info (
	creation_time DATETIME(3),
	server VARCHAR(255),
	fgc_overhead DOUBLE,
	ygc_overhead DOUBLE,
	oc_overhead DOUBLE,
	fgc_avg DOUBLE,
	ygc_avg DOUBLE,
	oc_avg DOUBLE,
	KEY gc_overhead_info_server (server, creation_time)
);
CREATE TABLE IF NOT EXISTS heap_memory_info (
	rl BIGINT NOT NULL AUTO_INCREMENT,
	server_name VARCHAR(255),
	memory_xml LONGBLOB,
	info_time DATETIME(3),
	PRIMARY KEY (rl),
	KEY heap_memory_info_index (info_time, server_name)
);
CREATE TABLE IF NOT EXISTS processes_snaps (
	rl BIGINT NOT NULL,
	server VARCHAR(255),
	processInfo_xml LONGBLOB,
	processInfo_time DATETIME(3),
	PRIMARY KEY (rl),
	KEY processes_snaps_server (server, processInfo_time)
);
CREATE TABLE IF NOT EXISTS temp_processes_details (
	pid BIGINT,
	p_user VARCHAR(255),
	stime VARCHAR(50),
	stimel BIGINT,
	p_size BIGINT,
	p_rss BIGINT,
	p_share BIGINT,
	p_state VARCHAR(20),
	p_time VARCHAR(50),
	p_timel BIGINT,
	cpu_usage DOUBLE,
	p_command VARCHAR(2000),
	serverName VARCHAR(255),
	KEY temp_processes_details_server (serverName)
);
CREATE TABLE IF NOT EXISTS netconnections_snaps (
	rl BIGINT NOT NULL,
	server VARCHAR(255),
	netconnectionInfo_xml LONGBLOB,
	connectionInfo_time DATETIME(3),
	conn_tcp INT,
	conn_udp INT,
	conn_raw INT,
	conn_unix INT,
	PRIMARY KEY (rl),
	KEY netconnections_snaps_server (server, connectionInfo_time)
);
CREATE TABLE IF NOT EXISTS netconnections_snaps_detail (
	server_name VARCHAR(255),
	dt DATETIME(3),
	local_address VARCHAR(255),
	remote_address VARCHAR(255),
	local_port INT,
	remote_port INT,
	conn_type VARCHAR(10),
	state VARCHAR(20),
	send_queue BIGINT,
	receive_queue BIGINT,
	KEY netconnections_snaps_detail_dt (dt, server_name)
);
CREATE TABLE IF NOT EXISTS resources (
	id VARCHAR(64) NOT NULL,
	plugin VARCHAR(255),
	name VARCHAR(255),
	definition LONGBLOB,
	PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS resource_metric (
	id VARCHAR(64) NOT NULL,
	res_id VARCHAR(64),
	metric VARCHAR(255),
	unit VARCHAR(50),
	PRIMARY KEY (id),
	KEY resource_metric_res (res_id, metric)
);
CREATE TABLE IF NOT EXISTS metric_values (
	id VARCHAR(64),
	recorded DATETIME(3),
	metric_val DOUBLE,
	KEY metric_values_id (id, recorded)
);
