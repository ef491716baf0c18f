/*
 * Takes one snapshot of JVM memory use from the platform MXBeans and stores it through a DAO,
 * stamped with a session date and a sample date. The pool breakdown depends on the VM string read
 * at construction: "Nursery"/"Old Space" pools for one VM, heap and non-heap only for another, and
 * Eden/Survivor/Tenured/Perm pools otherwise.
 */
package com.telmezo.jvm.service;

import com.telmezo.jvm.dao.MemoryUsageDao;
import com.telmezo.jvm.dao.MemoryUsageDaoFactory;
import com.telmezo.jvm.domain.MemoryUsage;
import com.telmezo.jvm.domain.MemoryUsageBea;
import com.telmezo.jvm.domain.MemoryUsageSun;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

public class DataCollectionService {
	private MemoryMXBean memorymbean = ManagementFactory.getMemoryMXBean();
	private List<MemoryPoolMXBean> mempoolsmbeans = ManagementFactory.getMemoryPoolMXBeans();
	private DataSource dataSource;
	private MemoryUsageDao memoryUsageDao = MemoryUsageDaoFactory.getMemoryUsageDao();
	private String vm = MemoryUsage.getVM();
	
    public void setDataSource (DataSource dataSource) {
        this.dataSource = dataSource;
    }
    
    public void insertValues(Date sessionId,Date dt){
        if (this.dataSource == null) {
            // setDataSource must have been called first, otherwise no sample is taken.
            throw new NullPointerException("DataSource is not set in DataCollectionService bean");
        }
        
        MemoryUsage data = getMemoryUsageData();
        data.setSessionId(sessionId);
        data.setDt(dt);
        memoryUsageDao.insert(data);
    }
    
    private MemoryUsage getMemoryUsageData() {
    	// Pools are matched by substring of their names, and pools that match nothing are ignored.
    	if(vm.equals(MemoryUsage.BEA)) {
    		MemoryUsageBea memusage = new MemoryUsageBea();
    		memusage.setHeap(memorymbean.getHeapMemoryUsage().getUsed());
    		memusage.setNonHeap(memorymbean.getNonHeapMemoryUsage().getUsed());
    		for(MemoryPoolMXBean pool : mempoolsmbeans) {
    			long val = pool.getUsage().getUsed();
    			if(pool.getName().indexOf("Nursery")>-1) {
    				memusage.setNursery(val);
    			} else if(pool.getName().indexOf("Old Space")>-1){ 
    				memusage.setOldSpace(val);
    			}
    			// Checked after every pool, so the heap is raised whenever nursery plus old space
    			// exceeds it. For example, a heap of 100 with a nursery of 40 and an old space of
    			// 80 becomes 120.
    			if((memusage.getNursery()+memusage.getOldSpace())>memusage.getHeap()) {
    				memusage.setHeap(memusage.getNursery()+memusage.getOldSpace());
    			}
    		}
    		return memusage;
    	} else if(vm.equals(MemoryUsage.IBM)) {
    		// Reuses the MemoryUsageBea type but fills only heap and non-heap.
    		MemoryUsageBea memusage = new MemoryUsageBea();
    		memusage.setHeap(memorymbean.getHeapMemoryUsage().getUsed());
    		memusage.setNonHeap(memorymbean.getNonHeapMemoryUsage().getUsed());
    		return memusage;
    	} else{
    		MemoryUsageSun memusage = new MemoryUsageSun();
    		memusage.setHeap(memorymbean.getHeapMemoryUsage().getUsed());
    		memusage.setNonHeap(memorymbean.getNonHeapMemoryUsage().getUsed());
    		// If several pools match the same pattern, the last one in list order wins.
    		for(MemoryPoolMXBean pool : mempoolsmbeans) {
    			long val = pool.getUsage().getUsed();
    			if(pool.getName().indexOf("Eden Space")>-1) {
    				memusage.setEden(val);
    			} else if(pool.getName().indexOf("Survivor Space")>-1) {
    				memusage.setSurvivor(val);
    			} else if(pool.getName().indexOf("Tenured Gen")>-1 || pool.getName().indexOf("Old Gen")>-1) {
    				memusage.setTenured(val);
    			} else if(pool.getName().indexOf("Perm Gen")>-1){
    				memusage.setPerm(val);
    			}				
    		}
    		return memusage;
    	}
    }
}
