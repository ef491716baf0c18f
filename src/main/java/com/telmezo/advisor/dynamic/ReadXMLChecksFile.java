/*
 * Stores lists of check objects, and classpath strings, as XML through XStream, reading them from
 * local files or remote URLs and writing them to local files. Readers build an XStream on a DOM
 * driver, restrict it with allowCheckTypes, and map the list root to "custom-checks" and each
 * element to "custom-check". Writers use the same aliases, so a file written here parses back as
 * the same list. The add methods read the whole file, append one item and rewrite it, so they
 * depend on the matching reader. Read failures are logged and give an empty list instead of an
 * exception, and writers return true only once the write and close have finished.
 */
package com.telmezo.advisor.dynamic;

import com.telmezo.advisor.checks.CustomCheck;
import com.telmezo.advisor.checks.CustomGeneralCheck;
import com.telmezo.advisor.service.AdvisorSummeryBean;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ReadXMLChecksFile {

    /**
     * Appends by rewriting the whole file: it loads the current checks, adds the new one at the
     * end, then serializes the full list. If the file is missing or unreadable the reader gives an
     * empty list, so the file then holds only the new check.
     */
    public boolean addChecksInfotoCheck(String strFilePath, CustomCheck customCheck) {
        boolean status = false;

        List<CustomCheck> dataList = getCollectionOfChecksByXML(strFilePath);

        dataList.add(customCheck);

        XStream xstream = new XStream();
        // These aliases must match the ones in getCollectionOfChecksByXML, or the reader will not
        // map the root and elements back to a list of CustomCheck.
        xstream.alias("custom-checks", List.class);
        xstream.alias("custom-check", CustomCheck.class);

        String xmlString = xstream.toXML(dataList);

        if (xmlString != null) {
            FileOutputStream fout;
            try {
                new File(strFilePath).getAbsoluteFile().getParentFile().mkdirs();
                // Opening the stream truncates the existing file before the new XML is written.
                // The writer encodes in UTF-8, the charset the readers decode.
                fout = new FileOutputStream(strFilePath);
                OutputStreamWriter out = new OutputStreamWriter(fout, "UTF-8");
                out.write(xmlString);

                out.close();
                // Set only after write and close both succeed, so any IOException leaves the
                // result false.
                status = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                System.err.println(e);
            }
        }
        return status;

    }

    /**
     * Replaces the file's contents with the given list as is, with no read first, so checks absent
     * from the list are dropped from the file.
     */
    public boolean updateChecksInfotoCheck(String strFilePath, List<CustomCheck> dataList) {
        boolean status = false;



        XStream xstream = new XStream();
        xstream.alias("custom-checks", List.class);
        xstream.alias("custom-check", CustomCheck.class);

        String xmlString = xstream.toXML(dataList);

        if (xmlString != null) {
            FileOutputStream fout;
            try {
                fout = new FileOutputStream(strFilePath);
                OutputStreamWriter out = new OutputStreamWriter(fout, "UTF-8");
                out.write(xmlString);

                out.close();
                status = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                System.err.println(e);
            }
        }
        return status;

    }

    /**
     * Fetches the XML over HTTP through URLUtil with an empty parameter map and parses it as a
     * list of CustomCheck. Any failure, including a type that the security setup rejects, is
     * logged and gives an empty list.
     */
    public List<CustomCheck> getCollectionOfChecksByXMLbyURL(String url) {

        List<CustomCheck> dataList = new ArrayList<CustomCheck>();

        XStream xstream = new XStream(new DomDriver());
        allowCheckTypes(xstream);
        xstream.alias("custom-checks", List.class);
        xstream.alias("custom-check", CustomCheck.class);

        try {

            Map<String, String> params = new HashMap<String, String>();

            String finalMessageTOSendGUI = "";
            AdvisorSummeryBean advisorSummeryBean = null;
            try {
                String remoteXML = URLUtil.getInstance().getPage(url, params);
                // The cast is unchecked, so a document whose root is not a list fails here and is
                // caught below.
                dataList = (List<CustomCheck>) xstream.fromXML(remoteXML);
            } catch (Exception e) {
                Log.error("Unable to get data from remote URL : " + url, e);
            }

        } catch (Exception e) {
            System.out.println("Exception " + e.getMessage());
        }

        return dataList;
    }

    /**
     * Local-file counterpart of getCollectionOfChecksByXMLbyURL. A missing file, malformed XML or
     * a disallowed type is logged and gives an empty list.
     */
    public List<CustomCheck> getCollectionOfChecksByXML(String filepath) {

        List<CustomCheck> dataList = new ArrayList<CustomCheck>();

        XStream xstream = new XStream(new DomDriver());
        allowCheckTypes(xstream);
        xstream.alias("custom-checks", List.class);
        xstream.alias("custom-check", CustomCheck.class);

        FileInputStream fis = null;


        try {
            try {
                fis = new FileInputStream(filepath);
                dataList = (List<CustomCheck>) xstream.fromXML(fis);
            } catch (Exception e) {
                Log.error("Unable to get data from remote URL " + "" + filepath, e);
            }
        } catch (Exception ex) {
            System.out.println("Exception " + ex.getMessage());
        }




        return dataList;
    }

    /**
     * Same overwrite as updateChecksInfotoCheck but for CustomGeneralCheck. Both kinds share the
     * "custom-check" element name, so nothing in the XML tells them apart; the reader used decides
     * the class.
     */
    public boolean updateNonMBeanChecksInfotoCheck(String strFilePath, List<CustomGeneralCheck> dataList) {
        boolean status = false;

        XStream xstream = new XStream();
        xstream.alias("custom-checks", List.class);
        xstream.alias("custom-check", CustomGeneralCheck.class);

        String xmlString = xstream.toXML(dataList);

        if (xmlString != null) {
            FileOutputStream fout;
            try {
                fout = new FileOutputStream(strFilePath);
                OutputStreamWriter out = new OutputStreamWriter(fout, "UTF-8");
                out.write(xmlString);

                out.close();
                status = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                System.err.println(e);
            }
        }
        return status;
    }

    /**
     * Read-append-rewrite for general checks. It relies on getCollectionOfGeneralChecksByXML using
     * the same aliases as the writer below.
     */
    public boolean addNonMBeanChecksInfotoCheck(String strFilePath, CustomGeneralCheck customGeneralCheck) {
        boolean status = false;

        List<CustomGeneralCheck> dataList = getCollectionOfGeneralChecksByXML(strFilePath);

        dataList.add(customGeneralCheck);

        XStream xstream = new XStream();
        xstream.alias("custom-checks", List.class);
        xstream.alias("custom-check", CustomGeneralCheck.class);

        String xmlString = xstream.toXML(dataList);

        if (xmlString != null) {
            FileOutputStream fout;
            try {
                new File(strFilePath).getAbsoluteFile().getParentFile().mkdirs();
                fout = new FileOutputStream(strFilePath);
                OutputStreamWriter out = new OutputStreamWriter(fout, "UTF-8");
                out.write(xmlString);

                out.close();
                status = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                System.err.println(e);
            }
        }
        return status;

    }

    /**
     * Parses a local file as a list of CustomGeneralCheck. Every failure is logged and gives an
     * empty list, so callers such as addNonMBeanChecksInfotoCheck never get null from a failed
     * read.
     */
    public List<CustomGeneralCheck> getCollectionOfGeneralChecksByXML(String filepath) {

        List<CustomGeneralCheck> dataList = new ArrayList<CustomGeneralCheck>();

        XStream xstream = new XStream(new DomDriver());
        allowCheckTypes(xstream);
        xstream.alias("custom-checks", List.class);
        xstream.alias("custom-check", CustomGeneralCheck.class);

        FileInputStream fis = null;


        try {
            try {
                fis = new FileInputStream(filepath);
                dataList = (List<CustomGeneralCheck>) xstream.fromXML(fis);
            } catch (Exception e) {
                Log.error("Unable to get data from remote URL " + "" + filepath, e);
            }
        } catch (Exception ex) {
            System.out.println("Exception " + ex.getMessage());
        }




        return dataList;
    }

    /**
     * Remote counterpart of getCollectionOfGeneralChecksByXML. It fetches through URLUtil with no
     * parameters, and any error gives an empty list.
     */
    public List<CustomGeneralCheck> getCollectionOfNonMBeanChecksByXMLbyURL(String url) {

        List<CustomGeneralCheck> dataList = new ArrayList<CustomGeneralCheck>();

        XStream xstream = new XStream(new DomDriver());
        allowCheckTypes(xstream);
        xstream.alias("custom-checks", List.class);
        xstream.alias("custom-check", CustomGeneralCheck.class);

        try {

            Map<String, String> params = new HashMap<String, String>();


            String finalMessageTOSendGUI = "";

            try {
                String remoteXML = URLUtil.getInstance().getPage(url, params);
                dataList = (List<CustomGeneralCheck>) xstream.fromXML(remoteXML);
            } catch (Exception e) {
                Log.error("Unable to get data from remote URL " + "" + url, e);
            }

        } catch (Exception e) {
            System.out.println("Exception " + e.getMessage());
        }

        return dataList;
    }

    /**
     * Splits a comma-separated string into entries and writes them under a "classpath" root. For
     * example "a.jar,b.jar" gives two string elements. StringTokenizer skips empty tokens, so
     * "a.jar,,b.jar" also gives two, and an empty string writes an empty list.
     */
    public boolean writeClassPathEntry(String strFilePath, String classpathEntry) {
        boolean status = false;

        List<String> dataList = new ArrayList<String>();

        StringTokenizer st = new StringTokenizer(classpathEntry, ",");
        while (st.hasMoreTokens()) {
            dataList.add(st.nextToken());
        }

        XStream xstream = new XStream();
        xstream.alias("classpath", List.class);

        String xmlString = xstream.toXML(dataList);

        if (xmlString != null) {
            FileOutputStream fout;
            try {
                new File(strFilePath).getAbsoluteFile().getParentFile().mkdirs();
                fout = new FileOutputStream(strFilePath);
                OutputStreamWriter out = new OutputStreamWriter(fout, "UTF-8");
                out.write(xmlString);
                out.close();
                status = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                System.err.println(e);
            }
        }
        return status;

    }

    /**
     * Reads a classpath list written by writeClassPathEntry from a URL. Only default security is
     * set up here, with no check packages allowed, because the expected content is just a list of
     * strings.
     */
    public List<String> getCollectionOfClasspathOfJavaKnom(String url) {

        List<String> dataList = new ArrayList<String>();

        XStream xstream = new XStream(new DomDriver());
        XStream.setupDefaultSecurity(xstream);
        xstream.alias("classpath", List.class);

        try {

            Map<String, String> params = new HashMap<String, String>();


            String finalMessageTOSendGUI = "";

            try {
                String remoteXML = URLUtil.getInstance().getPage(url, params);
                dataList = (List<String>) xstream.fromXML(remoteXML);
            } catch (Exception e) {
                Log.error("Unable to get data from remote URL " + url, e);
            }

        } catch (Exception e) {
            System.out.println("Exception " + e.getMessage());
        }

        return dataList;
    }

    /**
     * Must run before any fromXML call: it enables XStream's default allow-list, then permits
     * every class in the packages of CustomCheck and CustomGeneralCheck and their subpackages,
     * which the "**" wildcard matches.
     */
    private static void allowCheckTypes(XStream xstream) {
        XStream.setupDefaultSecurity(xstream);
        xstream.allowTypesByWildcard(new String[] {CustomCheck.class.getPackage().getName() + ".**"});
        xstream.allowTypesByWildcard(new String[] {CustomGeneralCheck.class.getPackage().getName() + ".**"});
    }
}
