/*
 * Mutable record of one advisor rule that ReadRulesXML builds from the attributes of an
 * advisor-rule element, so any attribute missing from the XML arrives here as null. All eight
 * values are plain strings, compareNo included, and each has a getter and a setter; toString lists
 * them one per line for logging.
 */
package com.telmezo.advisor.dynamic;

public class AdvisorRule {
	
	/**
	 * Fields have package access, so classes in this package can read them without the getters.
	 */
	String type;
	String topic;
	String btype;
	String bname;
	String compareNo;
	String serverNameId;
	String name;
	String filename;
	
	public AdvisorRule(String type, String topic, String btype, String bname, String compareNo
			, String serverNameId,String name, String filename){
		this.type = type;
		this.topic = topic;
		this.btype = btype;
		this.bname = bname;
		this.compareNo = compareNo;
		this.serverNameId = serverNameId;
		this.name = name;
		this.filename = filename;
	}
	
	public String toString(){
		// The output starts with "[," because a comma is emitted right after the bracket, before
		// the first field.
		return "[" 
			+","+"\ntype= "+type
			+",\ntopic= "+topic
			+",\nbtype= "+btype 
			+",\nbname= "+bname
			+",\ncompareNo= "+compareNo
			+",\nserverNameId= "+serverNameId
			+",\nname= "+name 
			+",\nfilename= "+filename+"]";
	}
	
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public void setType(String type){
		this.type = type;
	}
	public String getType(){
		return type;
	}
	public void setTopic(String topic){
		this.topic = topic;
	}
	public String getTopic(){
		return topic;
	}
	public void setBtype(String btype){
		this.btype = btype;
	}
	public String getBtype(){
		return btype;
	}
	public void setBname(String bname){
		this.bname = bname;
	}
	public String getBname(){
		return bname;
	}
	public void setCompareNo(String compareNo){
		this.compareNo = compareNo;
	}
	public String getCompareNo(){
		return compareNo;
	}
	public void setServerNameId(String serverNameId){
		this.serverNameId = serverNameId;
	}
	/**
	 * Spelled with a lower-case s, so callers must use getserverNameId exactly.
	 */
	public String getserverNameId(){
		return serverNameId;
	}
	public void setName(String name){
		this.name = name;
	}
	public String getName(){
		return name;
	}
	
}
