/*
 * Holds the four strings that describe one custom check: a rule name, a check topic, a rule class
 * name and a rule jar file name. The constructor stores them as given, with no null or empty
 * checks, and there are no setters, so the values never change after construction.
 */
package com.telmezo.knombook.checks;

public class CustomGeneralCheck
{
    private String ruleName;
    private String checkTopic;
    private String ruleClassName;
    private String ruleJarFileName;

    public CustomGeneralCheck(String ruleName,
                              String checkTopic,
                              String ruleClassName,
                              String ruleJarFileName)
    {
        this.ruleName = ruleName;
        this.checkTopic = checkTopic;
        this.ruleClassName = ruleClassName;
        this.ruleJarFileName = ruleJarFileName;

    }

    public String getRuleJarFileName()
    {
        return ruleJarFileName;
    }

    public String getRuleClassName()
    {
        return ruleClassName;
    }

    public String getRuleName()
    {
        return ruleName;
    }

    public String getCheckTopic()
    {
        return checkTopic;
    }
}
