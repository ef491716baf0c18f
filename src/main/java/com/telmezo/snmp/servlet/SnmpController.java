/*
 * Answers HTTP requests that pick an action through the "q" parameter. The actions cover SNMP
 * devices, MIB folders, alert settings, alert history and live SNMP reads. Every branch of service
 * reads request parameters and either calls a DAO, a device invoker from SnmpInvokerFactory or the
 * file tree under the home folder, then writes protobuf, XML or plain text to the response. Paths
 * built from request values go through fileInside before use. The alert monitor set in
 * SnmpAlertManager is kept in step with every change to an alert setting.
 */
package com.telmezo.snmp.servlet;

import com.telmezo.snmp.SnmpInvoker;
import com.telmezo.snmp.SnmpInvokerFactory;
import com.telmezo.snmp.alerts.Monitor;
import com.telmezo.snmp.alerts.SnmpAlertManager;
import com.telmezo.snmp.dao.JmxAlertDao;
import com.telmezo.snmp.dao.JmxAlertDaoImpl;
import com.telmezo.snmp.dao.SnmpAlertConfigDao;
import com.telmezo.snmp.dao.SnmpAlertConfigDaoImpl;
import com.telmezo.snmp.dao.SnmpAlertDao;
import com.telmezo.snmp.dao.SnmpAlertDaoImpl;
import com.telmezo.snmp.dao.SnmpDeviceDao;
import com.telmezo.snmp.dao.SnmpDeviceDaoImpl;
import com.telmezo.snmp.dao.SnmpOIDDescriptionDao;
import com.telmezo.snmp.dao.SnmpOIDDescriptionDaoImpl;
import com.telmezo.snmp.domain.SnmpAlertObject;
import com.telmezo.snmp.dw.DwSnmpMibRecord;
import com.telmezo.snmp.dw.DwSnmpMibTreeBuilder;
import com.telmezo.snmp.dw.SnmpOidValuePair;
import com.telmezo.snmp.proto.DeviceProto.Device;
import com.telmezo.snmp.proto.DeviceProto.DeviceList;
import com.telmezo.snmp.proto.FileProto.FileList;
import com.telmezo.snmp.proto.FileProto.FileStruct;
import com.telmezo.snmp.proto.FileProto.FileType;
import com.telmezo.snmp.proto.JMXAlertProto.JMXAlert;
import com.telmezo.snmp.proto.JMXAlertProto.JMXAlertList;
import com.telmezo.snmp.proto.MibProto.Mib;
import com.telmezo.snmp.proto.MibProto.MibList;
import com.telmezo.snmp.proto.SnmpAlertConfigProto.SnmpAlertConfig;
import com.telmezo.snmp.proto.SnmpAlertProto.SnmpAlert;
import com.telmezo.snmp.proto.SnmpAlertProto.SnmpAlertList;
import com.telmezo.snmp.proto.SnmpValuesProto.SnmpOidValuePairList;
import com.telmezo.snmp.proto.SnmpValuesProto.SnmpOidValuePairProto;
import com.telmezo.utils.Authorization;
import com.telmezo.utils.DateRangeUtil;
import com.telmezo.utils.Log;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.StreamException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * One servlet instance serves all commands, so its fields are shared by every request thread; only
 * shortDateFormat is locked before use.
 */
public class SnmpController extends HttpServlet {
    private static final long serialVersionUID = 6020619510577409239L;

    private SnmpDeviceDao snmpDeviceDao;
    private SnmpAlertConfigDao snmpAlertConfigDao;
    private SnmpAlertDao snmpAlertDao;
    private SnmpOIDDescriptionDao snmpOIDDescriptionDao;
    private JmxAlertDao jmxAlertDao;
    /**
     * Root folder for the "mibs" tree; every MIB, device archive and folder listing path below is
     * built by appending to it.
     */
    private String arcHome;
    /**
     * DateFormat is not thread-safe, so the two history commands lock on this object while
     * parsing.
     */
    private DateFormat shortDateFormat;
    /**
     * Read once in init, so a change in authorization is not seen until the servlet is
     * re-initialised; getSNMPRealData asks again on each call instead.
     */
    private boolean snmpAuthorized;

    public SnmpController() {
        super();
        snmpDeviceDao = new SnmpDeviceDaoImpl();
        snmpAlertConfigDao = new SnmpAlertConfigDaoImpl();
        snmpAlertDao = new SnmpAlertDaoImpl();
        snmpOIDDescriptionDao = new SnmpOIDDescriptionDaoImpl();
        jmxAlertDao = new JmxAlertDaoImpl();
        // A missing property leaves this null, and every path then starts with the text "null".
        arcHome = System.getProperty("telmezo_home");
        shortDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    }

    public void init() throws ServletException {
        super.init();
        // Set here rather than in the constructor so the lookup runs when the container starts the
        // servlet.
        snmpAuthorized = Authorization.getInstance().isAuthorizedForSnmp();
    }

    /**
     * Compares the command against each known name in turn. Most branches return as soon as they
     * have written their reply, and any exception from any branch ends at the catch below with a
     * 500 status.
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException {
        // These two headers stop browsers and proxies from reusing an earlier reply, since most
        // replies are live device values or folder contents.
        res.setHeader("Cache-Control", "no-cache");
        res.setDateHeader("Expires", 0L);
        String command = req.getParameter("q");
        // A request without "q" gets an empty reply with the default status.
        if (command == null) return;
        try {
            // Wraps the raw output stream for the plain-text commands near the end. Those commands
            // must call flush, or their text stays in the writer's buffer.
            PrintWriter out = new PrintWriter(res.getOutputStream());
            if ("devices".equals(command)) {
                // Writes every stored device as one protobuf DeviceList. This branch has no
                // return, but later names cannot match "devices", so the remaining checks just
                // fall through.
                DeviceList.Builder builder = DeviceList.newBuilder();
                List<Device> devices = snmpDeviceDao.getDevices();
                for (Device device : devices) {
                    builder.addDevice(device);
                }
                builder.build().writeTo(res.getOutputStream());
            }
            if ("devicesXml".equals(command)) {
                List<Device> devices = snmpDeviceDao.getDevices();
                StringBuilder sb = new StringBuilder("<devices>");
                for (Device device : devices) {
                    // Each attribute is passed through escapeXml so quotes or angle brackets in
                    // stored names cannot break the element.
                    sb.append("<device name=\"").append(StringEscapeUtils.escapeXml(device.getName()))
                        .append("\" ");
                    sb.append("category=\"").append(StringEscapeUtils.escapeXml(device.getCategory()))
                        .append("\" ");
                    sb.append("mibOrganization=\"").append(StringEscapeUtils.escapeXml(device.getMibOrganization()))
                        .append("\" ");
                    sb.append("mibName=\"").append(StringEscapeUtils.escapeXml(device.getMibName()))
                        .append("\" ");
                    sb.append("/>");
                }
                sb.append("</devices>");
                // getBytes uses the platform default charset, so non-ASCII names depend on the
                // server's locale.
                res.getOutputStream().write(sb.toString().getBytes());
                return;
            }
            // Returns the cached flag as the text "true" or "false".
            if ("auth".equals(command)) {
                if (snmpAuthorized)
                    res.getOutputStream().write("true".getBytes());
                else
                    res.getOutputStream().write("false".getBytes());
                return;
            }
            if ("mibs".equals(command)) {
                String device = req.getParameter("device");
                // getDeviceMibFileName throws if the device name would lead outside the devices
                // folder, so that case ends in the 500 handler before any file is opened.
                FileInputStream in = new FileInputStream(getDeviceMibFileName(device));
                try {
                    byte[] buffer = new byte[5120];
                    OutputStream os = res.getOutputStream();
                    int read;
                    // Copies the device's zip in 5120-byte chunks until read returns -1 at end of
                    // stream.
                    while ((read = in.read(buffer)) > 0) {
                        os.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                }
                return;
            }
            if ("oidValues".equals(command)) {
                String oid = req.getParameter("oid");
                // A trailing ".0" instance suffix is cut so the walk starts at the object itself;
                // for example "1.3.6.1.2.1.1.3.0" becomes "1.3.6.1.2.1.1.3".
                if (oid.endsWith(".0")) {
                    oid = oid.substring(0, oid.lastIndexOf("."));
                }
                // The invoker is looked up by device name; an unknown name is logged and answered
                // with an empty body.
                SnmpInvoker invoker = SnmpInvokerFactory.getSnmpInvoker(req.getParameter("deviceName"));
                if (invoker == null) {
                    Log.logMessage("SNMP device not found. " + req.getParameter("deviceName"), Log.WARN);
                    return;
                }
                // walk fills the invoker's value list, which the loop below reads back as oid and
                // text value pairs.
                invoker.walk(oid);
                SnmpOidValuePairList.Builder builder = SnmpOidValuePairList.newBuilder();
                for (SnmpOidValuePair value : invoker.getValues()) {
                    builder.addValue(SnmpOidValuePairProto.newBuilder().setOid(value.oid).setValue(value.value_str).build());
                }
                builder.build().writeTo(res.getOutputStream());
                return;
            }
            if ("oidValuesXml".equals(command)) {
                String oid = req.getParameter("oid");
                // Same as oidValues, but an oid ending in ")" also loses its last dot-separated
                // part.
                if (oid.endsWith(".0") || oid.endsWith(")")) {
                    oid = oid.substring(0, oid.lastIndexOf("."));
                }
                SnmpInvoker invoker = SnmpInvokerFactory.getSnmpInvoker(req.getParameter("deviceName"));
                if (invoker == null) {
                    Log.logMessage("SNMP device not found. " + req.getParameter("deviceName"), Log.WARN);
                    return;
                }
                invoker.walk(oid);
                StringBuilder sb = new StringBuilder("<data>");
                for (SnmpOidValuePair value : invoker.getValues()) {
                    sb.append("<i oid=\"").append(StringEscapeUtils.escapeXml(value.oid)).append("\" ");
                    sb.append("value=\"").append(StringEscapeUtils.escapeXml(value.value_str)).append("\" ");
                    // Each pair becomes one self-closing "i" element on its own line inside a
                    // "data" root.
                    sb.append(" />\n");
                }
                sb.append("</data>");
                res.getOutputStream().write(sb.toString().getBytes());
                return;
            }
            if ("oidValueGet".equals(command)) {
                // Without SNMP authorization the reply is just "0" and no device is queried.
                if (!snmpAuthorized) {
                    res.getOutputStream().write("0".getBytes());
                    return;
                }
                String singleVal = req.getParameter("singleVal");
                String oid = req.getParameter("oid");
                String rl = req.getParameter("rl");
                SnmpInvoker invoker = SnmpInvokerFactory.getSnmpInvoker(req.getParameter("deviceName"));
                if (invoker == null) {
                    Log.logMessage("SNMP device not found " + req.getParameter("deviceName"), Log.INFO);
                    return;
                }
                // get reads the given oid only, unlike walk, and stores the result in the
                // invoker's value list.
                invoker.get(oid);
                // When "singleVal" is absent, all values are returned as a protobuf list. When
                // present, only the first value is sent as text.
                if (singleVal == null) {
                    SnmpOidValuePairList.Builder builder = SnmpOidValuePairList.newBuilder();
                    for (SnmpOidValuePair value : invoker.getValues()) {
                        builder.addValue(SnmpOidValuePairProto.newBuilder().setOid(value.oid).setValue(value.value_str).build());
                    }
                    builder.build().writeTo(res.getOutputStream());
                    return;
                }
                if (invoker.getValues().size() > 0) {
                    if (rl != null) {
                        // With "rl" set, the line takes the form rl~millis~value, for example
                        // "r1~1700000000000~42", so the caller can tell the value and read time
                        // apart.
                        String resultStr = rl + "~" + System.currentTimeMillis() + "~" + invoker.getValues().get(0).value_str + "\n";
                        res.getOutputStream().write(resultStr.getBytes());
                        return;
                    }
                    res.getOutputStream().write(invoker.getValues().get(0).value_str.getBytes());
                }
                return;
            }
            if ("addDevice".equals(command)) {
                Log.logMessage("Inserting new device", Log.DEBUG);
                Device device = getDeviceFromRequest(req);
                // The row is stored before the MIB zip is built. A failure in createMibZip
                // therefore leaves the device saved without its archive and ends in a 500.
                snmpDeviceDao.insert(device);
                createMibZip(device);
                return;
            }
            if ("mibList".equals(command)) {
                MibList.Builder builder = MibList.newBuilder();
                // Lists MIBs as organization/name pairs taken from the two folder levels under
                // mibs/organizations; plain files at either level are skipped.
                File root = new File(arcHome + "/mibs/organizations/");
                File[] orgs = root.listFiles();
                for (int i = 0; i < orgs.length; i++) {
                    if (orgs[i].isDirectory()) {
                        File[] names = orgs[i].listFiles();
                        for (int j = 0; j < names.length; j++) {
                            if (names[j].isDirectory()) {
                                builder.addMib(Mib.newBuilder().setOrganization(orgs[i].getName()).setName(names[j].getName()).build());
                            }
                        }
                    }
                }
                MibList mibList = builder.build();
                mibList.writeTo(res.getOutputStream());
                return;
            }
            // Same walk as mibList, but each entry also carries the names of every entry in the
            // MIB folder, joined with ", ".
            if ("mibListWithFileNames".equals(command)) {
                MibList.Builder builder = MibList.newBuilder();
                File root = new File(arcHome + "/mibs/organizations/");
                File[] orgs = root.listFiles();
                for (int i = 0; i < orgs.length; i++) {
                    if (orgs[i].isDirectory()) {
                        File[] names = orgs[i].listFiles();
                        for (int j = 0; j < names.length; j++) {
                            if (names[j].isDirectory()) {
                                File[] fileNames = names[j].listFiles();
                                StringBuilder buffer = new StringBuilder();
                                for (int k = 0; k < fileNames.length; k++) {
                                    // The separator is added before every name except the first,
                                    // so three files give "a.mib, b.mib, c.mib".
                                    if (buffer.length() > 0) buffer.append(", ");
                                    buffer.append(fileNames[k].getName());
                                }

                                builder.addMib(Mib.newBuilder().setOrganization(orgs[i].getName()).setName(names[j]
                                    .getName()).setFileNames(buffer.toString()).build());
                            }
                        }
                    }
                }
                MibList mibList = builder.build();
                mibList.writeTo(res.getOutputStream());
                return;
            }
            if ("removeDevice".equals(command)) {
                String deviceName = req.getParameter("name");
                Log.logMessage("Deleting " + deviceName, Log.DEBUG);
                // The cached invoker is dropped first so no further reads go to the device while
                // its records are deleted.
                SnmpInvokerFactory.removeDevice(deviceName);
                // The device row is loaded before the delete below because its rl value is the key
                // for its alert configs.
                Device device = snmpDeviceDao.getDevice(deviceName);
                List<SnmpAlertConfig> list = snmpAlertConfigDao.getAlertConfigs(device.getRl());
                for (SnmpAlertConfig config : list) {
                    // Each config's monitor is taken out of the running set before the config row
                    // is deleted, so no monitor outlives its setting.
                    SnmpAlertManager.getInstance().getMonitors().remove(Monitor.getMonitor(device, config));
                    snmpAlertConfigDao.delete(device.getRl(), config.getOid());
                }
                snmpDeviceDao.delete(deviceName);
                // The device's zip archive is removed last; if it is missing, nothing else
                // happens.
                File file = new File(getDeviceMibFileName(deviceName));
                if (file.exists())
                    file.delete();
                return;
            }
            if ("setAlert".equals(command)) {
                String deviceName = req.getParameter("deviceName");
                String type = req.getParameter("type");
                String oid = req.getParameter("oid");
                String objectName = req.getParameter("objectName");
                String lower = req.getParameter("lower");
                String upper = req.getParameter("upper");
                String desc = req.getParameter("desc");
                Device device = snmpDeviceDao.getDevice(deviceName);
                SnmpAlertConfig config = snmpAlertConfigDao.getAlertConfig(device.getRl(), oid);
                // A new oid gets a full insert plus its description. An existing one only gets new
                // lower and upper bounds, so type, object name and description stay as first
                // stored.
                if (config == null) {
                    snmpAlertConfigDao.insert(device.getRl(), type, oid, objectName, lower, upper);
                    snmpOIDDescriptionDao.insertOrUpdate(oid, desc);
                } else {
                    snmpAlertConfigDao.update(device.getRl(), oid, lower, upper);
                }
                // Re-read so the monitor is built from the stored row, including any values set by
                // the DAO rather than taken from the request.
                config = snmpAlertConfigDao.getAlertConfig(device.getRl(), oid);
                Monitor monitor = Monitor.getMonitor(device, config);
                // Removing before adding swaps in the new monitor in place of an equal one already
                // in the set that was built from older bounds.
                SnmpAlertManager.getInstance().getMonitors().remove(monitor);
                SnmpAlertManager.getInstance().getMonitors().add(monitor);
                res.getOutputStream().write("OK".getBytes());
                return;
            }
            if ("getAlert".equals(command)) {
                String deviceName = req.getParameter("deviceName");
                String oid = req.getParameter("oid");
                Device device = snmpDeviceDao.getDevice(deviceName);
                SnmpAlertConfig config = snmpAlertConfigDao.getAlertConfig(device.getRl(), oid);
                if (config != null) {
                    // An unknown oid gives an empty body rather than an error.
                    config.writeTo(res.getOutputStream());
                }
                return;
            }
            if ("deleteAlertConfig".equals(command)) {
                String deviceName = req.getParameter("deviceName");
                String oid = req.getParameter("oid");
                Device device = snmpDeviceDao.getDevice(deviceName);
                SnmpAlertConfig config = snmpAlertConfigDao.getAlertConfig(device.getRl(), oid);
                // The monitor is removed before the config row is deleted, while the config can
                // still be read to build it.
                SnmpAlertManager.getInstance().getMonitors().remove(Monitor.getMonitor(device, config));
                snmpAlertConfigDao.delete(device.getRl(), oid);
                res.getOutputStream().write("OK".getBytes());
                return;
            }
            if ("updateAlertConfigStatus".equals(command)) {
                String deviceName = req.getParameter("deviceName");
                String oid = req.getParameter("oid");
                String active = req.getParameter("active");
                Device device = snmpDeviceDao.getDevice(deviceName);
                // The flag is parsed as an int, so a non-numeric "active" ends in the 500 handler
                // before anything is written.
                snmpAlertConfigDao.updateActiveFlag(device.getRl(), oid, Integer.parseInt(active));
                SnmpAlertConfig config = snmpAlertConfigDao.getAlertConfig(device.getRl(), oid);
                // If no config exists for the oid, nothing is written, not even "OK".
                if (config == null) return;
                // Active value 1 puts the monitor in the running set; any other value takes it
                // out.
                if (config.getActive() == 1) {
                    SnmpAlertManager.getInstance().getMonitors().add(Monitor.getMonitor(device, config));
                } else {
                    SnmpAlertManager.getInstance().getMonitors().remove(Monitor.getMonitor(device, config));
                }
                res.getOutputStream().write("OK".getBytes());
                return;
            }
            if ("dirList".equals(command)) {
                String folder = req.getParameter("dir");
                Log.logMessage("Fetching directory list: " + folder, Log.DEBUG);
                // With no "dir" parameter the listing starts at the home folder; fileInside
                // rejects any folder outside it.
                if (folder == null) folder = arcHome;
                File directory = fileInside(arcHome, folder);
                if (directory.exists() && directory.isDirectory()) {
                    FileList.Builder builder = FileList.newBuilder();
                    // The list starts with the folder itself, then ".." for its parent, then
                    // subfolders, then files, so clients can read the first entry as the current
                    // folder.
                    builder.addFile(FileStruct.newBuilder().setName(directory.getName()).setPath(directory
                        .getAbsolutePath()).setType(FileType.FOLDER));
                    File parent = directory.getParentFile();
                    if (parent != null)
                        builder.addFile(FileStruct.newBuilder().setName("..").setPath(parent.getAbsolutePath()).setType(FileType.FOLDER));
                    File[] files = directory.listFiles();
                    // Matching files are held back and added after the loop, so all subfolders
                    // come before all files in the reply.
                    List<File> fileList = new ArrayList<File>();
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        if (file.isDirectory()) {
                            builder.addFile(FileStruct.newBuilder().setName(file.getName()).setPath(file
                                .getAbsolutePath()).setType(FileType.FOLDER));
                        } else {
                            String ext = "";
                            // Only names longer than four characters are checked; the last four
                            // are lowercased, so "IF-MIB.MIB" gives ".mib" and is kept, while a
                            // name that is just ".mib" is left out.
                            if (file.getName().length() > 4) {
                                String fName = file.getName();
                                ext = fName.substring(fName.length() - 4, fName.length());
                                ext = ext.toLowerCase();
                            }
                            if (ext.endsWith(".mib")) fileList.add(file);
                        }
                    }
                    for (File file : fileList) {
                        builder.addFile(FileStruct.newBuilder().setName(file.getName())
                            .setPath(file.getAbsolutePath()).setType(FileType.FILE));
                    }
                    builder.build().writeTo(res.getOutputStream());
                }
                return;
            }
            if ("addMib".equals(command)) {
                String org = req.getParameter("org");
                String name = req.getParameter("name");
                String fileName = req.getParameter("file");
                Log.logMessage("Adding new MIB. Org: " + org + " Name: " + name + " File: " + fileName, Log.DEBUG);
                // Both the organization and MIB folders must stay inside mibs/organizations; a
                // name with "../" that climbs out throws before any folder is made.
                File orgFolder = fileInside(arcHome + "/mibs/organizations", arcHome + "/mibs/organizations/" + org);
                File nameFolder = fileInside(arcHome + "/mibs/organizations", orgFolder.getAbsolutePath() + "/" + name);
                // mkdir creates only one level, so this works only when the organizations folder
                // itself already exists.
                if (!orgFolder.exists()) orgFolder.mkdir();
                if (nameFolder.exists()) {
                    res.getOutputStream().write("MIB with the same name exists for the selected Organization".getBytes());
                    return;
                } else {
                    // "file" holds one or more paths joined by ";". All of them must end in
                    // ".mib", ignoring case, before the MIB folder is created, so a bad name
                    // leaves nothing behind.
                    String[] fileNames = fileName.split(";");
                    for (int i = 0; i < fileNames.length; i++) {
                        if (!fileNames[i].toLowerCase().endsWith(".mib")) {
                            res.getOutputStream().write("Only .mib files can be added".getBytes());
                            return;
                        }
                    }
                    nameFolder.mkdir();
                    for (int i = 0; i < fileNames.length; i++) {
                        // Each path is read from the server's file system, and the copy keeps only
                        // its base name inside the new MIB folder.
                        File file = new File(fileNames[i]);
                        copyFile(file, new File(nameFolder.getAbsolutePath() + "/" + file.getName()));
                    }
                    res.getOutputStream().write("OK".getBytes());
                }
                return;
            }
            if ("updateMib".equals(command)) {
                String org = req.getParameter("org");
                String name = req.getParameter("name");
                String op = req.getParameter("op");
                File mibFolder = fileInside(arcHome + "/mibs/organizations", arcHome + "/mibs/organizations/" + org + "/" + name);
                // An unknown MIB gets an empty reply; op "update" changes nothing but still
                // answers "OK".
                if (!mibFolder.exists()) return;
                if ("update".equals(op)) {
                    // do nothing here
                } else if ("delete".equals(op)) {
                    System.out.println("Deleting folder " + mibFolder.getAbsolutePath());
                    File[] list = mibFolder.listFiles();
                    // Only entries directly in the MIB folder are deleted; File.delete on the
                    // folder itself succeeds only once it is empty.
                    for (int i = 0; i < list.length; i++) {
                        list[i].delete();
                    }
                    mibFolder.delete();
                } else {
                    // Any op other than "update" or "delete" returns with no body.
                    return;
                }
                res.getOutputStream().write("OK".getBytes());
                return;
            }
            if ("alertHistory".equals(command)) {
                // "d" is a count followed by one letter: "3d" means three days back and "2w" means
                // fourteen days. "c" means the rest is a short-format date. Any other letter keeps
                // the current time, and an empty value throws into the 500 handler.
                String range = req.getParameter("d");
                String type = range.substring(range.length() - 1, range.length());
                String value = range.substring(0, range.length() - 1);
                Calendar calendar = Calendar.getInstance();
                if (type.equals("d")) {
                    calendar.add(Calendar.DATE, -Integer.parseInt(value));
                } else if (type.equals("w")) {
                    calendar.add(Calendar.DATE, -Integer.parseInt(value) * 7);
                } else if (type.equals("c")) {
                    // Lock shared with the jmxAlertHistory branch, because both use the same
                    // DateFormat instance.
                    synchronized (shortDateFormat) {
                        calendar.setTime(shortDateFormat.parse(value));
                    }
                }
                Log.logMessage("Getting alerts since " + calendar.getTime(), Log.DEBUG);
                // Fetches the alerts recorded since the computed moment, given in epoch
                // milliseconds.
                List<SnmpAlert> list = snmpAlertDao.getAlerts(calendar.getTimeInMillis());
                SnmpAlertList.Builder builder = SnmpAlertList.newBuilder();
                for (SnmpAlert alert : list) {
                    builder.addSnmpAlert(alert);
                }
                builder.build().writeTo(res.getOutputStream());
                return;
            }
            if ("jmxAlertHistory".equals(command)) {
                // Uses the same range code rules as alertHistory, but reads JMX alerts instead.
                String range = req.getParameter("d");
                String type = range.substring(range.length() - 1, range.length());
                String value = range.substring(0, range.length() - 1);
                Calendar calendar = Calendar.getInstance();
                if (type.equals("d")) {
                    calendar.add(Calendar.DATE, -Integer.parseInt(value));
                } else if (type.equals("w")) {
                    calendar.add(Calendar.DATE, -Integer.parseInt(value) * 7);
                } else if (type.equals("c")) {
                    synchronized (shortDateFormat) {
                        calendar.setTime(shortDateFormat.parse(value));
                    }
                }
                Log.logMessage("Getting jmx alerts since " + calendar.getTime(), Log.DEBUG);
                List<JMXAlert> list = jmxAlertDao.getAlerts(calendar.getTimeInMillis());
                JMXAlertList.Builder builder = JMXAlertList.newBuilder();
                for (JMXAlert alert : list) {
                    builder.addJmxAlert(alert);
                }
                builder.build().writeTo(res.getOutputStream());
                return;
            }
            if ("snmpOIDDesc".equals(command)) {
                String oid = req.getParameter("oid");
                String desc = snmpOIDDescriptionDao.getDescription(oid);
                if (desc == null) desc = "";
                res.getOutputStream().write(desc.getBytes());
                return;
            }
            if ("snmpRecentAlerts".equals(command)) {
                String range = req.getParameter("d");
                int max = Integer.parseInt(req.getParameter("max"));
                // DateRangeUtil turns the range code into two dates, which are passed as the range
                // bounds along with the row limit "max".
                Date[] dates = DateRangeUtil.getDateFromCode(range);
                List<SnmpAlertObject> list = snmpAlertDao.getRecentAlerts(dates[0], dates[1], max);
                XStream xstream = new XStream();
                xstream.alias("items", List.class);
                xstream.alias("item", SnmpAlertObject.class);
                // String and long fields become XML attributes rather than child elements of each
                // "item".
                xstream.useAttributeFor(String.class);
                xstream.useAttributeFor(long.class);
                try {
                    // A StreamException while writing is swallowed, so a failed write still ends
                    // normally without a 500.
                    xstream.toXML(list, res.getOutputStream());
                } catch (StreamException e) {
                    // stream errors while writing the response are ignored
                }
                return;
            }

            if (command.equals("snmpCategories")) {
                List<Device> list = snmpDeviceDao.getDevices();
                // A TreeSet drops repeated categories and sorts the rest, so each category is
                // printed once, in order.
                Set<String> cats = new TreeSet<String>();
                for (Device device : list) {
                    cats.add(device.getCategory());
                }
                for (String cat : cats) {
                    out.println(cat);
                }
                out.flush();
                return;
            }

            if (command.equals("snmpOrganizations")) {
                // Prints one organization folder name per line; plain files in the folder are
                // skipped.
                File root = new File(arcHome + "/mibs/organizations/");
                File[] orgs = root.listFiles();
                for (int i = 0; i < orgs.length; i++) {
                    if (orgs[i].isDirectory()) {
                        out.println(orgs[i].getName());
                    }
                }
                out.flush();
                return;
            }

            if (command.equals("snmpMibNames")) {
                String org = req.getParameter("org");
                // Prints the MIB folder names of one organization; fileInside rejects an
                // organization name that leads outside mibs/organizations.
                File root = fileInside(arcHome + "/mibs/organizations", arcHome + "/mibs/organizations/" + org);
                File[] orgs = root.listFiles();
                for (int i = 0; i < orgs.length; i++) {
                    if (orgs[i].isDirectory()) {
                        out.println(orgs[i].getName());
                    }
                }
                out.flush();
                return;
            }

            if (command.equals("snmpMibNamesByAjax")) {
                String org = req.getParameter("org");
                File root = fileInside(arcHome + "/mibs/organizations", arcHome + "/mibs/organizations/" + org);
                File[] orgs = root.listFiles();
                for (int i = 0; i < orgs.length; i++) {
                    if (orgs[i].isDirectory()) {
                        // Same list as snmpMibNames, but as HTML option elements with the name
                        // escaped for HTML.
                        out.println("<option name = \"" + StringEscapeUtils.escapeHtml(orgs[i].getName()) + "\">" + StringEscapeUtils.escapeHtml(orgs[i].getName()) + "</option>");
                    }
                }
                out.flush();
                return;
            }

            if (command.equals("snmpMibsNameCheckByAjax")) {
                String org = req.getParameter("org");
                String name = req.getParameter("name");
                // Answers "1" if the organization already has a MIB folder matching "name",
                // ignoring case, and "0" otherwise.
                String val = "0";
                File root = fileInside(arcHome + "/mibs/organizations", arcHome + "/mibs/organizations/" + org);
                File[] orgs = root.listFiles();
                for (int i = 0; i < orgs.length; i++) {
                    if (orgs[i].isDirectory()) {
                        if (orgs[i].getName().equalsIgnoreCase(name))
                            val = "1";
                    }
                }
                out.println(val);
                out.flush();
                return;
            }

            if (command.equals("mibTree")) {
                String org = req.getParameter("org");
                String name = req.getParameter("name");
                // Reads the files of one MIB folder first and then the shared standard MIBs, so
                // the chosen MIB's files are parsed before the standard ones.
                File root = fileInside(arcHome + "/mibs/organizations", arcHome + "/mibs/organizations/" + org + "/" + name);
                File[] orgs = root.listFiles();
                File[] standard = new File(arcHome + "/mibs/standard").listFiles();
                File[] files = new File[orgs.length + standard.length];
                System.arraycopy(orgs, 0, files, 0, orgs.length);
                System.arraycopy(standard, 0, files, orgs.length, standard.length);
                JTree myTree = new JTree();
                DwSnmpMibTreeBuilder treeSupport = new DwSnmpMibTreeBuilder(myTree);
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        // Only index 0 goes through addInputStream and buildTree; every later file
                        // is merged into the existing tree with loadNewFile.
                        if (i == 0) {
                            treeSupport.addInputStream(new FileInputStream(files[i]));
                            treeSupport.buildTree();

                        } else {
                            treeSupport.loadNewFile(new FileInputStream(files[i]));
                        }
                    }
                }
                StringBuilder sb = new StringBuilder();
                // Turns the built tree into nested XML "node" elements, starting at depth 0.
                writeString(sb, 0, treeSupport.treeRootNode, treeSupport);
                out.print(sb.toString());
                out.flush();
            }
        } catch (Exception e) {
            // Any failure in any command ends here: it is logged, the stack trace is printed, and
            // the status is set to 500, keeping any bytes already written.
            Log.logMessage("Failed to get data from SnmpController: ", Log.ERROR);
            e.printStackTrace();
            res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }

    }

    /**
     * Builds the device's zip from every file in mibs/standard plus every file in its
     * organization/name MIB folder. Entries use file names only, so a name found in both folders
     * makes putNextEntry throw; that, like any other error, is rethrown as a RuntimeException.
     */
    private void createMibZip(Device device) {
        try {
            List<File> fileNames = getFilesInDir(arcHome + "/mibs/standard");
            fileNames.addAll(getFilesInDir(fileInside(arcHome + "/mibs/organizations", arcHome + "/mibs/organizations/"
                + device.getMibOrganization() + "/" + device.getMibName()).getPath()));
            String outFileName = getDeviceMibFileName(device.getName());
            File outFile = new File(outFileName);
            // Any old archive is deleted first, so the new zip holds only the current files.
            if (outFile.exists()) outFile.delete();
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outFileName));
            try {
                byte[] buf = new byte[1024];
                for (File file : fileNames) {
                    FileInputStream in = new FileInputStream(file);
                    try {
                        out.putNextEntry(new ZipEntry(file.getName()));
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        // Each entry is closed and its input stream released before the next file
                        // is opened; the outer finally closes the zip even if a copy fails.
                        out.closeEntry();
                    } finally {
                        in.close();
                    }
                }
            } finally {
                out.close();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns only the regular files directly inside the folder, without going into subfolders; a
     * missing path or non-folder gives an empty list.
     */
    private List<File> getFilesInDir(String name) {
        List<File> fileNames = new ArrayList<File>();
        File standard = new File(name);
        if (standard.exists() && standard.isDirectory()) {
            File[] files = standard.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) fileNames.add(files[i]);
            }
            return fileNames;
        }
        return fileNames;
    }

    /**
     * Builds mibs/devices/<device>.zip and calls fileInside only to check it, so a name that
     * climbs out of the devices folder throws IllegalArgumentException.
     */
    private String getDeviceMibFileName(String device) {
        String fileName = arcHome + "/mibs/devices/" + device + ".zip";
        fileInside(arcHome + "/mibs/devices", fileName);
        return fileName;
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the check. The
     * path passes if it equals the base or starts with the base plus a separator, so for example
     * "mibs/devices2" does not pass as inside "mibs/devices".
     */
    private File fileInside(String base, String path) {
        File file = new File(path);
        try {
            String basePath = new File(base).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
                throw new IllegalArgumentException("Path is not inside " + base + ": " + path);
            }
        } catch (IOException e) {
            // An IOException while resolving either path also throws IllegalArgumentException, so
            // callers only need to handle one exception type.
            throw new IllegalArgumentException(e);
        }
        return file;
    }

    private Device getDeviceFromRequest(HttpServletRequest r) {
        // Any "snmpVersion" containing "2" (such as "2c") makes a v2c device with a community
        // string; everything else becomes v3 with user, password and auth protocol.
        boolean isV2 = r.getParameter("snmpVersion").indexOf("2") > -1;
        // Privacy settings are read only for v3 and only when "securityLevel" contains
        // "Encryption".
        boolean isEncryption = r.getParameter("securityLevel").indexOf("Encryption") > -1 && !isV2;
        Device.Builder builder = Device.newBuilder()
            .setCategory(r.getParameter("category"))
            .setName(r.getParameter("name"))
            .setIp(r.getParameter("ip"))
            .setPort(Integer.parseInt(r.getParameter("port")))
            .setMibOrganization(r.getParameter("mibOrganization"))
            .setMibName(r.getParameter("mibName"))
            .setSnmpVersion(isV2 ? "2c" : "3");
        if (isV2) builder.setCommunity(r.getParameter("community"));
        else {
            builder.setAuthUsername(r.getParameter("username"));
            builder.setAuthPassword(r.getParameter("password"));
            builder.setAuthProtocol(r.getParameter("authProtocol"));
        }
        if (isEncryption) {
            builder.setPrivProtocol(r.getParameter("encProtocol"));
            builder.setPrivPassword(r.getParameter("encPassword"));
        }
        return builder.build();
    }

    /**
     * Copies bytes in 1 KB blocks until end of stream; the nested finally blocks close the output
     * first and then the input, even when a read or write fails.
     */
    private void copyFile(File in, File out) throws Exception {
        FileInputStream fis = new FileInputStream(in);
        try {
            FileOutputStream fos = new FileOutputStream(out);
            try {
                byte[] buf = new byte[1024];
                int i = 0;
                while ((i = fis.read(buf)) != -1) {
                    fos.write(buf, 0, i);
                }
            } finally {
                fos.close();
            }
        } finally {
            fis.close();
        }
    }

    /**
     * Public helper that reads one value without a request. It returns "0" when not authorized and
     * "error" for an unknown device, an empty result, a missing rl or any exception.
     */
    public String getSNMPRealData(Map<String, String> params) {
        try {
            // Asks for authorization on every call rather than using the flag cached in init.
            boolean snmp_Authorized = Authorization.getInstance().isAuthorizedForSnmp();
            if (!snmp_Authorized) {
                Log.logMessage("SNMP not authorized", Log.INFO);
                return "0";
            }
            String singleVal = params.get("singleVal");
            String oid = params.get("oid");
            String rl = params.get("rl");
            SnmpInvoker invoker = SnmpInvokerFactory.getSnmpInvoker(params.get("deviceName"));
            if (invoker == null) {
                Log.logMessage("SNMP device not found " + params.get("deviceName"), Log.INFO);
                return "error";
            }
            invoker.get(oid);
            if (invoker.getValues().size() > 0) {
                if (rl != null) {
                    // The result is two lines: rl alone, then rl~millis~value. For example rl "r1"
                    // and value "42" give "r1\nr1~<millis>~42\n".
                    String resultStr = rl + "\n";
                    resultStr = resultStr + rl + "~" + System.currentTimeMillis() + "~" + invoker.getValues().get(0).value_str + "\n";
                    return resultStr;
                }
            }
            return "error";

        } catch (Exception e) {
            Log.logMessage("Failed getSNMPRealData " + e, Log.ERROR);
            return "error";
        }
    }

    /**
     * Appends one node and, recursively, its children. Each line starts with a newline and one tab
     * per depth level, so a child of the root is indented by one tab.
     */
    private static void writeString(StringBuilder sb, int ind, TreeNode node, DwSnmpMibTreeBuilder treeSupport) {
        String indent = "\n";
        for (int i = 0; i < ind; i++) indent += "\t";
        sb.append(indent);
        sb.append("<node label=\"");
        sb.append(StringEscapeUtils.escapeXml(node.toString()));
        sb.append("\" ");
        // Inner nodes get an opening tag, their children one level deeper, and a closing tag at
        // their own indent.
        if (!node.isLeaf()) {
            sb.append(">");
            ind++;
            for (int j = 0; j < node.getChildCount(); j++) {
                writeString(sb, ind, node.getChildAt(j), treeSupport);
            }
            sb.append(indent).append("</node>");
        } else {
            // Leaves must be DefaultMutableTreeNode objects holding a DwSnmpMibRecord, or these
            // casts throw ClassCastException.
            DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) node;
            DwSnmpMibRecord record = (DwSnmpMibRecord) dmtn.getUserObject();
            sb.append("oid=\"");
            // A leaf gets its dotted oid from the tree builder's oid support, plus the record's
            // syntax with outer spaces trimmed as its type.
            sb.append(treeSupport.oidSupport.getNodeOid((DefaultMutableTreeNode) node))
                .append("\" ");
            sb.append("type=\"").append(StringUtils.trim(record.syntax)).append("\" ");
            sb.append("/>");
        }
    }
}
