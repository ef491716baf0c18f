/*
 * Singleton holding ten numbered JVM parameter strings plus start and best-performance argument
 * strings, stored in JVMParams.props through JParameters. The eager instance loads the file when
 * the class initialises. Every setter assigns its field and then rewrites the whole file at once,
 * so each change is persisted on its own.
 */
package com.telmezo.utils;

import java.util.Properties;

public class JVMParameters extends JParameters {


	/**
	 * Each value field is paired with a property key. The key fields are used as names both when
	 * reading and when writing the file.
	 */
	private String param1="";
	private String param1PropName="applicare.jvmparams.param1";

	private String param2="";
	private String param2PropName="applicare.jvmparams.param2";

	private String param3="";
	private String param3PropName="applicare.jvmparams.param3";

	private String param4="";
	private String param4PropName="applicare.jvmparams.param4";

	private String param5="";
	private String param5PropName="applicare.jvmparams.param5";

	private String param6="";
	private String param6PropName="applicare.jvmparams.param6";

	private String param7="";
	private String param7PropName="applicare.jvmparams.param7";

	private String param8="";
	private String param8PropName="applicare.jvmparams.param8";

	private String param9="";
	private String param9PropName="applicare.jvmparams.param9";

	private String param10="";
	private String param10PropName="applicare.jvmparams.param10";

	//Start Argument
	private String startargs="";
	private String startargsPropName="applicare.jvmparams.startargs";
	
	//Best performance Argument
	private String bestPerformanceargs="";
	private String bestPerformancePropName="applicare.jvmparams.bestPerformanceargs";

    /**
     * Created during class initialisation, so the file is read and Log is written on first use of
     * the class.
     */
    private static JVMParameters _instance = new JVMParameters();

    private JVMParameters(){
    	super ("JVMParams.props", "JVM Parameters Properties");
    	// Runs after super returns, when the key and value field initialisers have already
    	// executed; the overridden callbacks would see null keys if loading ran inside the
    	// superclass constructor.
    	getParameters();
    }

    public static JVMParameters getInstance(){
		return _instance;
	}

    /**
     * Called from the constructor while every value field is still "", so all twelve defaults come
     * out as empty strings.
     */
    protected void setDefaults(Properties defaults){
        defaults.put(param1PropName, param1);
        defaults.put(param2PropName, param1);
        defaults.put(param3PropName, param1);
        defaults.put(param4PropName, param1);
        defaults.put(param5PropName, param1);
        defaults.put(param6PropName, param1);
        defaults.put(param7PropName, param1);
        defaults.put(param8PropName, param1);
        defaults.put(param9PropName, param1);
        defaults.put(param10PropName, param1);
        defaults.put(startargsPropName, startargs);
        defaults.put(bestPerformancePropName, startargs);
    }

    /**
     * Every key has a default, so after loading none of these fields is null.
     */
    protected void updateSettingsFromProperties(){
    	try {
            param1=properties.getProperty(param1PropName);
            param2=properties.getProperty(param2PropName);
            param3=properties.getProperty(param3PropName);
            param4=properties.getProperty(param4PropName);
            param5=properties.getProperty(param5PropName);
            param6=properties.getProperty(param6PropName);
            param7=properties.getProperty(param7PropName);
            param8=properties.getProperty(param8PropName);
            param9=properties.getProperty(param9PropName);
            param10=properties.getProperty(param10PropName);
            startargs=properties.getProperty(startargsPropName);
            bestPerformanceargs=properties.getProperty(bestPerformancePropName);
          } catch (NumberFormatException e) {
            Log.logMessage ("Error in updating properties to the property file");
          }
    }

    /**
     * Copies all twelve fields. Hashtable.put rejects null, so passing null to any setter throws
     * NullPointerException here after the field has already been assigned.
     */
    protected void updatePropertiesFromSettings(){
        properties.put(param1PropName, param1);
        properties.put(param2PropName, param2);
        properties.put(param3PropName, param3);
        properties.put(param4PropName, param4);
        properties.put(param5PropName, param5);
        properties.put(param6PropName, param6);
        properties.put(param7PropName, param7);
        properties.put(param8PropName, param8);
        properties.put(param9PropName, param9);
        properties.put(param10PropName, param10);
        properties.put(startargsPropName, startargs);
        properties.put(bestPerformancePropName, bestPerformanceargs);
    }

    /**
     * Always an empty string.
     */
    public String toString(){
    	return "";
    }



    /**
     * Each setter rewrites the entire file; a write failure is only logged, and the new value
     * stays in memory.
     */
    public void setparam1(String param1 )
    {
    	this.param1 = param1;
    	saveParameters();
    }

    /**
     * Returns the value loaded from the file, or the last value set.
     */
    public String getparam1()
    {
    	return param1;
    }

    public void setparam2(String param2 )
    {
    	this.param2 = param2;
    	saveParameters();
    }

    public String getparam2()
    {
    	return param2;
    }

    public void setparam3(String param3 )
    {
    	this.param3 = param3;
    	saveParameters();
    }

    public String getparam3()
    {
    	return param3;
    }

    public void setparam4(String param4 )
    {
    	this.param4 = param4;
    	saveParameters();
    }

    public String getparam4()
    {
    	return param4;
    }

    public void setparam5(String param5 )
    {
    	this.param5 = param5;
    	saveParameters();
    }

    public String getparam5()
    {
    	return param5;
    }

    public void setparam6(String param6 )
    {
    	this.param6 = param6;
    	saveParameters();
    }

    public String getparam6()
    {
    	return param6;
    }

    public void setparam7(String param7 )
    {
    	this.param7 = param7;
    	saveParameters();
    }

    public String getparam7()
    {
    	return param7;
    }

    public void setparam8(String param8 )
    {
    	this.param8 = param8;
    	saveParameters();
    }

    public String getparam8()
    {
    	return param8;
    }

    public void setparam9(String param9 )
    {
    	this.param9 = param9;
    	saveParameters();
    }

    public String getparam9()
    {
    	return param9;
    }

    public void setparam10(String param10 )
    {
    	this.param10 = param10;
    	saveParameters();
    }

    public String getparam10()
    {
    	return param10;
    }

    /**
     * Backed by applicare.jvmparams.bestPerformanceargs.
     */
    public String getBestPerformanceargs() {
		return bestPerformanceargs;
	}

	/**
	 * Persists at once, like the numbered setters.
	 */
	public void setBestPerformanceargs(String bestPerformanceargs) {
		this.bestPerformanceargs = bestPerformanceargs;
		saveParameters();
	}

	/**
	 * Backed by applicare.jvmparams.startargs and persisted at once.
	 */
	public void setstartargs(String startargs)
    {
    	this.startargs = startargs;
    	saveParameters();
    }

    public String getstartargs()
    {
    	return startargs;
    }

    /**
     * Builds a second instance apart from the singleton, which reads the file again and prints the
     * values. Calling trim on param10 does not fail, because loading never leaves it null.
     */
    public static void main(String args[])
	{
    	JVMParameters wp = new JVMParameters();
    	Log.logMessage ("Hello");
    	System.out.println("1: "+wp.getparam1());
    	System.out.println("2: "+wp.getparam2());
    	System.out.println("3: "+wp.getparam3());
    	System.out.println("4: "+wp.getparam4());
    	System.out.println("5: "+wp.getparam5());
    	System.out.println("6: "+wp.getparam6());
    	System.out.println("7: "+wp.getparam7());
    	System.out.println("8: "+wp.getparam8());
    	System.out.println("9: "+wp.getparam9());
    	if(wp.getparam10().trim().equals(""))
        	System.out.println("10: is empty");
    	else
    		System.out.println("10: "+wp.getparam10());
	}

}
