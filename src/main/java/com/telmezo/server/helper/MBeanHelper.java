/*
 * Turns data from the MBean service of ServiceFactory into strings for callers. These are an XML
 * tree of MBean types with their bean names, an XML list of one MBean's attributes with types, a
 * monitorable flag and optional values, and single attribute values as text. It also checks
 * whether a type and bean name exist, and unregisters or re-registers the database monitor MBean.
 * Every method asks the service afresh, so nothing is cached between calls.
 */
package com.telmezo.server.helper;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.server.domain.MBean;
import com.telmezo.server.domain.MBeanAttribute;
import com.telmezo.server.domain.MBeanType;
import com.telmezo.server.factory.ServiceFactory;
import com.telmezo.server.service.MBeanService;
import com.telmezo.utils.Log;
import com.thoughtworks.xstream.XStream;

import java.util.Date;
import java.util.List;

import javax.management.ObjectName;

import org.apache.commons.lang.StringEscapeUtils;

public class MBeanHelper {

	/**
	 * Maps both MBeanType and MBean to the element name node, and writes String, long and Date
	 * fields as XML attributes.
	 */
	private static XStream xstream = new XStream();
	static {
		xstream.alias("node", MBeanType.class);
		xstream.alias("node", MBean.class);
		xstream.useAttributeFor(String.class);
		xstream.useAttributeFor(long.class);
		xstream.useAttributeFor(Date.class);
	}

	public String getMBeanTypesAndNamesXml() {
		StringBuilder sb = new StringBuilder("<data>\n");

		MBeanService mBeanService = ServiceFactory.getMBeanService();
		List<MBeanType> types = mBeanService.getMBeanTypesAndNames();

		for (MBeanType type : types) {
			// Each type becomes a node with type="t". Its children are its beans, with type="b"
			// and the type name repeated in tName. Names are XML-escaped so that quotes or
			// ampersands cannot break the attributes.
			sb.append("<node name=\"").append(StringEscapeUtils.escapeXml(type.getName())).append("\" type=\"t\">\n");

			for (MBean bean : type.getMbeans()) {
				sb.append("\t<node name=\"").append(StringEscapeUtils.escapeXml(bean.getName())).append("\" ");
				sb.append("tName=\"").append(StringEscapeUtils.escapeXml(type.getName())).append("\" type=\"b\"/>\n");
			}
			sb.append("</node>\n");
		}
		sb.append("</data>");

		return sb.toString();
	}

	public Boolean isExistsMBeanTypeAndName(String typeName, String beanValue) {
		MBeanService mBeanService = ServiceFactory.getMBeanService();
		List<MBeanType> types = mBeanService.getMBeanTypesAndNames();
		Boolean status = false;

		// Matches are exact and case-sensitive. The labeled break stops at the first bean found,
		// and false is returned when no type or bean matches.
		outer:
		for (MBeanType type : types) {
			if (!type.getName().equals(typeName)) {
				continue;
			}
			for (MBean bean : type.getMbeans()) {
				if (bean.getName().equals(beanValue)) {
					status = true;
					break outer;
				}
			}
		}
		return status;
	}

	public String getAttributeValue(String name, String attribute) {
		Object o = ServiceFactory.getMBeanService().getAttribute(name, attribute);
		// Unlike getMBeanValue, a missing value gives null here, and the text is not escaped.
		if (o != null) {
			return o.toString();
		}
		return null;
	}

	public String getMBeanAttibutesAndVals(String id, boolean excludeValue) {
		StringBuilder sb = new StringBuilder("<data>\n");
		try {
			MBeanService mBeanService = ServiceFactory.getMBeanService();
			List<MBeanAttribute> attrs = mBeanService.getMBeanAttibutesAndVals(id);
			for (MBeanAttribute type : attrs) {
				sb.append("<node name=\"").append(StringEscapeUtils.escapeXml(type.getName())).append("\" ");
				sb.append("type=\"").append(StringEscapeUtils.escapeXml(type.getType())).append("\" ");
				// The value is added only when excludeValue is false.
				sb.append("canMonitor=\"").append(canMonitor(type.getType())).append("\" ");
				if (!excludeValue)
					sb.append(" value=\"").append(getbaenValue(type.getValue())).append("\"");
				sb.append("/>\n");

			}
		} catch (Exception e) {
			// Any failure aborts the whole list, so callers never get a partial document; the
			// MBean id is kept in the message.
			throw new RuntimeException("Failed to list the attributes of MBean " + id, e);
		}
		sb.append("</data>");
		return sb.toString();
	}

	/**
	 * @return the value of one attribute of an MBean as XML-escaped text, "null" if it has none
	 */
	public String getMBeanValue(String id, String attribute) {
		return getbaenValue(ServiceFactory.getMBeanService().getAttribute(id, attribute));
	}

	/**
	 * Unregisters this server's database monitor MBean; with register set the MBean service
	 * registers it again from the current settings.
	 */
	public void unregisterAndRegisterOracleMbean(boolean register) {
		MBeanService mBeanService = ServiceFactory.getMBeanService();
		if (register) {
			mBeanService.unregisterAndRegisterMbean();
			return;
		}
		try {
			// The name includes this server's name, so only this server's monitor MBean is
			// removed. Checking isRegistered first means a missing MBean is skipped rather than
			// unregistered. Other failures are only logged.
			ObjectName on = new ObjectName("com.telmezo:Name=Oracle,ServerRuntime=" + ServerRuntimeService.getApplicareServerName()
					+ ",Type=Applicare_DBMonitor");
			if (mBeanService.getServer().isRegistered(on)) {
				mBeanService.getServer().unregisterMBean(on);
			}
		} catch (Exception e) {
			Log.error("Failed to unregister the database monitor MBean", e);
		}
	}

	/**
	 * @return the attributes of the database monitor MBean, their values as text, or null if it
	 *         is not registered
	 */
	public List<MBeanAttribute> getOracleMbeanAttributes(String objectName) {
		MBeanService mBeanService = ServiceFactory.getMBeanService();
		try {
			// A malformed name is caught here, logged, and treated like an unregistered MBean.
			if (!mBeanService.getServer().isRegistered(new ObjectName(objectName))) {
				return null;
			}
		} catch (Exception e) {
			Log.error("Invalid MBean name " + objectName, e);
			return null;
		}
		List<MBeanAttribute> attrs = mBeanService.getMBeanAttibutesAndVals(objectName);
		for (MBeanAttribute attr : attrs) {
			// Values are replaced by their toString text in place; null values stay null.
			if (attr.getValue() != null) {
				attr.setValue(attr.getValue().toString());
			}
		}
		return attrs;
	}

	public String getbaenValue(Object obj) {
		try {
			if (obj == null) {
				return "null";
			} else if (obj.getClass().isArray()) {
				Object[] objarr = PrimitiveConversionHelper.getArray(obj);
				if (objarr.length == 0) {
					return "null";
				}
				return StringEscapeUtils.escapeXml(PrimitiveConversionHelper.join(",", objarr).toString());
			} else {
				return StringEscapeUtils.escapeXml(obj.toString());
			}
		} catch (Exception e) {
			Log.logMessage("Error executing MBeanHelper getbaenValue: " + e.getMessage(), Log.ERROR);
			Log.printStacktrace(e);
		}
		return "null";
	}

	public boolean canMonitor(String type) {
		if (type == null)
			return false;
		// Only int, long, double, float and short count, as primitives or java.lang wrappers. A
		// type such as java.lang.Byte or boolean, or null, gives false.
		if (type.equals("int") || type.equals("java.lang.Integer")) {
			return true;
		}
		if (type.equals("long") || type.equals("java.lang.Long")) {
			return true;
		}
		if (type.equals("double") || type.equals("java.lang.Double")) {
			return true;
		}
		if (type.equals("float") || type.equals("java.lang.Float")) {
			return true;
		}
		if (type.equals("short") || type.equals("java.lang.Short")) {
			return true;
		}
		return false;

	}
}
