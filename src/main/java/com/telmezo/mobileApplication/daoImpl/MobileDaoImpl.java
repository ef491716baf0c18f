/*
 * JdbcTemplate implementation over the mobile_applicare table, using the jdbcTemplate inherited
 * from BaseSpringJDBCDao. Every write catches exceptions and turns them into a status value.
 */
package com.telmezo.mobileApplication.daoImpl;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.mobileApplication.dao.MobileDAO;
import com.telmezo.mobileApplication.model.MobileGenTokenDTO;
import com.telmezo.utils.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

public class MobileDaoImpl extends BaseSpringJDBCDao implements MobileDAO {

	@Override
	public String insertMobileToken(MobileGenTokenDTO mgtDto) {
		String message = "Success";
		try {
			jdbcTemplate.update("insert into mobile_applicare"
					+ "(applicationName, deviceType , genToken) values (?,?,?)",
					new Object[] { mgtDto.getApplicationName(), mgtDto.getDeviceType(), mgtDto.getGenUid() });
		} catch (Exception e) {
			message = "Fail";
		}
		return message;
	}

	@Override
	public List<MobileGenTokenDTO> fetchAllMobileTokenList() {
		// Maps every row into a DTO, reading the id, applicationName, deviceType and genToken
		// columns.
		return jdbcTemplate.query("select * from mobile_applicare", new RowMapper() {
			public Object mapRow(ResultSet rs, int i) throws SQLException {
				MobileGenTokenDTO mgt = new MobileGenTokenDTO();
				mgt.setId(rs.getInt("id"));
				mgt.setApplicationName(rs.getString("applicationName"));
				mgt.setDeviceType(rs.getString("deviceType"));
				mgt.setGenUid(rs.getString("genToken"));
				return mgt;
			}
		});
	}

	@Override
	public boolean deleteMobileConfig(String mobileConfigId) {
		try {
			// The id is bound as a string. Any exception gives false, and a delete that matches no
			// row still gives true.
			jdbcTemplate.update("DELETE from mobile_applicare where id= ?", new Object[] { mobileConfigId });
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public String updateMobileToken(MobileGenTokenDTO mgtDto) {
		String message = "Success";
		try {
			// Changes only the name and device type, so the existing genToken stays the same.
			jdbcTemplate.update(
					"UPDATE mobile_applicare set applicationName = ?, deviceType = ? where id = ?",
					new Object[] { mgtDto.getApplicationName(), mgtDto.getDeviceType(), mgtDto.getId() });
		} catch (Exception e) {
			Log.error("error in updateMobileToken", e);
			message = "Fail";
		}
		return message;
	}

	@Override
	public String isvalidToken(String token) {
		try {
			long id=-1;
			// queryForObject throws when no row or several rows match, and the catch below turns
			// that into "false".
			id = jdbcTemplate.queryForObject("select id from mobile_applicare where genToken = ?",
					new Object[] {token},Long.class);
			if(id>=0)
			return "Success";
			else
				return "false";
		} catch (Exception e) {
			return "false";
		}
	}

}
