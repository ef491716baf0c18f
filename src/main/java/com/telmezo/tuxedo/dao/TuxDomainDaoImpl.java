/*
 * Reads and writes rows of the tux_domain table, mapping each column to a field of TuxedoDomain.
 * Listing maps every row through an anonymous RowMapper. Adding uses a SimpleJdbcInsert that lets
 * the database generate rl and copies that key back. Update and delete select the row by rl.
 */
package com.telmezo.tuxedo.dao;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.tuxedo.domain.TuxedoDomain;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;

public class TuxDomainDaoImpl extends BaseSpringJDBCDao implements TuxedoDomainDao {

	@Override
	public List<TuxedoDomain> getDomains() {
		// Returns every row with no filter or ordering; the list is empty when the table is.
		return jdbcTemplate.query("select * from tux_domain", new RowMapper<TuxedoDomain>(){

			@Override
			public TuxedoDomain mapRow(ResultSet rs, int rowNum) throws SQLException {
				TuxedoDomain domain = new TuxedoDomain();
				// rl is the generated key column that updateDomain and deleteDomain match on.
				domain.setRl(rs.getInt("rl"));
				domain.setServerName(rs.getString("server_name"));
				domain.setDomainName(rs.getString("domain_name"));
				domain.setDomainId(rs.getString("domain_id"));
				domain.setLogPath(rs.getString("log_path"));
				domain.setLogPattern(rs.getString("log_pattern"));
				domain.setTuxDir(rs.getString("tuxdir"));
				domain.setTuxConfig(rs.getString("tuxconfig"));
				domain.setBdmConfig(rs.getString("bdmconfig"));
				return domain;
			}
			
		});
	}

	@Override
	public TuxedoDomain addDomain(TuxedoDomain domain) {
		// rl is left out, it comes back as the generated key
		Map<String,Object> args = new HashMap<String,Object>();
		args.put("server_name", domain.getServerName());
		args.put("domain_name", domain.getDomainName());
		args.put("domain_id", domain.getDomainId());
		args.put("log_path", domain.getLogPath());
		args.put("log_pattern", domain.getLogPattern());
		args.put("tuxdir", domain.getTuxDir());
		args.put("tuxconfig", domain.getTuxConfig());
		args.put("bdmconfig", domain.getBdmConfig());
		// executeAndReturnKey runs the insert and returns the value generated for rl. Writing it
		// back means the caller's object now carries its key.
		Number num = jdbcInsert.executeAndReturnKey(args);
		domain.setRl(num.intValue());
		return domain;
	}

	/**
	 * Built from jdbcTemplate's DataSource, so jdbcTemplate must already be set when this field
	 * initializer runs. usingGeneratedKeyColumns makes the insert fetch rl after the row is
	 * written.
	 */
	private SimpleJdbcInsert jdbcInsert = new SimpleJdbcInsert(jdbcTemplate.getDataSource()).withTableName("tux_domain").usingGeneratedKeyColumns("rl");

	@Override
	public void updateDomain(TuxedoDomain domain) {
		Map<String,Object> args = new HashMap<String,Object>();
		args.put("rl", domain.getRl());
		args.put("server_name", domain.getServerName());
		args.put("domain_name", domain.getDomainName());
		args.put("domain_id", domain.getDomainId());
		args.put("log_path", domain.getLogPath());
		args.put("log_pattern", domain.getLogPattern());
		args.put("tuxdir", domain.getTuxDir());
		args.put("tuxconfig", domain.getTuxConfig());
		args.put("bdmconfig", domain.getBdmConfig());
		new NamedParameterJdbcTemplate(jdbcTemplate).update("update tux_domain set server_name=:server_name, domain_name=:domain_name,  domain_id=:domain_id, log_path=:log_path, log_pattern=:log_pattern, tuxdir=:tuxdir, tuxconfig=:tuxconfig, bdmconfig=:bdmconfig  where rl = :rl", args);
	}

	@Override
	public void deleteDomain(int rlDomain) {
		// Deleting an rl that has no row changes nothing and raises no error.
		jdbcTemplate.update("delete from tux_domain where rl = ?", rlDomain);
	}
}
