/*
 * Thin pass-through from the action to the DAO that creates a new MobileDaoImpl on each call. It
 * keeps no state, and it returns DAO results, including "Fail" and false, unchanged.
 */
package com.telmezo.mobileApplication.service;

import com.telmezo.mobileApplication.dao.MobileDAO;
import com.telmezo.mobileApplication.daoImpl.MobileDaoImpl;
import com.telmezo.mobileApplication.model.MobileGenTokenDTO;

import java.util.List;

public class MobileApplicationService {

	public String insertMobileToken(MobileGenTokenDTO mgtDto) {
		// A fresh DAO is used per call, so no connection state is held between requests.
		MobileDAO mDao = new MobileDaoImpl();
		return mDao.insertMobileToken(mgtDto);
	}

	public List<MobileGenTokenDTO> getMobileTokenList() {
		MobileDAO mDao = new MobileDaoImpl();
		return mDao.fetchAllMobileTokenList();
	}

	public boolean deleteMobileConfig(String mobileConfigId) {
		MobileDAO mDao = new MobileDaoImpl();
		return mDao.deleteMobileConfig(mobileConfigId);
	}

	public String updateMobileToken(MobileGenTokenDTO mgtDto) {
		MobileDAO mDao = new MobileDaoImpl();
		return mDao.updateMobileToken(mgtDto);
	}

}
