/*
 * Loads the Sigar native library from a bin directory derived from the -javaagent path, then
 * checks the load by reading memory details. If that fails, it retries by setting
 * org.hyperic.sigar.path to the same directory and constructing Sigar again. Setting the system
 * property sigar.nativeloader to false skips all of this.
 */
package com.telmezo.aop.util;

import com.telmezo.aop.agent.Log;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.List;

import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarLoader;

public class SigarNativeLibLoader {
    public static void loadSigar() {
        String path=null;
        Sigar sigar=null;
        if("false".equalsIgnoreCase(System.getProperty("sigar.nativeloader"))) {
            return;
        }
        try {
            SigarLoader loader = new SigarLoader(Sigar.class);
            RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();

            List<String> arguments = runtimeMXBean.getInputArguments();

            for (String s : arguments) {
                if (!s.startsWith("-javaagent:"))
                    continue;
                path = s.substring(s.indexOf(":") + 1);
                if (path.indexOf("applicare-") > 0) {
                    // For -javaagent:/opt/app/applicare-agent.jar the path is cut just before the
                    // separator that precedes "applicare-", giving /opt/app. An agent path without
                    // that marker falls back to the working directory, and the scan moves on to
                    // the next argument.
                    path = path.substring(0, path.indexOf("applicare-") - 1);
                    break;
                } else {
                    path=System.getProperty("user.dir");
                }
            }
            // With no -javaagent argument at all, path is still null here, and the string becomes
            // "null/bin/".
            path=path+"/bin/";

            System.out.println("Loading: "+path+loader.getLibraryName());
            System.load(path+loader.getLibraryName());
            System.setProperty("org.hyperic.sigar.path", "-");
            sigar = new Sigar();
            System.out.println("Got mem details from manual sigar loading: "+sigar.getMem());
        }catch(Throwable e1) {
            System.out.println("Second attempt with path: "+path);
            System.setProperty("org.hyperic.sigar.path", path);
            try {
                sigar = new Sigar();
                System.out.println("Got mem details: "+sigar.getMem());
            }catch(Throwable e) {
                Log.print(1, "Faied loading sigar", e1);
                System.out.println("Failed loading Sigar: ");
            }
        }
    }
}
