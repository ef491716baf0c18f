/*
 * Reads only the bytes appended to a log file since the last run and passes them to a subclass
 * through print, keeping the read offset on disk between runs. run asks getStartPoint for the
 * offset. On the first call, recalibarate restores the offset and counter from a tracking file,
 * and only when the log's first line still matches the one stored there. Each chunk of up to
 * bufferSize_ bytes goes to print and only then is the new offset persisted, so a failing print
 * leaves the offset where it was and the same bytes are read again next time. clear is called
 * whenever the file is missing or reading has to start from zero.
 */
package com.telmezo.utils;

import org.apache.commons.io.IOUtils;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.loganalyzer.domain.LogFile;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

public abstract class BaseLogFollower {

    protected LogFile logFile;
    protected int logId=1;
    protected long counter=0l;
    protected String lastLine=null;
    protected static final String lineSeparator = System.getProperty("line.separator");
    /**
     * Part of the tracking file name, together with logId; persist, recalibarate and
     * deleteTrackingFile must all build the same name.
     */
    protected String trackerPrefix=null;
    /**
     * Largest chunk read at once; a read that fills the whole buffer tells run that more data may
     * remain.
     */
    private int bufferSize_ = 100000;
    private File file_;
    /**
     * Byte offset up to which content has already been handed to print; 0 means no offset is known
     * yet, which triggers recalibration.
     */
    private long lastPosition;
    private String firstLine;

    public BaseLogFollower(LogFile logFile){
        this.logFile=logFile;
        this.file_=new File(logFile.getPath());
        this.logId=logFile.getId();
    }
    
    public abstract void print(String text);
    
    public abstract void clear();

    /**
     * Returns -1 when there is nothing to read, either because the file is gone (after calling
     * clear) or because its length equals the stored offset. The length check comes before
     * recalibration, so an empty file with offset 0 is skipped without touching the tracking file.
     * If the offset is still 0 after recalibrating, clear lets the subclass start fresh before the
     * full file is re-read.
     */
    private long getStartPoint(){
        if(!file_.exists()){
            clear();
            return -1L;
        }else{
        	if(file_.length() == lastPosition){
        		return -1L;
    		}
        	if(lastPosition==0L){
        		recalibarate();
        	}
            if(lastPosition > file_.length()){
                lastPosition = 0L;
                deleteTrackingFile();
                recalibarate();
            }
            if(lastPosition==0L){
                clear();    
            }
        }
        return lastPosition;
    }
    
    private void updateStartPoint(long pos){
        lastPosition = pos;
        persist();
    }
    
    public void run() {
        long startingPoint_=getStartPoint();
        if(startingPoint_==-1){
            //log file does`t exist or size doesnot change so no need to hit the disk
            return;
        }
        // Each loop pass reopens the file and skips to startingPoint_. Example: 250000 new bytes
        // are read as 100000, 100000 and 50000, and the last, shorter read ends the loop. Exactly
        // 100000 new bytes take a second pass that reads -1 and stops.
        byte[] byteArray = new byte[bufferSize_];
        boolean allDataRead = false;
        int numBytesRead = 0;
        while (file_.exists() && !allDataRead) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file_);
                BufferedInputStream bis = new BufferedInputStream(fis);
                if (startingPoint_ > 0) {
                    bis.skip(startingPoint_);
                }
                numBytesRead = bis.read(byteArray, 0, byteArray.length);
                Log.logMessage("read byte Array : " + byteArray, Log.DEBUG);
                // clean up
                bis.close();
                fis.close();
            } catch (IOException e) {
                Log.logMessage("failed to read byte array from input stream: " + e.getMessage(), Log.ERROR);
                e.printStackTrace();
                numBytesRead = -1;
            } finally {
                IOUtils.closeQuietly(fis);
            }

            boolean dataWasFound = numBytesRead > 0;
            Log.logMessage("Bytes read: " + numBytesRead + " dataWasFound: " + dataWasFound, Log.DEBUG);
            if (dataWasFound) {
                startingPoint_ += numBytesRead;
                Log.logMessage("read byte Array : " + byteArray, Log.DEBUG);
                //print process
                String output = new String(byteArray,0,numBytesRead);
                try{
                	print(output);
                }catch(Exception e){
                	Log.logMessage("output string : " + output, Log.DEBUG);
                	Log.error("Failed to update with data: " + e.getMessage());
                	return;
                }
                // Saved only after print succeeds, so the persisted offset never runs ahead of the
                // data the subclass has accepted.
                updateStartPoint(startingPoint_);
            }	   
            allDataRead = numBytesRead < byteArray.length;
        }
    }

    /**
     * Writes three lines in the order recalibarate reads them: the log's first line, the offset,
     * and counter. The directory is created on demand, and a failure to open the file is only
     * logged.
     */
    private void persist() {
        File dir = new File(ApplicareProperties.APPLICARE_HOME + "/" + "aop/data/"+ ServerRuntimeService.getApplicareServerName());
        if(!dir.exists()){
            dir.mkdirs();
        }
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(dir +"/"+trackerPrefix+logId);
            writer.println(firstLine);
            writer.println(lastPosition);
            writer.println(counter);
        } catch (FileNotFoundException e) {
            Log.error("Log analyzer persist error",e);
            e.printStackTrace();
        }finally{
            if(writer!=null){
                writer.close();
            }
        }
    }

    /**
     * Uses the same path as persist. With the file gone, the next recalibration keeps offset 0 and
     * the whole log is read again.
     */
    public void deleteTrackingFile() {
        File file = new File(ApplicareProperties.APPLICARE_HOME + "/" + "aop/data/"+ ServerRuntimeService.getApplicareServerName()+"/"+trackerPrefix+logId);
        if(file.exists()){
            file.delete();
        }
    }

    /**
     * Takes the log's current first line as its identity. A stored offset is reused only when the
     * tracking file starts with that same line; otherwise lastPosition and counter keep their
     * values. Any read or parse error is logged and leaves them unchanged.
     */
    private void recalibarate(){
        //firstLine
        BufferedReader logReader = null;
        try{
            logReader = new BufferedReader(new FileReader(file_));
            firstLine = logReader.readLine();
        }catch(Exception e){
            Log.error("Log follower recaliberate error",e);
            e.printStackTrace();
        }finally{
            if(logReader!=null){
                try {
                    logReader.close();
                } catch (IOException e) {
                }
            }
        }
        
        File file = new File(ApplicareProperties.APPLICARE_HOME + "/" + "aop/data/"+ ServerRuntimeService.getApplicareServerName()+"/"+trackerPrefix+logId);
        if(!file.exists()){
            return;
        }
        BufferedReader input = null;
        try {
            input = new BufferedReader(new FileReader(file));
            //recalibarate it only if firstLine equals otherwise reread from the beginning
            if(firstLine.equals(input.readLine())){
                lastPosition=Long.parseLong(input.readLine());
                counter=Long.parseLong(input.readLine());
            }
        } catch (Exception e) {
            Log.error("Log analyzer recaliberate error",e);
            e.printStackTrace();
        }finally{
            if(input!=null){
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
