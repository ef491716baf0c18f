/*
 * Turns text listings of queues and processes into TuxQueueStats records for one owner, keeping a
 * running message total. parsePS fills a pid-to-name map that parseQAIX and parseP read when they
 * set the lsp and lrp names, so it has to run before them for those names to be found. parseP
 * changes only entries already in the list, so it must follow parseQ or parseQAIX. The list and
 * the total build up across calls and are never reset.
 */
package com.telmezo.tuxedo.parser;

import com.telmezo.tuxedo.domain.TuxQueueStats;
import com.telmezo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IPCSOutputParser {
	private String owner;
	/**
	 * Holds every row accepted by parseQ or parseQAIX, in input order.
	 */
	private ArrayList<TuxQueueStats> list = new ArrayList<TuxQueueStats>();
	/**
	 * Holds pid to process text; parsePS fills it.
	 */
	private Map<Integer, String> psMap = new HashMap<Integer, String>();
	private int totalMessages = 0;
	
	public IPCSOutputParser(String owner) {
		this.owner = owner;
	}
	
	public int parseQ(String output) {
		String[] lines = output.split("\\r?\\n");
		for(String line:lines) {
			// A row must start with "0x", have exactly six tokens and hold the owner at index 2.
			// For example, the tokens [k, 17, owner, m, 4096, 3] give qid 17, size 4096 and 3
			// messages.
			if(line.startsWith("0x")) {
				String[] tokens = line.trim().split(" +");
				if(tokens.length == 6 && tokens[2].equals(owner)) {
					try{
						TuxQueueStats stat = new TuxQueueStats();
						stat.setQid(Integer.parseInt(tokens[1]));
						stat.setSize(Integer.parseInt(tokens[4]));
						stat.setMessages(Integer.parseInt(tokens[5]));
						totalMessages = totalMessages + stat.getMessages();
						list.add(stat);
					}catch(NumberFormatException nfe) {
						Log.error("Failed to parse TUX Queue stats.", nfe);
					}
				}
			}
		}
		return totalMessages;
	}
	
	public int parseQAIX(String output) {
		String[] lines = output.split("\\r?\\n");
		for(String line:lines) {
			// Rows start with "q" and have ten tokens, with the owner at index 4, size at 6,
			// messages at 7, lspid at 8 and lrpid at 9.
			if(line.startsWith("q")) {
				String[] tokens = line.trim().split(" +");
				if(tokens.length == 10 && tokens[4].equals(owner)) {
					try{
						TuxQueueStats stat = new TuxQueueStats();
						stat.setQid(Integer.parseInt(tokens[1]));
						stat.setSize(Integer.parseInt(tokens[6]));
						stat.setMessages(Integer.parseInt(tokens[7]));
						
						stat.setLspid(Integer.parseInt(tokens[8]));
						stat.setLrpid(Integer.parseInt(tokens[9]));
						
						// The name is null when the pid is missing from psMap.
						stat.setLrp(psMap.get(stat.getLrpid()));
						stat.setLsp(psMap.get(stat.getLspid()));
						totalMessages = totalMessages + stat.getMessages();
						list.add(stat);
					}catch(NumberFormatException nfe) {
						Log.error("Failed to parse TUX Queue stats.", nfe);
					}
				}
			}
		}
		return totalMessages;
	}
	
	public void parseP(String output) {
		String[] lines = output.split("\\r?\\n");
		for(String line:lines) {
			// Expected tokens are qid, an unused field, lspid and lrpid. Header lines fail to
			// parse and are skipped without logging.
			String[] tokens = line.trim().split(" +");
			if(tokens.length == 4) {
				try{
					int qid = Integer.parseInt(tokens[0]);
					int lspid = Integer.parseInt(tokens[2]);
					int lrpid = Integer.parseInt(tokens[3]);
				
					// Rows where both pids are zero leave the entries as they are. Only the first
					// entry with a matching qid is updated.
					if(lspid != 0 || lrpid != 0) {
						for(TuxQueueStats stat:list) {
							if(qid == stat.getQid()) {
								stat.setLrpid(lrpid);
								stat.setLrp(psMap.get(stat.getLrpid()));
								
								stat.setLspid(lspid);
								stat.setLsp(psMap.get(stat.getLspid()));
								break;
							}
						}
					}
				}catch(NumberFormatException nfe) {}
			}
		}
	}
	
	public void parsePS(String output) {
		String[] lines = output.split("\\r?\\n");
		for(String line:lines) {
			line = line.trim();
			// The text before the first space is the pid and the rest, trimmed, is stored as its
			// name. Pids of zero or less are ignored, and a repeated pid overwrites the earlier
			// one.
			int sep = line.indexOf(" ");
			if(sep != -1) {
				String pid = line.substring(0, sep);
				try{
					int ipid = Integer.parseInt(pid);
					if(ipid > 0) psMap.put(ipid, line.substring(sep+1).trim());
				}catch(NumberFormatException nfe) {}
			}
		}
	}
	/**
	 * @return the list
	 */
	public ArrayList<TuxQueueStats> getList() {
		// Returns the internal list itself, so callers see later additions.
		return list;
	}

	public int getTotalMessages() {
		return totalMessages;
	}
}
