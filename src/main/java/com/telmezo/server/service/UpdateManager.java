/*
 * Checks a remote update site for a newer release of the running application and downloads its
 * update archive. The constructor reads the running version from a classpath properties file.
 * checkUpdates fetches a JSON descriptor with the caller's account credentials and decides whether
 * the update applies. update(email, password) then starts a FileDownload and registers this object
 * as its observer, and the observer callback checks the archive's size and moves it into the
 * updates directory. getStatus renders the shared fields as XML for polling clients, and a check
 * cannot start while another check or a download is active.
 */
package com.telmezo.server.service;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.server.domain.UpdateDescriptor;
import com.telmezo.utils.FileDownload;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;

public class UpdateManager implements Observer {

    /**
     * Base address of the update site; "/update.do" is appended both for the descriptor request
     * and for the archive download.
     */
    protected String updateUrl = ApplicareProperties.get("applicare.updateUrl");
    /**
     * Running version read in the constructor; it stays null if the properties resource or its
     * "version" key is missing.
     */
    protected String version;
    /**
     * True only after the last check found a descriptor newer than the running version, with the
     * running version not below the descriptor's minimum allowed version.
     */
    private boolean updatable;
    private String status = "";
    /**
     * Non-null only while a download is running: set by update(email, password) and cleared by the
     * observer callback once the download reports a status above zero.
     */
    protected FileDownload fileDownload;
    /**
     * Descriptor from the last successful check, reset to null when each check starts; its size is
     * later compared with the downloaded file.
     */
    private UpdateDescriptor descriptor;
    /**
     * The archive is downloaded here as update.jar and moved to updatesDir once its size matches.
     */
    private File downloadDir = new File(ApplicareProperties.APPLICARE_HOME+"/tmp/downloads");
    private File updatesDir = new File(ApplicareProperties.APPLICARE_HOME + "/tmp/updates");
    /**
     * Read and written only under synchronized(this), so two checks cannot run at the same time.
     */
    private boolean checkLock = false;

    public UpdateManager() {
        // If the resource is missing, inStream is null, load throws, and the empty catch leaves
        // version null.
        InputStream inStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("applicare-info.properties");
        Properties props = new Properties();
        try {
            props.load(inStream);
            version = props.getProperty("version");
        } catch(Exception ex) {
        } finally {
            // Runs whether or not load succeeded; closeQuietly accepts the null stream left by a
            // missing resource.
            IOUtils.closeQuietly(inStream);
        }
    }

    /**
     * Example: with no descriptor, no download and status "Checking for updates...", the result is
     * <data><desc updatable="false" status="Checking for updates..." updating="false" /></data>.
     * Text values are XML-escaped so quotes or ampersands cannot break the attributes.
     */
    public String getStatus() {
        StringBuilder sb = new StringBuilder("<data>");
        sb.append("<desc ");

        // Update available?
        sb.append("updatable=\"").append(updatable).append("\" ");

        // Status message
        sb.append("status=\"").append(StringEscapeUtils.escapeXml(status)).append("\" ");

        // Currently updating?
        sb.append("updating=\"").append(fileDownload!=null).append("\" ");

        // Descriptor set?
        if(descriptor!=null) {
            sb.append("updateVersion=\"").append(StringEscapeUtils.escapeXml(descriptor.getVersion())).append("\" ");   // Update version
            sb.append("size=\"").append(descriptor.getSize()).append("\" ");     // Update size
            sb.append("description=\"").append(StringEscapeUtils.escapeXml(descriptor.getDesc())).append("\" "); // Description
        }

        sb.append("/></data>");
        return sb.toString();
    }

    public void checkUpdates(String email, String password) {
        // Test-and-set of checkLock under the monitor: a concurrent check or an active download
        // makes this call return without doing anything.
        synchronized(this) {
            if(checkLock || fileDownload!=null) {
                return;
            }
            checkLock = true;
        }
        try {

            // Fields are reset first so getStatus shows the check in progress and no stale
            // descriptor.
            status = "Checking for updates...";
            updatable = false;
            descriptor = null;

            // Get type "desc" descriptor
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("type", "desc");
                params.put("email", email);
                params.put("password", password);
                String s = URLUtil.getInstance().getPage(updateUrl + "/update.do", params);
                Gson gson = new Gson();
                // A network or JSON failure is logged and leaves descriptor null, which selects
                // the failure message below.
                descriptor = gson.fromJson(s, UpdateDescriptor.class);
            } catch(Exception ex) {
                Log.error("Failed to get update descriptor from support site", ex);
            }

            if(descriptor!=null) {
                // Example: running 3.1.0 with descriptor version 3.2.0 and minimum 3.0.5 is
                // updatable. With minimum 3.1.5, the running version is older than the minimum, so
                // the update is refused.
                updatable = isNewerVersion(parseVersion(version), parseVersion(descriptor.getVersion()))
                            && !isNewerVersion(parseVersion(version), parseVersion(descriptor.getMinAllowedVersion()));
                if(updatable) {
                    status = "An update is available for download.";
                } else {
                    status = "No new updates are available for your Applicare version.";
                }
            } else {
                status = "Failed to contact update site. Please make sure your support account has permission to download Applicare.";
            }
        } finally {
            // Released in finally, so an exception from version parsing does not block later
            // checks.
            synchronized(this) {
                checkLock = false;
            }
        }
    }

    /**
     * Takes a bare "major.minor.patch" string, or a longer text containing the product name
     * searched for, in which case the version is the word after the space that follows the name.
     * For example, "<name> 3.2.1 build" becomes "3.2.1" and then {3,2,1}. Anything but three
     * dot-separated parts throws RuntimeException, and non-numeric parts throw
     * NumberFormatException.
     */
    protected int[] parseVersion(String v) {
        String s = v;
        if(v.indexOf("Applicare") > -1) {
            // If no space follows the name, indexOf yields -1, the +1 makes it 0, and the whole
            // string is kept and then fails to parse.
            s = v.substring(v.indexOf(" ", v.indexOf("Applicare"))+1);
            s = s.indexOf(" ") > -1 ? s.substring(0, s.indexOf(" ")) : s;
        }
        
        String[] tokens = s.split("\\.");
        if(tokens.length!=3) {
            throw new RuntimeException("Invalid version string "+v);
        }
        int[] ret = new int[3];
        for(int i = 0; i < tokens.length; i++) {
            ret[i] = Integer.parseInt(tokens[i]);
        }
        return ret;
    }

    /**
     * Compares major, then minor, then patch; equal versions give false. Example: {3,1,9} against
     * {3,2,0} has equal majors and 1 < 2, so the result is true.
     */
    protected boolean isNewerVersion(int[] current, int[] newer) {
        if(current[0] < newer[0]) {
            return true;
        } else if(current[0] == newer[0] && current[1] < newer[1]) {
            return true;
        } else if(current[0] == newer[0] && current[1] == newer[1] && current[2] < newer[2]) {
            return true;
        } else {
            return false;
        }
    }

    public void update(String email, String password) {
        // Does nothing unless the last check marked an update available and no download is
        // running.
        if(fileDownload==null && updatable && descriptor!=null) {

            // Start downloading the update archive
            try {
                downloadDir.mkdirs();
                // Credentials are URL-encoded into the query string. String.valueOf turns a null
                // email into the text "null", while a null password makes encode throw into the
                // catch below.
                fileDownload = new FileDownload(new URL(updateUrl + "/update.do?type=update&email="+URLEncoder.encode(String.valueOf(email), "UTF-8")+"&password="+URLEncoder.encode(password, "UTF-8")), downloadDir.getAbsolutePath(), "update.jar");
                // The observer callback is the only place that moves the archive and clears
                // fileDownload.
                fileDownload.addObserver(this);
            } catch(Exception ex) {
                Log.error("Failed to initiate download of updates", ex);
            }
        }
    }


    /**
     * Called by the FileDownload as it progresses; the state is read from the field, not from the
     * Observable argument.
     */
    public void update(Observable o, Object arg) {

        // 0 = downloading, 2 = complete, 4 = failed
        int state = fileDownload.getStatus();
        switch(state) {
            case FileDownload.DOWNLOADING:
                // Progress is rounded to a whole percent, e.g. 42.6 becomes "43%".
                status = "Downloading update archive... "+Math.round(fileDownload.getProgress())+"%";
                break;

            case FileDownload.ERROR:
                status = "Failed to download update archive. Please try again or contact Example Vendor support.";
                break;

            // Looks for update.jar in the download directory. A size that differs from the
            // descriptor's deletes the file; a matching size moves it into updatesDir.
            case FileDownload.COMPLETE:
                try {
                    // Get the downloaded jar file
                    for(File file: downloadDir.listFiles()) {
                        if(!file.getName().equals("update.jar")) {
                            continue;
                        } else if(file.length()!=descriptor.getSize()) {
                            Log.error("Downloaded update archive contains invalid file size.");
                            status = "Downloaded archive file size soe not match with size reported on update site. Please try downloading again or contact Example Vendor support.";
                            file.delete();
                        } else {

                            // Move the update file into updates dir
                            updatesDir.mkdirs();
                            File newFile = new File(updatesDir.getAbsolutePath()+"/"+file.getName());
                            // An earlier archive with the same name is removed first, so it cannot
                            // block the rename.
                            if(newFile.exists()) {
                                newFile.delete();
                            }
                            // If the rename fails, the file stays in the download directory and
                            // the message tells the user where to move it by hand.
                            if(file.renameTo(newFile)) {
                                status = "Download of update archive complete. Please follow the update steps specified in version notes.";
                            } else {
                                status = "Download of update archive complete, but failed to move file "+file.getAbsolutePath()+" to folder "+updatesDir.getAbsolutePath()+". Please move the file manually and follow the update steps specified in version notes.";
                            }
                        }

                    }
                } catch(Exception ex) {
                    status = "Unexpected error: "+ex.getMessage();
                    Log.error("Error downloading update archive", ex);
                }

                break;
        }

        // A status above zero ends the download, while DOWNLOADING progress keeps it. Observers
        // are detached and fileDownload is cleared, so new checks and downloads can start.
        if(fileDownload.getStatus()>0) {
            fileDownload.deleteObservers();
            fileDownload = null;
        }
        
    }
    
}
