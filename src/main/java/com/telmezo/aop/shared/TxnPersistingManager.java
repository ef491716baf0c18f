/*
 * Saves business-transaction records to disk and reads them back. persist starts a background
 * thread that writes the list from BusinessTxnContextManager as length-delimited protobuf messages
 * to a temporary file, then renames it with a .dat suffix once closed. getPersisted reads every
 * .dat file in the same directory, collects the messages and deletes each file it read. Both sides
 * use the per-server directory built from Config.applicareHome and Config.serverName.
 */
package com.telmezo.aop.shared;

import com.telmezo.aop.agent.Config;
import com.telmezo.aop.agent.Log;
import com.telmezo.aop.proto.TransactionDef;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TxnPersistingManager {
    public static void persist() {
        // Each call starts a new, unpooled thread, so overlapping calls each write their own
        // temporary file.
        Thread t = new Thread(new Job());
        t.start();
    }

    public static synchronized List<TransactionDef.TransactionProto> getPersisted() {
        List<TransactionDef.TransactionProto> list = new ArrayList<>();
        File dir = new File(new StringBuilder(String.valueOf(Config.applicareHome)).append("/txncache/").append(Config.serverName).toString());
        // A missing directory gives null rather than an empty list.
        if (!dir.exists()) {
            return null;
        }
        for (File file : dir.listFiles()) {
            if ((file.isFile()) && (file.getName().endsWith(".dat"))) {
                FileInputStream in = null;
                try {
                    in = new FileInputStream(file);
                    TransactionDef.TransactionProto proto = null;
                    // parseDelimitedFrom returns null at the end of the stream, which ends the
                    // loop; a parse error goes to the catch, and messages already added are kept.
                    while ((proto = TransactionDef.TransactionProto.parseDelimitedFrom(in)) != null) {
                        list.add(proto);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                            // The file is deleted after close even when reading stopped part way,
                            // so its unread messages are not read again.
                            file.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed close makes the whole call return null, dropping the
                            // messages collected so far.
                            return null;
                        }
                    }
                }
            }
        }
        return list;
    }

    private static class Job
            implements Runnable {
        public void run() {
            OutputStream out = null;
            File tmpFile = null;

            File dir = new File(new StringBuilder(String.valueOf(Config.applicareHome)).append("/txncache/").append(Config.serverName).toString());

            if (!dir.exists()) {
                dir.mkdirs();
            }

            // More than five entries in the directory, temporary or .dat files alike, stops this
            // write before the list is fetched.
            if (dir.list().length > 5) {
                Log.print(0, "[Applicare] Maximum storage limit for business transaction tracking data exceeded and future tracking data might be discarded");

                return;
            }
            try {
                // Writing under a temporary name and renaming only after close means getPersisted,
                // which reads only .dat files, never picks up a half-written file.
                tmpFile = File.createTempFile("txn_", null, dir);

                out = new FileOutputStream(tmpFile);

                List<TransactionDef.TransactionProto> list = BusinessTxnContextManager.getTransactionList();

                if ((list != null) && (list.size() > 0))
                    for (TransactionDef.TransactionProto proto : list)
                        proto.writeDelimitedTo(out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null)
                    try {
                        out.close();
                        // With a null suffix the temporary name ends in ".tmp", so a file such as
                        // txn_123.tmp becomes txn_123.tmp.dat.
                        tmpFile.renameTo(new File(new StringBuilder(String.valueOf(tmpFile.getAbsolutePath())).append(".dat").toString()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }
    }

    public static void main(String[] args) {
        List<TransactionDef.TransactionProto> persisted = getPersisted();
        System.out.println(new StringBuilder("Read: ").append(persisted == null ? 0 : persisted.size()).toString());
    }
}
