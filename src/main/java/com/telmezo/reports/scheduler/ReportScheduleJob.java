/*
 * Runs as a scheduled Quartz job that fills a compiled Jasper report, exports it to PDF or Excel
 * in a temporary file, and mails it to the schedule's recipients. The ReportSchedule in the job
 * data map supplies the definition map, and execute reads the report name, type, time range and
 * filters from it. Depending on the report name, execute adds computed values to the fill
 * parameters, such as percentiles, server lists, availability splits or staged transaction rows.
 * It then fills against a pooled JDBC connection, exports, mails the file, and finally closes the
 * connection and deletes the file. writeNode and CustomComparator turn transaction trace trees
 * into text for the trace report.
 */
package com.telmezo.reports.scheduler;

import com.telmezo.aop.proto.TransactionDef.TraceContextProto;
import com.telmezo.aop.proto.TransactionDef.TransactionProto;
import com.telmezo.availability.ServerAvailabilityController;
import com.telmezo.availability.dao.ServerAvailabilityConfigDao;
import com.telmezo.availability.dao.ServerAvailabilityConfigDaoImpl;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.dashboard.dao.GenericSettingsDaoImpl;
import com.telmezo.profiling.dao.TransactionDao;
import com.telmezo.profiling.dao.TransactionDaoImpl;
import com.telmezo.reports.ReportGeneratorService;
import com.telmezo.reports.domain.ReportSchedule;
import com.telmezo.reports.mailauto.SendingEmail;
import com.telmezo.utils.DateRangeUtil;
import com.telmezo.utils.Log;
import com.telmezo.utils.PercentileHelper;
import com.telmezo.utils.ServiceLocator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;

import org.apache.commons.io.IOUtils;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ReportScheduleJob implements Job {

    /**
     * Helpers created with each job object; comparator is only used by writeNode to order sibling
     * trace nodes.
     */
    private GenericSettingsDaoImpl genericSettingsDao = new GenericSettingsDaoImpl();
    private PercentileHelper percentileHelper = new PercentileHelper();
    private TransactionDao transactionDao = new TransactionDaoImpl();
    private CustomComparator comparator = new CustomComparator();
    private ServerAvailabilityConfigDao serverAvailabilityConfigDao = new ServerAvailabilityConfigDaoImpl();
    
    @Override
    public void execute( JobExecutionContext ctx )
        throws JobExecutionException {

        // The schedule is expected under the key "schedule"; its definition map drives every later
        // choice, and its values are read as Strings.
        ReportSchedule s = ( ReportSchedule ) ctx.getJobDetail()
            .getJobDataMap()
            .get( "schedule" );

        // Declared outside the try so the finally block can clear staged data, close the streams
        // and the connection and delete the temp file whatever step fails.
        Connection connection = null;
        File file = null;
        FileOutputStream fout = null;
        InputStream logo = null;
        InputStream rep = null;
        ReportGeneratorService service = null;
        String txnUserId = null;
        try {

            String report = s.getDefinition().get( "report" );
            // Output goes under APPLICARE_HOME/tmp; mkdir creates only the last directory, so
            // APPLICARE_HOME itself must already exist.
            File tmpDir = new File( ApplicareProperties.APPLICARE_HOME + "/tmp" );
            if ( !tmpDir.exists() )
                tmpDir.mkdir();

            String type = s.getDefinition().get( "type" );
            String keyType = s.getDefinition().get( "keyType" );
            String serverName = s.getDefinition().get( "serverName" );

            // The name joins the schedule name with spaces turned into underscores, the current
            // millis and a random number from 1000 to 9999, so "Weekly Sales" gives something like
            // Weekly_Sales-<millis>-4821.pdf; any type other than "excel" gets ".pdf".
            file = new File( tmpDir.getAbsolutePath() + "/" + s.getName().replaceAll( " ", "_" ) + "-" + System.currentTimeMillis() + "-"
                             + ( new Random().nextInt( 9000 ) + 1000 ) + ( "excel".equals( type ) ? ".xls" : ".pdf" ) );

            fout = new FileOutputStream( file );
            logo = getClass().getClassLoader().getResourceAsStream( "images/telmezo_logo_250_250.png" );

            HashMap<String, Object> params = new HashMap<String, Object>();
            // The "timeRange" code is turned into two dates, used as the start and the end of the
            // report window; "c" takes them from the saved "from" and "to" values.
            Date[] dates = "c".equals( s.getDefinition().get( "timeRange" ) )
                ? DateRangeUtil.getDateFromCode( s.getDefinition().get( "from" ), s.getDefinition().get( "to" ) )
                : DateRangeUtil.getDateFromCode( s.getDefinition().get( "timeRange" ) );
            Timestamp fromTimestamp = new Timestamp( dates[0].getTime() );
            Timestamp toTimestamp = new Timestamp( dates[1].getTime() );

            Calendar sCal = Calendar.getInstance();
            // Timestamp.toString gives the creation time in JDBC escape form, and the zone string
            // pairs the display name with the zone ID, both in the server's default zone.
            String createdAt = new Timestamp( sCal.getTime().getTime() ).toString();
            String timeZone = sCal.getTimeZone().getDisplayName() + " " + sCal.getTimeZone().getID();

            params.put( "fromDate", fromTimestamp );
            params.put( "toDate", toTimestamp );
            params.put( "userId", s.getUserId() );
            params.put( "at", createdAt );
            params.put( "zone", timeZone );

            Map<String, Integer> map95 = new HashMap<String, Integer>();
            Map<String, Integer> map75 = new HashMap<String, Integer>();
            Map<String, Integer> map50 = new HashMap<String, Integer>();
            Map<String, Integer> map25 = new HashMap<String, Integer>();
            Map<String, Integer> map5 = new HashMap<String, Integer>();

            // For "Synth" reports, "groups" is split on "::", so "web::db" gives [web, db] and
            // checkGroups "true"; with no groups the report gets an empty list and the string
            // "false".
            if ( report.startsWith( "Synth" ) ) {
                List<String> groupList = new ArrayList<String>();
                String checkGroups = "false";
                if(s.getDefinition().get( "groups" ) != null){
                    String []tokens = s.getDefinition().get( "groups" ).split("\\::");
                    groupList = Arrays.asList(tokens);
                    checkGroups = "true";
                }
                params.put( "groupList", groupList );
                params.put( "checkGroups", checkGroups);
            }

            if ( report.startsWith( "Intelli" ) ) {
                // The DAO returns a list of values per key; the loop below gathers each key's
                // values in per and, on the last one, computes the five percentiles for that key.
                Map<String, ArrayList<Double>> valuesByKey = genericSettingsDao.getReportPercentile( fromTimestamp, toTimestamp, keyType, serverName );
                ArrayList<Double> per = new ArrayList<Double>();
                for ( String key : valuesByKey.keySet() ) {
                    int ndx = 1;
                    int siz = valuesByKey.get( key )
                        .size();
                    for ( Double value : valuesByKey.get( key ) ) {
                        per.add( value.doubleValue() );
                        // all values of this key collected: compute its percentiles
                        if ( ndx == siz ) {
                            double per95 = percentileHelper.evaluate( per, 95 );
                            double per75 = percentileHelper.evaluate( per, 75 );
                            double per50 = percentileHelper.evaluate( per, 50 );
                            double per25 = percentileHelper.evaluate( per, 25 );
                            double per5 = percentileHelper.evaluate( per, 5 );

                            // The int casts drop the fraction, so a 95th percentile of 812.7 is
                            // stored as 812. A key whose list is empty never reaches the
                            // last-value check and gets no map entries.
                            map95.put( key, ( int ) per95 );
                            map75.put( key, ( int ) per75 );
                            map50.put( key, ( int ) per50 );
                            map25.put( key, ( int ) per25 );
                            map5.put( key, ( int ) per5 );
                            // per starts fresh for the next key so its percentiles are not mixed
                            // with the previous key's values.
                            per = new ArrayList<Double>();
                        }
                        ndx++;
                    }
                }
            }
            // The percentile maps are always passed, empty for non-Intelli reports, so every
            // report receives these parameters.
            params.put( "map95", map95 );
            params.put( "map75", map75 );
            params.put( "map50", map50 );
            params.put( "map25", map25 );
            params.put( "map5", map5 );
            params.put( "logo", logo );
            // putAll runs after the computed entries, so any definition key with the same name
            // replaces them; the report-specific blocks below read their filters from params after
            // this merge.
            params.putAll( s.getDefinition() );
            // The definition keeps clientId as text; the templates take the Integer an
            // interactive print passes.
            if ( params.get( "clientId" ) != null )
                params.put( "clientId", Integer.valueOf( ( String ) params.get( "clientId" ) ) );

            if ( report.startsWith( "UserExperience" ) ) {
                String app = ( String ) params.get( "app" );
                if ( report.equals( "UserExperienceReport" ) ) {
                    // Missing city, ip or url filters become the literal "all" in the matching
                    // *Str parameters.
                    String city = ( ( String ) params.get( "city" ) == null ? "all" : ( String ) params.get( "city" ) );
                    params.put( "cityStr", city );

                    String ip = ( ( String ) params.get( "ip" ) == null ? "all" : ( String ) params.get( "ip" ) );
                    params.put( "ipStr", ip );
                }
                String url = ( ( String ) params.get( "url" ) == null ? "all" : ( String ) params.get( "url" ) );
                params.put( "urlStr", url );

                List<String> serverList = new ArrayList<String>();
                // Server choice goes from most to least specific: one named server, then the app's
                // servers for the user, then every known server.
                if ( serverName != null ) {
                    serverList.add( serverName );
                } else if ( app != null ) {
                    serverList = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
                } else {
                    serverList = ServerRuntimeService.getInstance().getAllServerNames();
                }
                
                params.put( "serverList", serverList );
            }
            
            if(report.equals("BusinessTransactionTrace") || report.equals("BusinessTransactionWithoutTrace")){
                String app = ( String ) params.get( "app" );
                List<String> serverNameList = new ArrayList<String>();
                // An app value of "All" selects every server; any other value is resolved through
                // the app and user filter.
                if(app.equals("All"))
                    serverNameList = ServerRuntimeService.getInstance().getAllServerNames();
                else
                    serverNameList = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
                
                String failed = ( String ) params.get( "failed" );
                String slow = ( String ) params.get( "slow" );
                String slamax = ( String ) params.get( "slamax" );
                String slaavg = ( String ) params.get( "slaavg" );
                String trace = ( String ) params.get( "trace" );
                String limit = ( String ) params.get( "limit" );
                int limitVal = 0;
                if(limit != null){
                    try{
                        // A non-numeric limit is printed and limitVal stays 0, which is what
                        // filterTxnReportData then receives.
                        limitVal = Integer.parseInt(limit);
                    }catch(NumberFormatException e){
                        e.printStackTrace();
                    }
                }
                
                txnUserId = ( String ) params.get( "userId" );
                Map<String, TransactionProto> resultMap = transactionDao.filterTxnReportData( fromTimestamp, toTimestamp, serverNameList, failed, slow, slamax, slaavg, trace, limitVal );
                
                for ( Entry<String, TransactionProto> e : resultMap.entrySet() ) {
                    StringBuilder sb = new StringBuilder( "" );
                    // Trace text is built only when a "trace" option is set and the transaction
                    // has a value; if the tree yields no text, a fixed placeholder is stored
                    // instead.
                    if ( trace != null ) {
                        if ( e.getValue() != null ) {
                            writeNode( e.getValue()
                                           .getContextsList(), sb );
                            if ( sb.length() == 0 )
                                sb.append( "Trace not available" );
                        }
                    }
                    // A row is inserted for each result under the schedule's userId before the
                    // fill, and the same rows are deleted by userId in the finally block, so they
                    // exist only for the duration of the job.
                    transactionDao.insertTxnReportData( ( String ) params.get( "userId" ), e.getKey(), sb.toString() );
                }
                
            }
            
            if(report.startsWith("ServerAvailability")){
                String app = ( String ) params.get( "app" );
                Map<String, String> serverTotalHistPercent = new HashMap<String, String>();
                Map<String, String> serverAvailHistPercent = new HashMap<String, String>();
                Map<String, String> serverNotAvailHistPercent = new HashMap<String, String>();
                Map<String, String> serverBlackoutHistPercent = new HashMap<String, String>();
                Map<String, String> serverNotMonitoredHistPercent = new HashMap<String, String>();
                
                List<String> serverList = new ArrayList<String>();
                if( serverName != null){
                    // Several servers may be given joined by "::", e.g. "web2::web1" gives [web1,
                    // web2] after the sort.
                    String []serversArray = serverName.split("\\::");
                    serverList = Arrays.asList(serversArray);
                    Collections.sort(serverList);
                }else if(app != null){
                    // For each app, its configured availability servers are merged with its
                    // runtime servers, and the result is merged into the running list, so several
                    // apps add up into one list.
                    String appsArray[] = app.split("\\::");
                    for(String aname : appsArray){
					
                        List<String >appList = ServerAvailabilityController.mergeServers(
                                     serverAvailabilityConfigDao.getServerAvailabilityServersByApp(aname), 
                                     ServerRuntimeService.getInstance().getServersFilterByAppAndUser(aname));
                        serverList = ServerAvailabilityController.mergeServers(serverList, appList);
                    }
                }else{
                    serverList = ServerAvailabilityController.mergeServers(
                                     serverAvailabilityConfigDao.getServerAvailabilityServersByApp(null), 
                                     ServerRuntimeService.getInstance().getAllServerNames());
                }
                // Percentages are fetched only for a non-empty list; otherwise every split map
                // below stays empty and an empty server list is passed.
                if( serverList != null && serverList.size() > 0){
                    serverTotalHistPercent = ServerAvailabilityController.getInstance().getServerAvailPercent( serverList, s.getDefinition().get("timeRange"), fromTimestamp.getTime(), toTimestamp.getTime());
                }
                
                // each value holds the available, not available, blackout and not monitored percentages separated by '$'
                for(Map.Entry<String, String> ent : serverTotalHistPercent.entrySet()){
                  // For example "97.5$1.5$1$0" gives 97.5 available, 1.5 not available, 1 blackout
                  // and 0 not monitored; values with fewer than four parts are left out of all
                  // four maps.
                  String []allPercents = ent.getValue().split("\\$");
                  if(allPercents.length >= 4){
                      serverAvailHistPercent.put(ent.getKey(), allPercents[0].toString());
                      serverNotAvailHistPercent.put(ent.getKey(), allPercents[1].toString());
                      serverBlackoutHistPercent.put(ent.getKey(), allPercents[2].toString());
                      serverNotMonitoredHistPercent.put(ent.getKey(), allPercents[3].toString());
                  }
                }
                
                params.put( "serverAvailHistPercent", serverAvailHistPercent );
                params.put( "serverNotAvailHistPercent", serverNotAvailHistPercent );
                params.put( "serverBlackoutHistPercent", serverBlackoutHistPercent );
                params.put( "serverNotMonitoredHistPercent", serverNotMonitoredHistPercent );
                params.put( "serverList", serverList );
            }
            
            if(report.equals("SensorsAnalyzer")){
                // "rl" arrives as a string and is replaced by a list of Integers; "3,x,7" gives
                // [3, 7], while a value without a comma is parsed whole and a non-number there
                // throws to the outer catch, so no mail is sent.
                String val = ( String ) params.get( "rl" );
                List<Integer> ids = new ArrayList<Integer>();
                if(val.indexOf(",") != -1){
                    String []str = val.trim().split(",");
                    for(int i=0;i<str.length;i++){
                        try{
                        ids.add(Integer.parseInt(str[i]));
                        }catch(NumberFormatException e){
                            // non-numeric ids are skipped
                        }
                    }
                }else
                    ids.add(Integer.parseInt(val));
                params.put("rl", ids);

             }
            
            // these reports take their parameters and staged rows from ReportGeneratorService
            service = null;
            if ( report.startsWith( "PerformanceReportBy" ) || report.equals( "UEMTransactionStatsByCity" ) || report.equals( "MultipleSensorAnalyzerReport" ) ) {
                Map<String, Object> attribute = new HashMap<String, Object>( s.getDefinition() );
                attribute.put( "userId", s.getUserId() );
                service = new ReportGeneratorService( attribute );
                params.putAll( service.execute() );
                report = ( String ) attribute.get( "report" );
            }

            // The report must exist as a compiled .jasper classpath resource named after the
            // "report" value; if it is missing, rep is null and the fill is skipped further down.
            rep = getClass().getClassLoader().getResourceAsStream( "com/telmezo/reports/report/" + report + ".jasper" );
            // The connection is taken only after all parameters are built and returned right
            // after the fill; the finally block returns it on a failure.
            connection = ServiceLocator.getInstance().getDataSource().getConnection();

            // If the fill throws or is skipped, print is still this blank JasperPrint, so export
            // runs on it and the page check below picks the "no records" message.
            JasperPrint print = new JasperPrint();
            if ( rep != null && connection != null ) {
                try {
                    print = JasperFillManager.fillReport( rep, params, connection );
                }
                catch ( Exception e ) {
                    Log.logMessage( "Report object >> " + rep, Log.WARN );
                    Log.logMessage( "Connection object >> " + connection, Log.WARN );
                    Log.logMessage( "Error while Calling JasperFillManager.fillReport -" + e.getMessage(), Log.ERROR );
                }
            } else {
                Log.logMessage( "Report object >> " + rep, Log.WARN );
                Log.logMessage( "Connection object >> " + connection, Log.WARN );
                Log.logMessage( "Error while Calling JasperFillManager.fillReport -", Log.ERROR );
            }

            connection.close();
            
            // The exporter matches the file extension chosen earlier: "excel" gives XLS, anything
            // else PDF.
            JRExporter exporter = "excel".equals( type ) ? new JRXlsExporter() : new JRPdfExporter();
            exporter.setParameter( JRExporterParameter.OUTPUT_STREAM, fout );
            exporter.setParameter( JRExporterParameter.JASPER_PRINT, print );
            exporter.exportReport();

            // The stream is closed before the file is attached, so the mailer reads a complete
            // export.
            fout.close();

            // A report with at least one page counts as generated; zero pages selects the "no
            // records" wording and is passed to the mailer as its flag.
            boolean flag = ( print.getPages().size() > 0 ? true : false );
            String message = getMessageForBody( flag , s.getName(), s.getDesc() );
            // Recipients are split on commas only, so the addresses are used as written between
            // the commas.
            String emailToAdd[] = s.getEmail()
                .split( "," );
            String subject = s.getName() + ": " + s.getDesc();

            SendingEmail smtpMailSender = new SendingEmail();
            smtpMailSender.setFlag( flag );
            smtpMailSender.setEmailListToAddress( emailToAdd );
            smtpMailSender.setEmailSubjectTxt( subject );
            smtpMailSender.setEmailMsgTxt( message );
            smtpMailSender.setFileLocation(file.getAbsolutePath());

            // The temp file is deleted in finally right after this call, so the attachment has to
            // be read while postMail runs.
            smtpMailSender.postMail( emailToAdd, subject, message );
            
        }
        catch ( Exception e ) {
            // Every failure is printed and passed to Quartz as a JobExecutionException.
            e.printStackTrace();
            throw new JobExecutionException( e );
        }
        finally {
            // The staged trace rows and service data are removed whether or not the run succeeded.
            if ( txnUserId != null ) {
                try {
                    transactionDao.deleteTxnReportData( txnUserId );
                }
                catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
            if ( service != null ) {
                try {
                    service.clearTemporaryData();
                }
                catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
            IOUtils.closeQuietly( fout );
            IOUtils.closeQuietly( logo );
            IOUtils.closeQuietly( rep );
            if ( connection != null ) {
                try {
                    connection.close();
                }
                catch ( SQLException e ) {
                    e.printStackTrace();
                }
            }
            // The temp file is removed on success and on failure alike; it is null only if
            // building its name failed.
            if(file != null)
                file.delete();
        }

    }
    
    /**
     * Picks one of two fixed bodies by flag, both naming the report and its description; a null
     * name or description shows as "null" through string joining.
     */
    public String getMessageForBody( boolean flag , String reportname, String desc ) {
		    String message = null;
				if(flag){
					message = "The Applicare Report Scheduler has generated the attached report:\n\n\n"
	                    + "Name: " + reportname + "\n"
	                    + "Description: " + desc + "\n\n\n"
	                    + "If you would like to change the schedule for delivery of this report, you can do so in Applicare Report Scheduler.";
				} else {
					message = "The Applicare scheduled report could not be generated.\n\n\n"
		                    + "Name: " + reportname + "\n"
		                    + "Description: " + desc + "\n\n\n"
		                    + "There were no records found for the criteria specified.";				
				}
        return message;
    }
    
    /**
     * Reads the stream line by line and joins the lines with no separator, so "a\nb" becomes "ab";
     * on an IOException, whatever was read so far is returned.
     */
    private String getStringFromInputStream( InputStream is ) {

        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            br = new BufferedReader( new InputStreamReader( is ) );
            while ( ( line = br.readLine() ) != null ) {
                sb.append( line );
            }
        }
        catch ( IOException e ) {
            e.printStackTrace();
        }
        finally {
            if ( br != null ) {
                try {
                    // Closing the reader also closes the wrapped input stream.
                    br.close();
                }
                catch ( IOException e ) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
    
    /**
     * Writes one line per node, such as "(120ms) 3 inv name", in depth-first order: each node is
     * followed at once by its children, which are sorted in turn; no indentation marks the depth.
     */
    private void writeNode(List<TraceContextProto> list, StringBuilder sb){
        
        if(list == null)
            return;
        // Siblings are copied into an array and sorted there, so the proto's own list is never
        // reordered.
        TraceContextProto[] arr = list.toArray( new TraceContextProto[list.size()] );
        Arrays.sort( arr, comparator );
        for(TraceContextProto txn : arr){
            sb.append("(").append(txn.getTime()).append("ms) ");
            sb.append(txn.getCount()).append(" inv ");
            sb.append(txn.getName()).append("\n");
            
            writeNode(txn.getChildrenList(), sb);
        }
    }
    
    // orders trace contexts by time, longest first
    private class CustomComparator implements Comparator<TraceContextProto>{

        @Override
        public int compare( TraceContextProto o1, TraceContextProto o2 ) {
            // Gives a descending order: times 5, 20 and 10 come out as 20, 10, 5, and equal times
            // return 0 so the stable sort keeps their original order.
            return ( o1.getTime() < o2.getTime() ) ? 1 : ( o1.getTime() > o2.getTime() ) ? -1 : 0;
        }
        
    }

}
