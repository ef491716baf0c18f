/*
 * Mobile application tokens through MobileAction: a new application gets a stored token that
 * MobileDAO accepts, a second one of the same name, a blank name and an unselected or missing
 * device are refused, an edit changes name and device but keeps the token, and a delete removes
 * the row.
 */
package com.telmezo.mobileApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.opensymphony.xwork2.ActionContext;
import com.telmezo.TestHome;
import com.telmezo.FakeHttp;
import com.telmezo.mobileApplication.daoImpl.MobileDaoImpl;
import com.telmezo.mobileApplication.model.MobileGenTokenDTO;

import java.util.HashMap;
import java.util.Map;

import org.apache.struts2.ServletActionContext;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class MobileActionTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
	}

	@After
	public void clearContext()
	{
		// Clears the Struts context after each test so a request set by request() is not seen by
		// later tests on the same thread.
		ActionContext.setContext(null);
	}

	/**
	 * Only fills in the form values; the caller chooses which action method to run.
	 */
	private static MobileAction submit(String name, String device)
	{
		MobileAction action = new MobileAction();
		action.setApplicationName(name);
		action.setDeviceType(device);
		return action;
	}

	/**
	 * Scans the action's list after a method has run; returns null when no entry has that name.
	 */
	private static MobileGenTokenDTO find(MobileAction action, String name)
	{
		for (MobileGenTokenDTO dto : action.getList())
		{
			if (name.equals(dto.getApplicationName()))
			{
				return dto;
			}
		}
		return null;
	}

	/**
	 * Parameters come as name, value pairs, e.g. "id", "7" gives id=7; the fake request is stored
	 * under HTTP_REQUEST, where ServletActionContext looks for it.
	 */
	private static void request(String... params)
	{
		Map<String, Object> context = new HashMap<String, Object>();
		context.put(ServletActionContext.HTTP_REQUEST, FakeHttp.request(FakeHttp.params(params), new HashMap<String, Object>()));
		ActionContext.setContext(new ActionContext(context));
	}

	@Test
	public void tokenIsCreatedRefusedEditedAndDeleted() throws Exception
	{
		MobileAction add = submit("shop-app", "1");
		assertEquals("success", add.execute());
		MobileGenTokenDTO saved = find(add, "shop-app");
		assertEquals("1", saved.getDeviceType());
		// The stored token is 36 characters long.
		assertEquals(36, saved.getGenUid().length());
		// The success message ends with the new token.
		assertTrue(add.getActionMessages().toString(), add.getActionMessages().iterator().next().endsWith(saved.getGenUid()));
		// isvalidToken answers with the strings "Success" and "false", not a boolean.
		assertEquals("Success", new MobileDaoImpl().isvalidToken(saved.getGenUid()));
		assertEquals("false", new MobileDaoImpl().isvalidToken("no-such-token"));

		MobileAction again = submit("shop-app", "2");
		again.execute();
		// A duplicate name is refused even with a different device type.
		assertEquals("[Application name already exist]", again.getActionErrors().toString());
		// A name of only spaces counts as blank.
		MobileAction blank = submit("  ", "1");
		blank.execute();
		assertEquals("[Application name can't be blank]", blank.getActionErrors().toString());
		// The "Select Device" placeholder is treated the same as no device; no row is added.
		MobileAction noDevice = submit("other-app", "Select Device");
		noDevice.execute();
		assertEquals("[Please select a device type]", noDevice.getActionErrors().toString());
		assertEquals(null, find(noDevice, "other-app"));
		MobileAction missingDevice = submit("other-app", null);
		missingDevice.execute();
		assertEquals("[Please select a device type]", missingDevice.getActionErrors().toString());

		request("id", String.valueOf(saved.getId()), "applicationName", "shop-app", "deviceType", "1");
		MobileAction edit = new MobileAction();
		// editMobileConfig reads the id from the request and sets isupdate and editAbleId, which
		// the update action copies so that execute changes that row instead of inserting a new
		// one.
		assertEquals("success", edit.editMobileConfig());
		assertTrue(edit.isIsupdate());
		MobileAction update = submit("shop-app-2", "2");
		update.setIsupdate(true);
		update.setEditAbleId(edit.getEditAbleId());
		update.execute();
		MobileGenTokenDTO changed = find(update, "shop-app-2");
		assertEquals("2", changed.getDeviceType());
		// The edit keeps the original token.
		assertEquals(saved.getGenUid(), changed.getGenUid());

		// Deleting needs only the id parameter.
		request("id", String.valueOf(saved.getId()));
		MobileAction delete = new MobileAction();
		delete.deleteEditMobileCon();
		assertEquals("[Mobile application configuration deleted successfully.]", delete.getActionMessages().toString());
		assertEquals(null, find(delete, "shop-app-2"));
	}
}
