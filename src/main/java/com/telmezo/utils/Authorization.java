/*
 * Decides which features, agent counts and expiry details the installed license allows, and
 * exposes the answers through one lazily created singleton. The private constructor runs the InitL
 * check once and caches the type and state. For type 1 it also caches a separate evaluation expiry
 * date. If the check throws, it switches to a developer license. Most queries first test
 * isDeveloperLicense || checkDeveloperLicense(). That second call sets the flag for good once the
 * applicable expiry date is null or past, and from then on the license object is skipped.
 * Otherwise the methods branch on type and edition, and isAuthorized and isLicensed re-read the
 * live state from checkLicense.
 */
package com.telmezo.utils;

import com.telmezo.pack.Telmezo_Constants;
import com.telmezo.pack.InitL;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The <b>Authorization</b> class provides functions to check the product license.
 * License types: 1 = evaluation, 2 = evaluation (framework), 3 = commercial.
 * License state 300 means the license is valid.
 */
public class Authorization
{
    /**
     * Compared with getLicenseEdition() in isAuthorized and isAuthorizedForSnmp. A commercial
     * license whose edition equals "2" passes every feature check without any isFeatureSupported
     * lookup.
     */
    private static final String ENTERPRISE_EDITION = "2";
    
    /**
     * Type code read once in the constructor. Codes 1 and 2 are treated alike as evaluation,
     * except that type 1 takes its expiry from evalLicenseExpiryDate. Code 3 is commercial. The
     * field stays 0 when the check throws.
     */
    int licenseType = 0;
    /**
     * State cached at construction and returned unchanged by getLicenseStatus. isAuthorized and
     * isLicensed ask checkLicense again instead, so their answers can differ from this value if
     * the live state changes.
     */
    int licenseStatus = 0;
    /**
     * Set only in the NullPointerException handler, always together with isDeveloperLicense.
     */
    boolean licenseMissing = false;
    /**
     * Six feature names that get a specific feature-code lookup in isAuthorized. Only contains()
     * is used, so list order has no effect, and any name not in the list is granted.
     */
    private List<String> prodFeatures = new ArrayList<String>();
    /**
     * Once true it is never reset. The catch blocks and checkDeveloperLicense set it, and each
     * query tests it first, so the developer answers last for the life of the singleton.
     */
    private boolean isDeveloperLicense = false;
    /**
     * Filled only for type 1 licenses. checkDeveloperLicense, isLicensed and getLicenseExpiryDate
     * read it for type 1, while other types use the license object's own expiry date.
     */
    private Date evalLicenseExpiryDate = null;
    
    /**
     * Stays null if the InitL constructor throws. Later methods dereference it only after the
     * developer flag tests false, and both catch blocks set that flag to true.
     */
    InitL checkLicense = null;
    
    /**
     * Set by getInstance on its first call and returned on every later one.
     */
    private static Authorization _instance;
    
    private Authorization() 
    {
        // checkLicense(true) runs before any getter, so the cached type and state come from the
        // completed check.
        try {
            checkLicense = new InitL();
            checkLicense.checkLicense(true);
            licenseType = checkLicense.getLicenseType();
            licenseStatus = checkLicense.getState();
            
            // Only type 1 keeps a separate evaluation expiry; for other types the field stays null
            // and is not consulted.
            if(licenseType == 1)
                evalLicenseExpiryDate = checkLicense.getEvalLicenseExpiryDate();
        }
        catch (NullPointerException np) {
            // Any NullPointerException in the try block counts as a missing license. Setting the
            // developer flag here makes every later short-circuit skip checkDeveloperLicense,
            // which would otherwise dereference a checkLicense that may be null.
            licenseMissing = true;
            isDeveloperLicense = true;
            System.out.println("Commercial or Evaluation License not found.");
            Log.logLicenseInfo("Commercial or Evaluation License not found.");
            Log.logLicenseInfo("You can get more details on acquiring license for " +
                        "Applicare from http://www.vendor.example/");
        }
        catch (Exception e) {
            // Any other failure in the check also switches to developer mode, but leaves
            // licenseMissing false.
            isDeveloperLicense = true;
            System.out.println("Commercial or Evaluation License not found.");
            Log.logLicenseInfo("Commercial or Evaluation License not found.");
            Log.logLicenseInfo("You can get more details on acquiring license for " +
                        "Applicare from http://www.vendor.example/");
        }
        
        // If no license was found above, isDeveloperLicense is already true;
        // otherwise fall back to a developer license when the found one is not usable.
        if(!isDeveloperLicense)
            checkDeveloperLicense();
        
        // Filled after the try/catch, so the list holds the same six names whether or not the
        // license check succeeded.
        prodFeatures.add("Base");
        prodFeatures.add("Advisor");
        prodFeatures.add("Blackbox");
        prodFeatures.add("Tuning");
        prodFeatures.add("Detector");
        prodFeatures.add("Agent");
    }
    
    /** returns the singleton object */
    public static Authorization getInstance()
    {
        // Created on first call and reused afterwards, so the constructor's license check and its
        // console and log output happen once per process.
        if(_instance == null)
            _instance = new Authorization();
        
        return _instance;
    }
    
    /** checks if the feature named <code>object_name</code> is covered by the license
     * @return boolean true if the feature is licensed, otherwise false
     */
    public boolean isAuthorized(String object_name)
    {
        // a developer license allows everything
        if(isDeveloperLicense || checkDeveloperLicense()) {
            // In developer mode every name is allowed, including one outside prodFeatures, and
            // object_name is never dereferenced.
            return true;
        }
        else if(licenseMissing) {
            // Reached only when the developer test is false; the message is logged at level 4 and
            // printed, and the feature is denied.
            Log.logMessage("Vendor Applicare WL License Missing.", 4);
            System.out.println("Vendor Applicare WL License Missing.");
            return false;
        }
        else if(checkLicense.getState() != 300)
        {
            // Any live state other than 300 is reported as expired and denies every feature name.
            // For example, state 3 prints "State: 3" followed by the expiry messages and returns
            // false.
            Log.logMessage("Vendor Applicare WL License State: " + checkLicense.getState(), 4);
            Log.logMessage("Vendor Applicare WL License has Expired.", 4);
            Log.logMessage("Please contact Vendor Support (support@vendor.example) for an extended evaluation license.", 4);
            
            System.out.println("Vendor Applicare WL License State: " + checkLicense.getState());
            System.out.println("Vendor Applicare WL License has Expired.");
            System.out.println("Please contact Vendor Support (support@vendor.example) for an extended evaluation license.");
            return false;
        }
        else if(licenseType == 3)
        {
            // Commercial path: with edition "2" every name is granted. Otherwise a listed name
            // maps to a feature code, so "Advisor" returns isFeatureSupported("2"), while an
            // unlisted name such as "Reports" returns true.
            Log.logMessage("Vendor Applicare WL Commercial License Found", 1);
            
            String productEdition = checkLicense.getLicenseEdition();
            if(productEdition.equals(ENTERPRISE_EDITION))
            {
                return true;
            }
            else if(prodFeatures.contains(object_name))
            {
                // Codes follow this chain, not the list order: Detector asks "4" and Tuning "5",
                // although Tuning was added to prodFeatures before Detector.
                if(object_name.equals("Base"))
                	return checkLicense.isFeatureSupported("1");
                else if(object_name.equals("Advisor"))
                	return checkLicense.isFeatureSupported("2");
                else if(object_name.equals("Blackbox"))
                	return checkLicense.isFeatureSupported("3");
                else if(object_name.equals("Detector"))
                	return checkLicense.isFeatureSupported("4");
                else if(object_name.equals("Tuning"))
                	return checkLicense.isFeatureSupported("5");
                else if(object_name.equals("Agent"))
                    return checkLicense.isFeatureSupported("6");
                else return true;
            }
            else
                return true;
        }
        else if(licenseType == 1 || licenseType == 2)
        {
            // Evaluation types 1 and 2 use the same name-to-code mapping as commercial, but with
            // no edition shortcut.
            if(prodFeatures.contains(object_name))
            {
                if(object_name.equals("Base"))
                	return checkLicense.isFeatureSupported("1");
                else if(object_name.equals("Advisor"))
                	return checkLicense.isFeatureSupported("2");
                else if(object_name.equals("Blackbox"))
                	return checkLicense.isFeatureSupported("3");
                else if(object_name.equals("Detector"))
                	return checkLicense.isFeatureSupported("4");
                else if(object_name.equals("Tuning"))
                	return checkLicense.isFeatureSupported("5");
                else if(object_name.equals("Agent"))
                    return checkLicense.isFeatureSupported("6");
                else return true;
            }
            else
                return true;
        }
        else
        {
            // A state of 300 with a type code other than 1, 2 or 3 denies every feature.
            return false;
        }
    }
    
    /**
     * True for developer mode and for types 1 and 2. Type 3 and any other code give false.
     */
    public boolean isAuthorizedForEval() {
        if(isDeveloperLicense || checkDeveloperLicense()){
            return true;
        }
        else if(licenseMissing)
            throw new RuntimeException("License not found");
        
        // Defaults to false so that a commercial or unknown type is not treated as evaluation.
        boolean eval = false;
        if(licenseType==1 || licenseType==2)
            eval = true;
        
        return eval;
    }
    
    /**
     * SNMP is allowed in developer mode, for evaluation types, or for a commercial license of
     * edition "2".
     */
    public boolean isAuthorizedForSnmp() {
        if(isDeveloperLicense || checkDeveloperLicense()) {
            return true;
        }
        
        // The edition is read before the evaluation test, so it is fetched for evaluation licenses
        // too, where it cannot change the result.
        String productEdition = checkLicense.getLicenseEdition();
        if(isAuthorizedForEval() ||
                (licenseType==3 && productEdition.equals(ENTERPRISE_EDITION)))
            return true;
        
        return false;
    }    

    /**
     * Returns the state cached in the constructor, not a fresh read from checkLicense.
     */
    public int getLicenseStatus()
    {
        return licenseStatus;
    }
    
    public int getAgentCount()
    {
        // Developer mode allows 1 agent and evaluation allows 3. Only a commercial or other
        // non-evaluation license reads the copy count stored in the license object.
        if(isDeveloperLicense || checkDeveloperLicense()) {
            return 1;
        }
        
        if(isAuthorizedForEval())
            return 3;
        
        return checkLicense.getLicense().getNumberCopies();
    }
    
    public String getLicenseKey()
    {
        // Returned straight from checkLicense with no developer test first, so it depends on the
        // license object having been created.
        return checkLicense.getTelmezoLockKey();
    }
    
    public String getLicenseType()
    {
        // The developer test comes first, so an expired commercial license that
        // checkDeveloperLicense reclassifies reports "Developer License" rather than "Commercial
        // License".
        if(isDeveloperLicense || checkDeveloperLicense())
            return "Developer License";
        
        if(licenseType == 1 || licenseType == 2)
            return "Evaluation License";
        else if (licenseType == 3)
            return "Commercial License";
        else
            return "Unknown";
    }
    
    public String getLicenseExpiryDate()
    {
        // Past this test the applicable date was non-null and not yet past when
        // checkDeveloperLicense ran. That is the evaluation date for type 1 and the license
        // object's date for other types.
        if(!isDeveloperLicense && !checkDeveloperLicense()){
            if(checkLicense.getLicense().getLicenseExpireDate() != null){
                if(licenseType == 1) {
                    // Type 1 shows its cached evaluation date. The outer null check still looks at
                    // the license object's date, so both dates must be present for this line to
                    // run.
                    return evalLicenseExpiryDate == null ? "Never" : evalLicenseExpiryDate.toString();
                }
                else {
                    return checkLicense.getLicense().getLicenseExpireDate().toString();
                }
            }
        }
        // Developer mode and a null license date both end here, so the text is "Never" in either
        // case.
        return "Never";
    }
    
    public static void main(String[] args)
    {
        // The first getInstance call runs the license check. The next three calls reuse that
        // instance, so the four lines describe the same state.
        System.out.println("License Key: " + Authorization.getInstance().getLicenseKey());
        System.out.println("License Type: " + Authorization.getInstance().getLicenseType());
        System.out.println("License Expires on: " + Authorization.getInstance().getLicenseExpiryDate());
        System.out.println("Agent count: " + Authorization.getInstance().getAgentCount());
    }
    
    
    /**
     * This method returns true if applicare is properly licensed.
     * Otherwise returns false.
     * @param verbose, indicates if it need to print license information in console or not.
     * @return true if the product is licensed
     */
    @SuppressWarnings("deprecation")
    public boolean isLicensed(boolean verbose){
        // Starts false, so a state other than 300 or an unknown type returns false without any
        // further assignment.
        boolean isLicensed = false;
        Log.logLicenseInfo("Vendor License Check");
        // The flag is set by now, so the verbose lines show expiry "Never" from
        // getLicenseExpiryDate and 1 agent from getAgentCount.
        if(isDeveloperLicense || checkDeveloperLicense()){
            if(verbose) {
                System.out.println("Vendor Applicare Developer License");
                Log.logLicenseInfo("Vendor Applicare Developer License");
                System.out.println("License Expires : " + getLicenseExpiryDate());
                Log.logLicenseInfo("License Expires : " + getLicenseExpiryDate());
                Log.logLicenseInfo("Number of Allowed Agents : " + getAgentCount());
                System.out.println("Number of Allowed Agents : " + getAgentCount());
            }
            return true;
        }

        // These locals shadow the cached fields and re-read type and state from checkLicense, so
        // this method sees the live values.
        int licenseType = checkLicense.getLicenseType();
        int licenseStatus = checkLicense.getState();
        // States 1 to 5 each log their matching message constant. Any other value, 300 included,
        // logs nothing here.
        switch(licenseStatus) {
            case 1:
                Log.logMessage(Telmezo_Constants.LICENSE_MISSING_MESSAGE);
                break;
            case 2:
                Log.logMessage(Telmezo_Constants.LICENSE_CORRUPT_MESSAGE);
                break;
            case 3:
                Log.logMessage(Telmezo_Constants.LICENSE_EXPIRED_MESSAGE);
                break;
            case 4:
                Log.logMessage(Telmezo_Constants.LICENSE_VIOLATION_MESSAGE);
                break;
            case 5:
                Log.logMessage(Telmezo_Constants.LICENSE_INVALID_MESSAGE);
                break;
            default:
                break;
        }

        // Only state 300 can make the method return true, and only for types 1, 2 or 3.
        if (licenseStatus == 300) {
            if (licenseType == 3) {
                if(verbose) {
                    System.out.println("Vendor Applicare Production License");
                    Log.logLicenseInfo("Vendor Applicare Production License");
                }
                // Expiry is decided by comparing the license object's date with the current time.
                // toGMTString below is deprecated, which is why the method suppresses deprecation
                // warnings.
                if (checkLicense.getLicense().getLicenseExpireDate().before(
                        new Date())) {
                    if(verbose) {
                    System.out
                            .println("License Expires on Date: "
                                    + checkLicense.getLicense()
                                            .getLicenseExpireDate().toString());
                    Log
                            .logLicenseInfo("License Expires on Date: "
                                    + checkLicense.getLicense()
                                            .getLicenseExpireDate().toString());
                    System.out
                            .println("License Expired on Date GMT: "
                                    + checkLicense.getLicense()
                                            .getLicenseExpireDate().toGMTString());
                    Log
                            .logLicenseInfo("License Expired on Date GMT: "
                                    + checkLicense.getLicense()
                                            .getLicenseExpireDate().toGMTString());
                    Log
                            .logLicenseInfo("**************************************************************");
                    Log.logLicenseInfo("Vendor License Activation Key: "
                            + checkLicense.getTelmezoLockKey());
                    Log
                            .logLicenseInfo("**************************************************************");
                    Log.logLicenseInfo("Number of Allowed Agents: "
                            + checkLicense.getLicense().getNumberCopies());
                    Log
                            .logLicenseInfo("**************************************************************");
                    System.out.println("**************************************************************");
                    System.out.println("Vendor License Activation Key: "
                            + checkLicense.getTelmezoLockKey());
                    System.out.println("**************************************************************");
                    System.out.println("Number of Allowed Agents: "
                            + checkLicense.getLicense().getNumberCopies());
                    System.out.println("**************************************************************");
                    Log
                            .logLicenseInfo("Please contact Vendor Sales for license renewal. Vendor Sales Ph: 555.010.0199 Email: sales@vendor.example.");
                    }
                    // An expired commercial license is reported unlicensed whether or not verbose
                    // output was printed.
                    isLicensed = false;
                } else {
                    if(verbose) {
                        System.out
                            .println("License Expires on Date: "
                                + checkLicense.getLicense().getLicenseExpireDate()
                                    .toString());
                    Log
                            .logLicenseInfo("License Expires on Date: "
                                    + checkLicense.getLicense()
                                            .getLicenseExpireDate().toString());
                    System.out
                            .println("License Expires on Date GMT: "
                                    + checkLicense.getLicense()
                                            .getLicenseExpireDate().toGMTString());
                    Log
                            .logLicenseInfo("License Expires on Date GMT: "
                                    + checkLicense.getLicense()
                                            .getLicenseExpireDate().toGMTString());
                    Log
                            .logLicenseInfo("**************************************************************");
                    Log.logLicenseInfo("Vendor License Activation Key: "
                            + checkLicense.getTelmezoLockKey());
                    Log
                            .logLicenseInfo("**************************************************************");
                    Log.logLicenseInfo("Number of Allowed Agents: "
                            + checkLicense.getLicense().getNumberCopies());
                    Log
                            .logLicenseInfo("**************************************************************");
                    System.out.println("**************************************************************");
                    System.out.println("Vendor License Activation Key: "
                            + checkLicense.getTelmezoLockKey());
                    System.out.println("**************************************************************");
                    System.out.println("Number of Allowed Agents: "
                            + checkLicense.getLicense().getNumberCopies());
                    System.out.println("**************************************************************");
                    }
                    // A future expiry date on a commercial license is the only commercial case
                    // that returns true.
                    isLicensed = true;
                }
            } else if (licenseType == 2) {
                // Type 2 mirrors the commercial flow, but its agent count comes from
                // getAgentCount, which gives 3 for evaluation types.
                if(verbose) {
                    System.out.println("Vendor Applicare Evaluation License");
                    Log.logLicenseInfo("Vendor Applicare Evaluation License");
                }
                if (checkLicense.getLicense().getLicenseExpireDate().before(
                        new Date())) {
                    if(verbose) {
                    System.out
                            .println("License Expired on Date: "
                                    + checkLicense.getLicense()
                                            .getLicenseExpireDate().toString());
                    Log
                            .logLicenseInfo("License Expired on Date: "
                                    + checkLicense.getLicense()
                                            .getLicenseExpireDate().toString());
                    System.out
                            .println("License Expired on Date GMT: "
                                    + checkLicense.getLicense()
                                            .getLicenseExpireDate().toGMTString());
                    Log
                            .logLicenseInfo("License Expired on Date GMT: "
                                    + checkLicense.getLicense()
                                            .getLicenseExpireDate().toGMTString());
                    Log
                            .logLicenseInfo("**************************************************************");
                    Log.logLicenseInfo("Vendor License Activation Key: "
                            + checkLicense.getTelmezoLockKey());
                    Log
                            .logLicenseInfo("**************************************************************");
                    Log.logLicenseInfo("Number of Allowed Agents: "
                            + getAgentCount());
                    Log
                            .logLicenseInfo("**************************************************************");
                    System.out.println("**************************************************************");
                    System.out.println("Vendor License Activation Key: "
                            + checkLicense.getTelmezoLockKey());
                    System.out.println("**************************************************************");
                    System.out.println("Number of Allowed Agents: "
                            + getAgentCount());
                    System.out.println("**************************************************************");
                    Log
                            .logLicenseInfo("Please contact Vendor Sales for Applicare license. Vendor Sales Ph: 555.010.0199 Email: sales@vendor.example.");
                    }
                    // Expired type 2 evaluation: returns false after the optional renewal message.
                    isLicensed = false;
                } else {
                    if(verbose) {
                    System.out
                            .println("License Expires on Date: "
                                    + checkLicense.getLicense()
                                            .getLicenseExpireDate().toString());
                    Log
                            .logLicenseInfo("License Expires on Date: "
                                    + checkLicense.getLicense()
                                            .getLicenseExpireDate().toString());
                    System.out
                            .println("License Expires on Date GMT: "
                                    + checkLicense.getLicense()
                                            .getLicenseExpireDate().toGMTString());
                    Log
                            .logLicenseInfo("License Expires on Date GMT: "
                                    + checkLicense.getLicense()
                                            .getLicenseExpireDate().toGMTString());
                    Log
                            .logLicenseInfo("**************************************************************");
                    Log.logLicenseInfo("Vendor License Activation Key: "
                            + checkLicense.getTelmezoLockKey());
                    Log
                            .logLicenseInfo("**************************************************************");
                    Log.logLicenseInfo("Number of Allowed Agents: "
                            + getAgentCount());
                    Log
                            .logLicenseInfo("**************************************************************");
                    System.out.println("**************************************************************");
                    System.out.println("Vendor License Activation Key: "
                            + checkLicense.getTelmezoLockKey());
                    System.out.println("**************************************************************");
                    System.out.println("Number of Allowed Agents: "
                            + getAgentCount());
                    System.out.println("**************************************************************");
                    }
                    // Unexpired type 2 evaluation counts as licensed.
                    isLicensed = true;
                }
            } else if (licenseType == 1) {
                // Type 1 prints the same banner as type 2; only the date source below differs.
                if(verbose) {
                    System.out.println("Vendor Applicare Evaluation License");
                    Log.logLicenseInfo("Vendor Applicare Evaluation License");
                }
                // The decision uses the license object's date, but the printed dates come from
                // evalLicenseExpiryDate, which the constructor filled for type 1.
                if (checkLicense.getLicense().getLicenseExpireDate().before(
                        new Date())) {
                    if(verbose) {
                    System.out
                            .println("License Expired on Date: "
                                    + evalLicenseExpiryDate.toString());
                    Log
                            .logLicenseInfo("License Expired on Date: "
                                    + evalLicenseExpiryDate.toString());
                    System.out
                            .println("License Expired on Date GMT: "
                                    + evalLicenseExpiryDate.toGMTString());
                    Log
                            .logLicenseInfo("License Expired on Date GMT: "
                                    + evalLicenseExpiryDate.toGMTString());
                    Log
                            .logLicenseInfo("**************************************************************");
                    Log.logLicenseInfo("Vendor License Activation Key: "
                            + checkLicense.getTelmezoLockKey());
                    Log
                            .logLicenseInfo("**************************************************************");
                    Log.logLicenseInfo("Number of Allowed Agents: "
                            + getAgentCount());
                    Log
                            .logLicenseInfo("**************************************************************");
                    System.out.println("**************************************************************");
                    System.out.println("Vendor License Activation Key: "
                            + checkLicense.getTelmezoLockKey());
                    System.out.println("**************************************************************");
                    System.out.println("Number of Allowed Agents: "
                            + getAgentCount());
                    System.out.println("**************************************************************");
                    Log
                            .logLicenseInfo("Please contact Vendor Sales for Applicare license. Vendor Sales Ph: 555.010.0199 Email: sales@vendor.example.");
                    }
                    // Expired type 1 evaluation: returns false regardless of verbose.
                    isLicensed = false;
                } else {
                    if(verbose) {
                    System.out
                            .println("License Expires on Date: "
                                    + evalLicenseExpiryDate.toString());
                    Log
                            .logLicenseInfo("License Expires on Date: "
                                    + evalLicenseExpiryDate.toString());
                    System.out
                            .println("License Expires on Date GMT: "
                                    + evalLicenseExpiryDate.toGMTString());
                    Log
                            .logLicenseInfo("License Expires on Date GMT: "
                                    + evalLicenseExpiryDate.toGMTString());
                    Log
                            .logLicenseInfo("**************************************************************");
                    Log.logLicenseInfo("Vendor License Activation Key: "
                            + checkLicense.getTelmezoLockKey());
                    Log
                            .logLicenseInfo("**************************************************************");
                    Log.logLicenseInfo("Number of Allowed Agents: "
                            + getAgentCount());
                    Log
                            .logLicenseInfo("**************************************************************");
                    System.out.println("**************************************************************");
                    System.out.println("Vendor License Activation Key: "
                            + checkLicense.getTelmezoLockKey());
                    System.out.println("**************************************************************");
                    System.out.println("Number of Allowed Agents: "
                            + getAgentCount());
                    System.out.println("**************************************************************");
                    }
                    // Unexpired type 1 evaluation counts as licensed.
                    isLicensed = true;
                }
            }
        }
        return isLicensed;
    }
    
    /** falls back to a developer license when the found license has no expiry date or has expired */
    private boolean checkDeveloperLicense() {
        // The type is read live. For type 1 only evalLicenseExpiryDate matters; for other types
        // only the license object's date matters. For example, type 3 with an expiry of yesterday
        // returns true and sets the flag for good, while type 1 with an evaluation date next month
        // returns false even if the other date has passed. A null date on the relevant side also
        // returns true.
        if((checkLicense.getLicenseType() == 1 && 
                (evalLicenseExpiryDate == null || evalLicenseExpiryDate.before(new Date())))
                || (checkLicense.getLicenseType() != 1 &&
                        (checkLicense.getLicense().getLicenseExpireDate() == null || 
                        checkLicense.getLicense().getLicenseExpireDate().before(new Date())))) {
            isDeveloperLicense = true;
            return true;
        }
        else
            return false;
    }
}
