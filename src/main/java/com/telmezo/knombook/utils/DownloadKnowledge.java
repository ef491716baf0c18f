/*
 * Keeps a user library folder under the telmezo_home system property in step with files served
 * over HTTP. compareAdvisorFiles fetches a remote XML file and reports whether its text matches
 * the local copy. replaceAdvisorFile uses dowanLoadFile to save a zip into the user subfolder,
 * then hands it to an Ant init target through AntRunner. doUnZip extracts an archive and uses
 * isInsideDirectory to refuse entries that resolve outside the target folder, and
 * recursivelyDeleteDirectory removes a folder tree. The instance methods mostly report failure
 * through their return values rather than by throwing.
 */
package com.telmezo.knombook.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

public class DownloadKnowledge {

	/**
	 * Only the last folder level is created with mkdir, so this returns false when the
	 * telmezo_home folder itself is missing; a user_lib folder that already exists also yields
	 * true.
	 */
	public boolean createAdvisorFolders(){
		String filesep = System.getProperty("file.separator");
		String fileLocaldir = System.getProperty("telmezo_home") + filesep
		+ "user_lib";
		String fileName = "AdvisorGeneralChecks.xml";
		String fileLocalpath = fileLocaldir + filesep + fileName;
		File f = new File(fileLocaldir);
		if (!f.exists()){
			f.mkdir();
		}
		return f.exists();
	}
	
	/**
	 * Returns "equal" or "unequal" after reading both files, "webPathProblem" for a missing remote
	 * file or a malformed URL, and null when any other exception occurs.
	 */
	public String compareAdvisorFiles(){
		URL url = null;
		String outcome = null;
		String filesep = System.getProperty("file.separator");
		String fileLocaldir = System.getProperty("telmezo_home") + filesep
				+ "user_lib";
		String fileName = "AdvisorGeneralChecks.xml";
		String fileLocalpath = fileLocaldir + filesep + fileName;
		InputStream is = null;
		DataInputStream dis = null;
		String s = null;
		String onlineSource = "";
		String localSource = "";
		String fileWebpath = "http://support.vendor.example/CusotmChecks/user@mail.example/" + fileName;

		try {
			url = new URL(fileWebpath);
			is = url.openStream();
			dis = new DataInputStream(new BufferedInputStream(is));
			// Lines are joined without separators, so differences only in line breaks do not count
			// as changes.
			while ((s = dis.readLine()) != null) {
				onlineSource += s;
			}
			// A missing local file leaves localSource empty, so the result is "unequal" unless the
			// remote file is also empty.
			File f = new File(fileLocalpath);
			if (f.exists()) {
				dis = new DataInputStream(new FileInputStream(fileLocalpath));
				while ((s = dis.readLine()) != null) {
					localSource += s;
				}
			}

			if (onlineSource.equals(localSource)) {
				outcome = "equal";
			} else {
				outcome = "unequal";
			}
		} catch (FileNotFoundException fnf) {
			outcome = "webPathProblem";

		} catch (MalformedURLException mue) {
			outcome = "webPathProblem";
		} catch (IOException ioe) {

		} catch (Exception e) {
			
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (dis != null) {
					dis.close();
				}
			} catch (IOException ioe) {
			}
		}
		return outcome;
	}
	
	/**
	 * fname picks the remote subfolder. The archive is always saved as knombunch.zip in
	 * user_lib/user, replacing any earlier copy. Returns true only when the download wrote at
	 * least one byte and the Ant init target ran without throwing.
	 */
	public boolean replaceAdvisorFile(String fname){
		boolean fileReplaced = false;
		boolean isDownloaded = false;
		boolean isUnzipped = false;
		URL _url = null;
		String outcome = null;
		String filesep = System.getProperty("file.separator");
		String fileLocaldir = System.getProperty("telmezo_home") + filesep
		+ "user_lib"+filesep+"user";
		String fileName = "knombunch.zip";
		String fileLocalpath = fileLocaldir + filesep + fileName;
		OutputStream out = null;
		URLConnection conn = null;
		InputStream in = null;
		String fileWebpath = null;
		fileWebpath = "http://203.0.113.10/knombank/CustomChecks/" + fname + "/"+fileName;
				
		fileLocalpath = fileLocaldir + filesep+ fileName;
		isDownloaded = dowanLoadFile(fileWebpath,fileLocalpath);


		if (isDownloaded) {
			String fileNameIs = fileLocalpath;
			AntRunner antRunner = new AntRunner();		
			try{
					String homepath = System.getProperty("telmezo_home") + filesep
					+ "user_lib"+filesep+"user";
					HashMap m = new HashMap();
					// run the Ant "init" target in the user folder with the downloaded archive name
		            antRunner.init(null, homepath);
		            // The value passed here is the same fixed name the download step used for the
		            // saved archive.
		            m.put("zip_file_name", "knombunch.zip");
		            antRunner.setProperties(m, true);
		            antRunner.runTarget("init");
		            fileReplaced = true;
		            
				}catch(Exception e){
					e.printStackTrace();
				}
		}
		return fileReplaced;
	}
	
	/**
	 * Copies the response body to destinationpath in 1024-byte chunks. It returns true only if at
	 * least one byte was written, so an empty response leaves an empty file and returns false. Any
	 * exception prints the same message and yields false.
	 */
	public boolean dowanLoadFile(String sourcepath, String destinationpath){
		BufferedOutputStream out = null;
		InputStream in = null;
		boolean isDownloaded = false;

		try {
			URL url = new URL(sourcepath);
			URLConnection conn = url.openConnection();
			in = conn.getInputStream();
			out = new BufferedOutputStream(new FileOutputStream(destinationpath));
			byte[] buffer = new byte[1024];
			int numRead;
			long numWritten = 0;
			while ((numRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, numRead);
				numWritten += numRead;
			}
			if (numWritten > 0) {
				isDownloaded = true;
			}
		} catch (FileNotFoundException fnfound) {
			System.out.println("No knom selected to download.");
		} catch (Exception exception) {
			System.out.println("No knom selected to download.");
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException ioe) {
			}
		}
		return isDownloaded;
	}
	
	/**
	 * Extracts every entry under destinationpath and creates missing parent folders. Returns true
	 * once at least one file entry has been written, even if a later entry fails; an archive
	 * holding only directories yields false.
	 */
	public boolean doUnZip(String sourcepath, String destinationpath){
	    int BUFFER = 2048;
	    boolean isUnzipped = false;
	    
	    BufferedOutputStream dest = null;
	    BufferedInputStream is = null;
	    ZipFile zipfile = null;
	    try
	    {

	      zipfile = new ZipFile(sourcepath); 
	      Enumeration e = zipfile.entries();
	      while(e.hasMoreElements()) 
	      {
	        ZipEntry entry = (ZipEntry) e.nextElement();
	        is = new BufferedInputStream (zipfile
	          .getInputStream(entry)); 
	        int count;
	        byte data[] = new byte[BUFFER];
	        // write the files to the disk
	        	        
	        File f = new File(destinationpath+System.getProperty("file.separator")+entry.getName());
	        // This check runs before anything is created for the entry, so a name such as ../x
	        // stops the whole extraction, while files already written stay on disk.
	        if (!isInsideDirectory(destinationpath, f)) {
	        	is.close();
	        	throw new IOException("Zip entry outside of target directory: " + entry.getName());
	        }
	        if (entry.isDirectory()) {
	        	f.mkdirs();
	        	is.close();
	        	continue;
	        }
	        File parent = f.getParentFile();
	        if (parent != null && ! parent.exists()) {
	        	parent.mkdirs();
	        }
	        	        
	        FileOutputStream fos = new FileOutputStream(f);
	        dest = new 
	          BufferedOutputStream(fos, BUFFER);
	        
	        while ((count = is.read(data, 0, BUFFER)) 
	          != -1) 
	        {
	           dest.write(data, 0, count);
	        } 
	        // close the file
	        dest.flush();
	        dest.close();
	        isUnzipped = true;
	        is.close();
	      } 
	      zipfile.close();
	    } 
	    catch(Exception e)
	    {	     
	    	e.printStackTrace();
	    }
	    finally
	    {
	      IOUtils.closeQuietly(is);
	      IOUtils.closeQuietly(dest);
	      IOUtils.closeQuietly(zipfile);
	    }
		return isUnzipped;
	}

	private static boolean isInsideDirectory(String destinationpath, File f) throws IOException {
		String sep = System.getProperty("file.separator");
		// Canonical paths resolve .. and symbolic links. The trailing separator on the prefix
		// stops a sibling such as /out2 from matching the base /out.
		String base = new File(destinationpath + sep).getCanonicalPath();
		String target = f.getCanonicalPath();
		String prefix = base.endsWith(sep) ? base : base + sep;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * Children are deleted depth-first before the folder itself, because File.delete only removes
	 * empty directories; individual delete failures are ignored.
	 */
	public static void recursivelyDeleteDirectory(File dir) throws IOException {
	       if (dir == null || !dir.isDirectory()) {
	          throw new IllegalArgumentException(dir + " not a directory");
	       }

	       File[] entries = dir.listFiles();
	       int sz = entries.length;

	       for (int i = 0; i < sz; i++) {
	          if (entries[i].isDirectory()) {
	             recursivelyDeleteDirectory(entries[i]);
	          }
	          else {
	             entries[i].delete();
	          }
	       }

	       dir.delete();
	    }
}
