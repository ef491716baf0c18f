/*
 * Holds one queue statistics record, with plain getters and setters and a readable toString.
 * TuxedoDao's queue statistics queries return lists of these.
 */
package com.telmezo.tuxedo.domain;

public class TuxQueueStats {
    private long mid;
    private int messages;
    private int size;
    private int qid;
    private int lspid;
    private int lrpid;
    private String lsp;
    private String lrp;
    /**
     * Kept as a String, so this class does no date parsing or time zone conversion.
     */
    private String pollTime;
    /**
     * This is the only nullable number here. As an Integer it stays null when unset, while the int
     * fields default to 0, so a missing domain reference can be told apart from domain 0.
     */
    private Integer rlDomain;
    
    public long getMid() {
        return mid;
    }
    
    public void setMid(long mid) {
        this.mid = mid;
    }
    
    public int getMessages() {
        return messages;
    }

    public void setMessages(int messages) {
        this.messages = messages;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getQid() {
        return qid;
    }

    public void setQid(int qid) {
        this.qid = qid;
    }

    public int getLspid() {
        return lspid;
    }

    public void setLspid(int lspid) {
        this.lspid = lspid;
    }

    public int getLrpid() {
        return lrpid;
    }

    public void setLrpid(int lrpid) {
        this.lrpid = lrpid;
    }

    public String getLsp() {
        return lsp;
    }

    public void setLsp(String lsp) {
        this.lsp = lsp;
    }

    public String getLrp() {
        return lrp;
    }

    public void setLrp(String lrp) {
        this.lrp = lrp;
    }
    
    public Integer getRlDomain() {
        return rlDomain;
    }

    public void setRlDomain(Integer rlDomain) {
        this.rlDomain = rlDomain;
    }

    public String getPollTime() {
        return pollTime;
    }

    public void setPollTime(String pollTime) {
        this.pollTime = pollTime;
    }


    /**
     * Prints the fields in alphabetical order and leaves out pollTime and rlDomain, so two records
     * that differ only in those print identically.
     */
    @Override
    public String toString() {
        StringBuilder res = new StringBuilder();
        res.append("TuxQueueStats [lrp=");
        res.append(this.lrp);
        res.append(", lrpid=");
        res.append(this.lrpid);
        res.append(", lsp=");
        res.append(this.lsp);
        res.append(", lspid=");
        res.append(this.lspid);
        res.append(", messages=");
        res.append(this.messages);
        res.append(", mid=");
        res.append(this.mid);
        res.append(", qid=");
        res.append(this.qid);
        res.append(", size=");
        res.append(this.size);
        res.append("]");
        return res.toString();
    }

    
}
