/*
 * Persistence contract for mobile application token records. Methods report outcomes as status
 * values rather than throwing exceptions.
 */
package com.telmezo.mobileApplication.dao;

import com.telmezo.mobileApplication.model.MobileGenTokenDTO;

import java.util.List;

public interface MobileDAO {

	public String insertMobileToken(MobileGenTokenDTO mgtDto);

	public List<MobileGenTokenDTO> fetchAllMobileTokenList();

	public boolean deleteMobileConfig(String mobileConfigId);

	public String updateMobileToken(MobileGenTokenDTO mgtDto);
	/**
	 * Returns "Success" when the token matches a stored record, otherwise "false".
	 */
	public String isvalidToken(String token);

}
