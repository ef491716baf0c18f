/*
 * Persists settings for this process in a serialized file in the working directory. The file is
 * named from the agent-name system property, or a second property when that is unset, and the
 * constructor reloads it when it exists. getInstance creates the shared instance on first call,
 * and every setValue that changes a value rewrites the whole file.
 */
package com.telmezo.aop.shared;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ApplicationSettings {
	private static ApplicationSettings instance = null;
	private String fileName;
	private Store store;

	public ApplicationSettings() {
		String server = System.getProperty("applicare.agent.name") != null ? System.getProperty("applicare.agent.name") : System.getProperty("weblogic.Name");
		
		if (server == null)
			server = "";
		
		this.fileName = "applicare-".concat(server).concat(".ser");

		File f = new File(fileName);

		if (f.exists()) {
			try (ObjectInputStream oi = new ObjectInputStream(new FileInputStream(f))) {
				store = (Store) oi.readObject();
			} catch (Throwable e) {
				this.store = new Store();
			}
		} else {
			this.store = new Store();
		}
	}

	public static ApplicationSettings getInstance() {
		if (instance == null) {
			instance = new ApplicationSettings();
		}

		return instance;
	}

	public String getValue(String key) {
		return (String) store.getObject(key);
	}

	/**
	 * Returns early when a non-null value equals the stored one, which skips the file write; a
	 * null value is always stored and written. Write failures are swallowed, so the value in
	 * memory can differ from the file.
	 */
	public void setValue(String key, Object value) {
		if (value != null) {
			if (value.equals(store.getObject(key))) {
				return;
			}
		}

		store.putObject(key, value);

		File f = new File(fileName);

		try (ObjectOutputStream oo = new ObjectOutputStream(new FileOutputStream(f))) {
			oo.writeObject(store);
		} catch (Throwable e) {

		}
	}

	private static class Store implements Serializable {
		private static final long serialVersionUID = 7475206776075275073L;
		
		private Map<String, Object> map = new HashMap<String, Object>();

		public Object getObject(String key) {
			return map.get(key);
		}

		public void putObject(String key, Object obj) {
			map.put(key, obj);
		}
	}

	/**
	 * Round-trips a key through the file: prints the stored value, sets it, prints it again, then
	 * overwrites it.
	 */
	public static void main(String[] args) {
		System.out.println(getInstance().getValue("abc"));
		getInstance().setValue("abc", "xyz");
		System.out.println(getInstance().getValue("abc"));
		getInstance().setValue("abc", "www");
	}
}
