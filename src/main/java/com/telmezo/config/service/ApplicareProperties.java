/*
 * Keeps one process-wide Properties table read from Applicare.props in the directory named by the
 * telmezo_home system property, and fills it through a static initializer that calls reload() the
 * first time the class is used. Callers read values through get, getLong, getInteger and
 * getEncrypted, which fall back to defaults or log when a key is absent. set, setEncrypted and
 * clear change only the in-memory table until flushChanges writes the whole table back to the same
 * file. The table is shared static state, so any change is seen by every caller at once.
 */
package com.telmezo.config.service;

import com.telmezo.aop.shared.SqlContextManager;
import com.telmezo.utils.Decrypter;
import com.telmezo.utils.Encrypter;
import com.telmezo.utils.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * This class provides Applicare Properties from Applicare.props.
 */

public class ApplicareProperties {

  // holds root Applicare properties, loaded in static block
  private static Properties properties = new Properties();

  /**
   * If telmezo_home is unset, System.getProperty returns null and every path built from it starts
   * with the literal text "null".
   */
  public final static String APPLICARE_HOME = System.getProperty("telmezo_home");
  /**
   * Both reload and flushChanges use this path, so a flush overwrites the same file the table was
   * read from.
   */
  public final static String FILE_NAME = System.getProperty("telmezo_home") + "/Applicare.props";
  public final static String EARLIER_VERSION_INFO_FILE = APPLICARE_HOME + "/Applicare-version-info.props";
  public final static String TELMEZO_QUARTZ_NAME = APPLICARE_HOME + "/quartz/telmezo-quartz.properties";
  public final static String TELMEZO_LOG4J = APPLICARE_HOME + "/log4j/log4j.properties";

  /**
   * public constants for accessing properties
   */

  public final static String PR_USE_SNMP = "applicare.useSNMP";
  public final static String PR_USE_RSTATD = "applicare.useRSTATD";
  public final static String PR_INVOKE_RSTATD = "applicare.invokeRSTATD";

  public final static String PR_APPLICARE_SVR_IP = "applicare.serverIP";
  /**
   * The stored value is a true/false flag, which get(prop, defaultVal) turns into a scheme name.
   */
  public final static String PR_APPLICARE_SVR_SCHEME = "applicare.serverSSL";
  public final static String PR_APPLICARE_SVR_PORT = "applicare.serverPort";

  public final static String PR_APPLICARE_ALERTS_CONFIG_PING = "applicare.alertsConfigPing";

  public final static String PR_APPLICARE_DB_URL = "applicare.dburl";
  public final static String PR_APPLICARE_DB_VENDOR = "applicare.dbVendor";
  public final static String PR_APPLICARE_DB_DRIVERCLASS = "applicare.dbDriverClass";
  public final static String PR_APPLICARE_DB_USERNAME = "applicare.dbUsername";
  public final static String PR_APPLICARE_DB_PASSWORD = "applicare.dbPassword";
  public final static String PR_APPLICARE_DB_TEST_SQL = "applicare.dbTestSQL";

  public final static String PR_STUCK_THREAD_MAX_TIME = "applicare.stuckthread.max";

  public final static String PR_SYSTEM_USER = "applicare.systemUser";
  public final static String PR_SYSTEM_PASSWORD = "applicare.systemPassword";

  public final static String PR_ALERTS_ON = "applicare.alertOn";
  public final static String PR_TUXEDO_ON = "applicare.tuxedoOn";
  public final static String PR_INTELLICHECK_ALERTS_DIGEST_ON = "applicare.intelliCheckAlertsDigestOn";

  public final static String PR_ALERTS_DURATION = "applicare.alertDuration";
  public final static String PR_ALERTS_CLEARANCE_NOTIFICATION_DURATION = "applicare.alertClearanceNotificationDuration";
  public final static String PR_ALERTS_REFRESH_INTERVAL = "applicare.alertRefreshDuration";
  public final static String PR_MIN_TIME_BETWEEN_ALERTS = "applicare.minTimeBetweenAlerts";

  public final static String PR_SMTP_USER = "applicare.smtp_auth_user";
  public final static String PR_SMTP_PASSWORD = "applicare.smtp_auth_pwd";
  public final static String PR_SMTP_PORT = "applicare.SMTPPort";
  public final static String PR_SMTP_SSL = "applicare.SMTPSSL";
  public final static String PR_SMTP_HOST = "applicare.smtp_host";
  public final static String PR_SMTP_FROM = "applicare.smtp_from";
  public final static String PR_SMTP_NO_AUTH = "applicare.smtp_no_auth";
  public final static String PR_SEND_MAIL_TO = "applicare.sendMailTo";

  public final static String PR_ADMIN_FIRSTNAME = "applicare.admin_firstname";
  public final static String PR_ADMIN_LASTNAME = "applicare.admin_lastname";

  public final static String PR_INTELLICHECK_AUTO_REFRESH = "applicare.intellitrace.auto_refresh";
  public final static String PR_ENABLE_SERVER_TIME = "applicare.enable_server_time";

  public final static String PR_HTTP_ERROR_CODE = "applicare.httpErrorCode";
  public final static String PR_AUTO_PERSIST = "applicare.autoPersist";

  public final static String PR_INTELLICHECK_WAITING_FOR_CONNECTION_THRESHOLD = "applicare.intellicheckAlert.waitingRequestsForConnection.threshold";
  public final static String PR_INTELLITRACE_COLLECTOR_DELAY = "applicare.intelliTrace_collector_delay";

  public final static String PR_CLK_TCK = "applicare.clkTck";
  public final static String PR_CUST_ALERT_CLASS = "applicare.custAlertClass";
  public final static String PR_UPDATE_URL = "applicare.updateUrl";
  public final static String blackboxSaveType = "applicare.blackboxSaveType";

  public final static String PR_ENABLE_READ_ONLY_MODE = "applicare.enable_readonly_mode";

  public final static String SNMP_PROTOCOL = "applicare.snmp.protocol";
  public final static String SNMP_SERVER = "applicare.snmp.server";
  public final static String SNMP_PORT = "applicare.snmp.port";
  public final static String SNMP_VERSION = "applicare.snmp.version";

  public final static String LDAP_SERVERNAME = "applicare.ldap.servername";
  public final static String LDAP_PORT = "applicare.ldap.port";
  public final static String LDAP_USERID = "applicare.ldap.userid";
  public final static String LDAP_PASSWORD = "applicare.ldap.password";
  public final static String LDAP_AUTH = "applicare.ldap.auth";
  public final static String LDAP_ROLE = "applicare.ldap.role";
  public final static String LDAP_DN = "applicare.dn";
  public final static String LDAP_USER_BASE = "applicare.user.base";
  public final static String LDAP_USER_FILTER = "applicare.user.filter";
  public final static String LDAP_GROUP_BASE = "applicare.group.base";
  public final static String LDAP_GROUP_FILTER = "applicare.group.filter";
  public final static String LDAP_SSL_ENABLED = "applicare.ldap.ssl";

  public final static String PR_AGENT_JOB_INTERVAL = "applicare.agentJobInterval";
  public final static String PR_ALERT_MONITOR_JOB_INTERVAL = "applicare.alertMonitorJobInterval";
  
  /**
   * These keys have no "applicare." prefix, unlike most above, so they must appear in the file
   * exactly as written.
   */
  public final static String INTELLICHECK_ALERTS_PAUSETIME = "intellicheckAlertsPauseTime";
  public final static String INTELLICHECK_ALERTPAUSE_THRESHOLD = "intellicheckAlertPauseThreshold";
  public final static String SERVER_POLLING_INTERVAL_MS = "serverPollingInterval_ms";
  public final static String HEAP_TRACKER_INTERVAL = "heapTracker.interval";
  public final static String HEAP_TRACKER_THRESHOLD = "heapTracker.thresholdPercent";
  public final static String IP_LOCATION_UPDATE_JOB_INTERVAL = "applicare.ipLocUpdate.jobInterval";

  /**
   * load Applicare.props
   */
  static {
    // load Applicare properties
    reload(); // logs a fatal error on failure
  }

  /**
   * Returns the raw string, or null when the key is absent, so callers must handle null. Only the
   * digest flag has a built-in default of "1"; every other miss is logged at info level.
   */
  public static String get(String prop) {
    String val = properties.getProperty(prop);
    if (val == null && prop.equals(PR_INTELLICHECK_ALERTS_DIGEST_ON)) {
      //this value default to true
      val = "1";
    } else if (val == null) {
      Log.info("Requested property not found in property file " + prop);
    }
    return val;
  }

  /**
   * Unlike the one-argument form, a miss returns defaultVal without logging. The scheme key is the
   * exception: it goes through get(prop), so a miss is still logged. A stored "true" gives
   * "https", any other stored value such as "false" or "yes" gives "http", and only an absent
   * value gives defaultVal.
   */
  public static String get(String prop, String defaultVal) {
    if (PR_APPLICARE_SVR_SCHEME.equals(prop)) {
      String useHttps = get(PR_APPLICARE_SVR_SCHEME);
      if (useHttps==null)
        return defaultVal;
      return ("true".equals(useHttps))? "https" : "http";
    }
    String val = properties.getProperty(prop);
    // The digest flag still defaults to "1" here and overrides the caller's default. For example,
    // get(PR_INTELLICHECK_ALERTS_DIGEST_ON, "0") returns "1" when the key is missing.
    if (val == null && prop.equals(PR_INTELLICHECK_ALERTS_DIGEST_ON)) {
      //this value default to true
      val = "1";
    } else if (val == null) {
      return defaultVal;
    }
    return val;
  }

  /**
   * An absent key gives def, and unparsable text such as "30s" also gives def. A parse failure is
   * logged, although the message says int.
   */
  public static long getLong(String prop, long def) {
    String val = properties.getProperty(prop);
    long i = def;
    if (val != null) {
      try {
        i = Long.parseLong(val);
      } catch (Throwable e) {
        Log.error("Failed to convert Applicare property " + prop + " value " + val + " to int");
      }
    }
    return i;
  }
  
  /**
   * There is no default parameter: a missing or unparsable value gives 0, which callers cannot
   * tell apart from a stored "0". Text outside int range, such as "3000000000", fails to parse and
   * also gives 0.
   */
  public static int getInteger(String prop) {
    String val = properties.getProperty(prop);
    int i = 0;
    if (val != null) {
      try {
        i = Integer.parseInt(val);
      } catch (Throwable e) {
        Log.error("Failed to convert Applicare property " + prop + " value " + val + " to int");
      }
    }
    return i;
  }

  /**
   * Null or blank values are returned unchanged without decryption. Any exception during
   * decryption is logged and turned into null.
   */
  public static String getEncrypted(String prop) {
    try {
      String val = get(prop);
      if (val == null || val.trim().length() <= 0) {
        return val;
      }
      return Decrypter.decryptString(get(prop));
    } catch (Exception e) {
      Log.error("Error decrypting property " + prop, e);
      return null;
    }
  }

  /**
   * Passes the stored database URL, which may be null if the key is missing, to
   * SqlContextManager.getDBName.
   */
  public static String getApplicareDBName() {
    String url = get(ApplicareProperties.PR_APPLICARE_DB_URL);
    return SqlContextManager.getDBName(url);
  }

  /**
   * Loading merges into the existing table: keys in the file replace in-memory values, while keys
   * that exist only in memory survive. Any failure, including a missing file, is logged as fatal
   * and swallowed. Because the static block calls this, a missing file at class load leaves an
   * empty table, and every lookup then returns null, 0 or its default.
   */
  public static void reload() {
    try {
      Log.info("Loading Applicare properties file from " + FILE_NAME);
      try (FileInputStream in = new FileInputStream(FILE_NAME)) {
        properties.load(in);
      }
    } catch (Exception e) {
      Log.fatal("Unable to load Applicare properties file from: " + FILE_NAME);
    }
  }

  /**
   * The change stays in memory until flushChanges. Properties rejects a null key or value with a
   * NullPointerException.
   */
  public static void set(String key, String value) {
    properties.setProperty(key, value);
  }

  /**
   * Stores the encrypted text, so getEncrypted on the same key returns the original value.
   * Encryption errors are rethrown unchecked, unlike the read side, which returns null.
   */
  public static void setEncrypted(String key, String value) {
    try {
      properties.setProperty(key, Encrypter.encryptString(value));
    } catch(Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Removing a key that is not present does nothing. The removal reaches the file only on
   * flushChanges.
   */
  public static void clear(String key) {
    try {
      properties.remove(key);      
    } catch(Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Rewrites the whole file from the table with an empty header comment, so any comments and
   * ordering in the original file are lost. Opening the stream truncates the file before store
   * writes anything, and any error is rethrown unchecked.
   */
  public static void flushChanges() {
    try (FileOutputStream out = new FileOutputStream(FILE_NAME)) {
      properties.store(out, "");
    } catch(Exception e) {
      throw new RuntimeException(e);
    }
  }

}
