/*
 * Keeps a bounded, time-trimmed window of samples for each metric name and computes its standard
 * deviation on demand. Each window is persisted to a file so it survives restarts. addData creates
 * a holder lazily, first reloading earlier samples from disk. Once a holder has more than 50
 * samples, addData rewrites its file at most every fifteen minutes. The static maps are plain
 * HashMaps with no locking.
 */
package com.telmezo.aop.util;

import com.telmezo.aop.agent.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.math.stat.descriptive.moment.StandardDeviation;

public class StandardDeviationManager {

    private static Map<String, DataHolder> map = new HashMap<String, DataHolder>();
    private static Map<String, Long> timeMap = new HashMap<String, Long>();
    
    private static class Data {
        
        /**
         * Creation time of the sample, which cleanup compares against the two-hour cutoff.
         */
        public long time = System.currentTimeMillis();
        
        public double val;
        
    }
    
    private static class DataHolder {
        
        private static final int MAX_ENTRIES=300;
        private LinkedList<Data> list = new LinkedList<Data>();
        
        private StandardDeviation deviation = new StandardDeviation();
        
        private double mean=0.0;
        
        private void cleanup() {
            // Windows of 100 or fewer samples are never trimmed. Otherwise, samples older than two
            // hours are dropped from the front, but never below 100, and then the oldest are
            // dropped until at most 300 remain. For example, 320 fresh samples become 300, while
            // 320 samples whose first 250 are stale become 100.
            if(list.size()<=100)return;
            long cutoff=System.currentTimeMillis()-2*60*60*1000;
            do {
                Data d=list.getFirst();
                if(d.time<cutoff) {
                    list.removeFirst();    
                } else{
                    break;
                }
            }while(list.size()>100);
            
            while(list.size()>MAX_ENTRIES) {
                list.removeFirst();
            }
        }
        
        
        /**
         * @return the stdDeviation
         */
        public double getStdDeviation() {
            cleanup();
            // Fewer than 10 samples yield 0.0 and leave the cached mean unchanged.
            if(list.size()<10)return 0.0;
            double[] vals=new double[list.size()];
            int i=0;
            double total=0.0;
            for(Data d : list) {
                vals[i++]=d.val;
                total+=d.val;
            }
            // The mean is cached here, so getMean reflects the window as of the last
            // getStdDeviation call.
            mean=total/list.size();
            // Passing the precomputed mean avoids a second pass; the commons-math
            // StandardDeviation is bias-corrected by default.
            return deviation.evaluate(vals, mean);
        }


        
        public void addData(double val) {
            Data d = new Data();
            d.val = val;
            list.add(d);
            if (list.size() > MAX_ENTRIES) {
                // Called only for its cleanup side effect, which trims the list back and also
                // refreshes the cached mean.
                getStdDeviation();
            }
        }


        /**
         * @return the mean
         */
        public double getMean() {
            return mean;
        }


        /**
         * @return the list
         */
        public LinkedList<Data> getList() {
            return list;
        }
    }
    
    
    public static void addData(String name, double value) {
        
        DataHolder d = map.get(name);
        if(d==null) {
            d = new DataHolder();
            map.put(name, d);
            read(d, name);
            // After a reload, the timestamp is set to now so the next write waits fifteen minutes.
            // With no data it is set to 0, so the first write happens as soon as the window
            // exceeds 50 samples.
            if(d.getList().size()>0) {
                timeMap.put(name, System.currentTimeMillis());    
            }else{
                timeMap.put(name, 0L);
            }
        }
        
        d.addData(value);
        
        if(d.getList().size()>50) {
            long time = timeMap.get(name);
            if(time+15*60*1000<System.currentTimeMillis()) {
                persist(d, name);
                timeMap.put(name, System.currentTimeMillis());
            }
        }
    }
    
    
    public static double getStdDeviation(String name) {
        DataHolder d = map.get(name);
        // The name must already have received data through addData; otherwise d is null here.
        return d.getStdDeviation();
    }
    
    public static double getMean(String name) {
        DataHolder d = map.get(name);
        return d.getMean();
    }
    
    private static void persist(DataHolder d, String name) {
        
        File dir = new File(Config.applicareHome + "/aop/data/"+Config.serverName);
        if(!dir.exists()) {
            dir.mkdirs();
        }
     
        PrintWriter writer; 
        try {
            // Files are named by the name's hash code, so the name is written on the first line
            // for read to check. Sample times are not written, so reloaded samples are stamped
            // with the load time.
            writer = new PrintWriter(dir +"/"+ name.hashCode());
            writer.println(name);
            for(Data data : d.getList()) {
                writer.println(data.val);
            }
            writer.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        
    }
    
    
    private static void read(DataHolder d, String name) {
        
        File file = new File(Config.applicareHome + "/aop/data/"+Config.serverName+"/"+name.hashCode());
        if(!file.exists()){
            return;
        }
    
         
            try (BufferedReader input =  new BufferedReader(new FileReader(file))) {
                if(!name.equals(input.readLine())) {
                    return;
                }
                String line = null;
                while (( line = input.readLine()) != null){
                    // Each line goes through DataHolder.addData, so trimming applies while
                    // loading. A malformed line ends loading, keeps the samples read before it,
                    // and prints the exception.
                    d.addData(Double.parseDouble(line));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
    
}
