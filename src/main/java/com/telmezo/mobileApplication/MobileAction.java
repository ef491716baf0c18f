/*
 * Struts2 action that manages mobile application token records. It checks the submitted
 * application name and device type, then either inserts a new record carrying a freshly generated
 * UUID token or updates an existing one. Every path finishes by reloading the full record list for
 * the page. editMobileConfig sets isupdate and editAbleId, and when those values come back with a
 * submit, execute takes the update branch instead of inserting. Data flows from this action to
 * MobileApplicationService, then MobileDaoImpl, then the mobile_applicare table, and results reach
 * the user only as action errors or messages.
 */
package com.telmezo.mobileApplication;

import com.telmezo.mobileApplication.model.MobileGenTokenDTO;
import com.telmezo.mobileApplication.service.MobileApplicationService;
import com.telmezo.utils.Log;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

public class MobileAction extends ActionSupport {
	private String applicationName;
	private String deviceType;
	/**
	 * Holds the record being created or edited. execute fills in the token, device type and name,
	 * and editMobileConfig prefills it from the request so the edit form can show current values.
	 */
	MobileGenTokenDTO mgtDto = new MobileGenTokenDTO();

	public String getGenUid() {
		return genUid;
	}

	public void setGenUid(String genUid) {
		this.genUid = genUid;
	}

	/**
	 * Rows shown on the page. Each call to gelMobileTokenList replaces this list wholesale.
	 */
	List<MobileGenTokenDTO> list = new ArrayList<MobileGenTokenDTO>();
	/**
	 * Chooses update over insert in execute. gelMobileTokenList resets it to false, so after any
	 * listing a submit inserts unless the flag is posted back as true.
	 */
	boolean isupdate;
	/**
	 * Record id kept as text. The update paths parse it with Integer.parseInt, so a missing or
	 * non-numeric value throws, and the surrounding catch logs the exception.
	 */
	String editAbleId;
	String genUid;
	private static final long serialVersionUID = -9022485990204692380L;

	public boolean isIsupdate() {
		return isupdate;
	}

	public void setIsupdate(boolean isupdate) {
		this.isupdate = isupdate;
	}

	public String getEditAbleId() {
		return editAbleId;
	}

	public void setEditAbleId(String editAbleId) {
		this.editAbleId = editAbleId;
	}

	public MobileGenTokenDTO getMgtDto() {
		return mgtDto;
	}

	public List<MobileGenTokenDTO> getList() {
		return list;
	}

	public void setList(List<MobileGenTokenDTO> list) {
		this.list = list;
	}

	public void setMgtDto(MobileGenTokenDTO mgtDto) {
		this.mgtDto = mgtDto;
	}

	public String execute() throws Exception {
		try {
			boolean isGoingtoInsert = false;
			String selectedDeviceType = "";
			String METHOD = "MobileApplication:execute ";
			Log.debug(METHOD + " Start ");
			// A new token is generated on every call, even for updates or rejected input. Only the
			// insert path stores it, because the update SQL never writes genToken.
			UUID uid = UUID.randomUUID();
			genUid = uid.toString();
			mgtDto.setGenUid(genUid);

			// The name must be non-null and non-blank after trimming, so "  " is rejected with the
			// blank-name error.
			if (applicationName != null && !applicationName.trim().equals("")) {
				// Only "1" and "2" are accepted. "Select Device" gets an explicit error, while any
				// other value leaves isGoingtoInsert false and adds no message, so nothing is
				// saved.
				if (deviceType != null && !deviceType.trim().equalsIgnoreCase("")
						&& deviceType.equalsIgnoreCase("1")) {
					selectedDeviceType = "1";
					mgtDto.setDeviceType(selectedDeviceType);
					isGoingtoInsert = true;
				} else if (deviceType != null && !deviceType.trim().equalsIgnoreCase("")
						&& deviceType.equalsIgnoreCase("2")) {
					selectedDeviceType = "2";
					isGoingtoInsert = true;
					mgtDto.setDeviceType(selectedDeviceType);
				} else if (deviceType == null || deviceType.equalsIgnoreCase("Select Device")) {
					isGoingtoInsert = false;
					addActionError("Please select a device type");
				}
				if (isGoingtoInsert) {
					if (isupdate) {
						mgtDto.setApplicationName(applicationName);
						mgtDto.setId(Integer.parseInt(editAbleId));
						MobileApplicationService mas = new MobileApplicationService();
						String message = mas.updateMobileToken(mgtDto);
						// The DAO returns "Fail" for any exception, so every database failure is
						// reported with this duplicate-name text.
						if (message.equalsIgnoreCase("Fail"))
							addActionError("Application name already exist");
						else

							addActionMessage(" Application successfully updated");
					} else {
						mgtDto.setApplicationName(applicationName);
						MobileApplicationService mas = new MobileApplicationService();
						String message = mas.insertMobileToken(mgtDto);
						if (message.equalsIgnoreCase("Fail"))
							addActionError("Application name already exist");
						else
							addActionMessage(
									" Your Token number has been created successfully. Your Token Number: "
											+ mgtDto.getGenUid());
					}
				}

			} else {
				addActionError("Application name can't be blank");
			}

			Log.debug(METHOD + " End ");
		} catch (Exception e) {
			// The exception is logged and reported as an action error, and the list still reloads
			// so the page renders with the messages added.
			Log.error("error in mobile action", e);
			addActionError("An error occurred while saving the application");
		}
		// Reloading also resets isupdate to false, so the form returns in insert mode.
		return gelMobileTokenList();
	}

	public String addMobileApplicationPage() {
		return "success";
	}

	/**
	 * Lists every row without filtering. The action result is always "success".
	 */
	public String gelMobileTokenList() {
		isupdate = false;
		String METHOD = "gelMobileTokenList:execute ";
		Log.debug(METHOD + " Start ");
		MobileApplicationService mas = new MobileApplicationService();
		list = mas.getMobileTokenList();
		return "success";
	}

	public String editMobileConfig() {
		// Reads id, deviceType and applicationName directly from the request rather than from
		// bound fields. Integer.valueOf throws if id is absent or not numeric, and nothing here
		// catches that.
		isupdate = true;
		HttpServletRequest request = (HttpServletRequest) ActionContext.getContext()
				.get(ServletActionContext.HTTP_REQUEST);
		editAbleId = request.getParameter("id");
		String deviceType = request.getParameter("deviceType");
		String applicationName = request.getParameter("applicationName");
		mgtDto.setId(Integer.valueOf(editAbleId));
		mgtDto.setApplicationName(applicationName);
		mgtDto.setDeviceType(deviceType);
		return "success";
	}

	public String deleteEditMobileCon() {
		HttpServletRequest request = (HttpServletRequest) ActionContext.getContext()
				.get(ServletActionContext.HTTP_REQUEST);
		String id = request.getParameter("id");
		MobileApplicationService mas = new MobileApplicationService();
		// The service returns false for any database exception, and that result selects which
		// message is shown.
		boolean status = mas.deleteMobileConfig(id);
		if (status) {
			gelMobileTokenList();
			addActionMessage("Mobile application configuration deleted successfully.");
		} else {
			addActionError(
					"An exception occurred. Database may not be available. Contact Acme Support if problem persists.");
		}
		return gelMobileTokenList();
	}

	/**
	 * Uses the same validation as execute but always updates the record named by editAbleId and
	 * generates no token.
	 */
	public String updateApplicationByid() throws Exception {
		try {
			boolean isGoingtoInsert = false;
			String selectedDeviceType = "";
			String METHOD = "MobileApplication:execute ";
			Log.debug(METHOD + " Start ");
			if (applicationName != null && !applicationName.trim().equals("")) {
				if (deviceType != null && !deviceType.trim().equalsIgnoreCase("")
						&& deviceType.equalsIgnoreCase("1")) {
					selectedDeviceType = "1";
					mgtDto.setDeviceType(selectedDeviceType);
					isGoingtoInsert = true;
				} else if (deviceType != null && !deviceType.trim().equalsIgnoreCase("")
						&& deviceType.equalsIgnoreCase("2")) {
					selectedDeviceType = "2";
					isGoingtoInsert = true;
					mgtDto.setDeviceType(selectedDeviceType);
				} else if (deviceType.equalsIgnoreCase("Select Device")) {
					isGoingtoInsert = false;
					addActionError("Please select a device type");
				}
				if (isGoingtoInsert) {
					mgtDto.setApplicationName(applicationName);
					mgtDto.setId(Integer.parseInt(editAbleId));
					MobileApplicationService mas = new MobileApplicationService();
					String message = mas.updateMobileToken(mgtDto);
					if (message.equalsIgnoreCase("Fail"))
						addActionError("Application name already exist");
					else
						addActionMessage(" Application successfully updated");
				}
			} else {
				addActionError("Application name can't be blank");
			}
			Log.debug(METHOD + " End ");
		} catch (Exception e) {
			Log.error("error in mobile action", e);
		}
		return gelMobileTokenList();
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
}
