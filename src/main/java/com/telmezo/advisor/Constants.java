/*
 * Holds the string constants used for template tags and their attributes, method names and
 * defaults. Interface fields are implicitly public static final. String literals like these are
 * compile-time constants that are copied into the classes that use them, so those classes must be
 * recompiled after a value changes.
 */
package com.telmezo.advisor;

public interface Constants
{
     /* Template Tags and Attributes */

     String TAG_CONN = "jc:dbscr-connection";
     String TAG_DBSCR = "jc:dbscript";
     /**
      * The ATTR_ values are attribute names on the tags declared just above, and lookups must
      * match them exactly.
      */
     String ATTR_DS = "data-source-jndi-name";
     String ATTR_SF = "script-file";
     String ATTR_NEWDSTYPE = "new-data-source-type";
     String ATTR_NEWDSNAME = "new-data-source-name";
     String ATTR_PROPS = "data-source-properties";
     String ATTR_URL = "data-source-url-defaults";
     String ATTR_PROMPTURL = "prompt-for-url";
     String ATTR_PROMPTUSER = "prompt-for-username";
     String ATTR_CREATENOTX = "create-notx-data-source";
     String ATTR_ADMINUSER = "wls-admin-user";
     String ATTR_ADMINPWD = "wls-admin-pwd";
     String ATTR_UB = "batch-size";

     /* Method names */

     String METH_RUNSCRIPT = "runScript";
     /**
      * These strings name methods and are compared as plain text, so any rename of a target method
      * must also change the matching string here.
      */
     String METH_RUNFILE = "runFileScript";
     String METH_CREATEDS = "create";

     /* Defaults */

     String DS_DEFAULT_NOTXSUFFIX = "NoTx";
     /**
      * The suffixes are plain text, presumably appended to a data source name to form derived
      * names.
      */
     String DS_DEFAULT_POOLSUFFIX = "Pool";
     String DS_DEFAULT_TYPE = "PointBase";
     String WLSADMIN = "weblogic";
     String WLSADMINPWD = "weblogic";

     String VENDORNAME = "WorkshopSampleControl";

}
