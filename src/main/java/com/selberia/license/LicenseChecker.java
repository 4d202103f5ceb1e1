/*
 * Verifies a license file against the running machine. checkLicense finds a properties file and
 * reads the license and key-ring paths from it. It then loads the license, checks its signature
 * and calls checkValidity, which decrypts feature values with a SeedCipher and compares them with
 * SystemInfo's date, machine ID and CPU count. Each failure is logged and surfaces as
 * LicenseCheckException. The properties path is a static field, so setPropertiesFilePath affects
 * every later check in the JVM.
 */
package com.selberia.license;

import com.verhas.licensor.License;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseChecker {

    private final Logger logger = LoggerFactory.getLogger(LicenseChecker.class);
    
    /**
     * checkLicense assigns this before checkValidity reads features from it, so checkValidity
     * depends on a completed load and signature check.
     */
    private License lic;
    private TextCipher fieldCipher = new SeedCipher();
    
    /**
     * Null means mllicense.properties at the classpath root. Set this before checkLicense to read
     * a file from disk instead.
     */
    private static String propFilePath = null;
    public static void setPropertiesFilePath(String propFilePath) {
	LicenseChecker.propFilePath = propFilePath;
    }
	
	
	public void checkLicense() throws LicenseCheckException {
		
    	logger.info("license check start");
		
	Properties prop;
	URL propertiesFilePathURL;
	String inputPropFilePath;
	String PGPPubKeyFilePath = null;
	String LicenseFilePath = null;
	
	InputStreamReader filereader = null;
	try {
	    	if(propFilePath == null) {
	    		propertiesFilePathURL = LicenseChecker.class.getResource("/mllicense.properties");
	    		// getFile returns the URL path, in which characters such as spaces are
	    		// percent-encoded; the decode below reverses that.
	    		inputPropFilePath = propertiesFilePathURL.getFile();
	    	}else {
	    		inputPropFilePath = propFilePath;
	    	}
		
		    // Turns escapes like %20 back into characters before the path is opened as a file.
		    // URLDecoder also turns '+' into a space.
		    inputPropFilePath = URLDecoder.decode(inputPropFilePath, "UTF-8");
		
	    } catch (UnsupportedEncodingException e1) {
	    	e1.printStackTrace();
	    	logger.error("load " + 
	    			"licenses.properties" + " file failed");
	    	throw new LicenseCheckException(e1);
	    }
		
	    try {
			prop = new Properties();

			// Reading as UTF-8 instead of the ISO-8859-1 that Properties assumes for streams lets
			// non-Latin characters in the paths load correctly.
			filereader = new InputStreamReader(new FileInputStream(inputPropFilePath), "UTF-8");
			prop.load(filereader);
	    					    
	        // Either key may be absent, which leaves its path null; nothing is checked at this
	        // point.
	        LicenseFilePath= prop.getProperty("LicenseFilePath");
	        PGPPubKeyFilePath = prop.getProperty("PGPPubKeyFilePath"); 
		    
	    } catch (IOException e1) {
	    	e1.printStackTrace();
	    	logger.error(String.format("load %s file failed", inputPropFilePath));
	    	throw new LicenseCheckException(e1);
	    } finally {
	    	if(filereader != null)
				try {
					filereader.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
	    }
	    
       try { 
    	   lic = new License();
           // Any exception from loading the key ring or the encoded license, checked or not, is
           // wrapped, so callers only ever see LicenseCheckException.
           lic.loadKeyRing(PGPPubKeyFilePath, null);
           lic.setLicenseEncodedFromFile(LicenseFilePath);
        } catch (Exception e) {
           e.printStackTrace();
           logger.error(String.format("load LicenseFile(%s) ,PGPPubKeyFile(%s) failed", LicenseFilePath, PGPPubKeyFilePath));
           throw new LicenseCheckException(e);
        }
        
       //verify electronic signature
        if (!lic.isVerified()) {
           // A license that loads but is not reported as verified is rejected before any feature
           // value is read.
           String msg = String.format("verify electronic signature of license file failed. file(%s) format may be invalid", LicenseFilePath);
           logger.error(msg);
           throw new LicenseCheckException(msg);
        }
        
        try {
        	// Logged and rethrown unchanged, so the message built in checkValidity reaches the
        	// caller.
        	checkValidity();
        }catch(LicenseCheckException e) {
        	e.printStackTrace();
        	logger.info("license check failed :"+ e.getMessage());
        	throw e;
        }

        logger.info("license check result : OK");
    }
	
	/**
	 * Checks run in a fixed order and stop at the first failure. isTimeLockOnly and isPermanent
	 * must both be present. A non-permanent license must not be past expireDate. Unless the
	 * license is time-lock only, the machine ID and CPU count must match exactly. A license that
	 * is both time-lock only and permanent therefore passes on any machine with no expiry.
	 */
	private void checkValidity() throws LicenseCheckException {
	    	
	        SystemInfo systemInfo = new SystemInfo();
			String ret;
			
			//check isTimeLockOnly
			String isTimeLockOnlyStr = lic.getFeature("isTimeLockOnly");
			// Presence is tested first; the final else branch reports a missing isTimeLockOnly.
			if(! (isTimeLockOnlyStr==null || isTimeLockOnlyStr.isEmpty())) {
				
				try {
					ret = fieldCipher.decrypt(isTimeLockOnlyStr);
				}catch(Exception e) {
					String msg = "isTimeLockOnly decrypt failed : " + e.getMessage();
					logger.error(msg);
					throw new LicenseCheckException(msg);
				}
				boolean isTimeLockOnly = false;
				// Only the exact decrypted text "true" sets the flag. Anything else, such as
				// "TRUE", counts as false.
				if(ret.equals("true")) {
					logger.info("this license is time-lock only (demo-license).");
					isTimeLockOnly = true;
				}
				
				//check isPermanent
				String isPermanentStr = lic.getFeature("isPermanent");
				if(! (isPermanentStr==null || isPermanentStr.isEmpty())) {
					
					boolean isPermanent = false;
					try {
						ret = fieldCipher.decrypt(isPermanentStr);

					}catch(Exception e) {
						String msg = "isPermanent decrypt failed : " + e.getMessage();
						logger.error(msg);
						throw new LicenseCheckException(msg);
					}
					
					if(ret.equals("true")) {
						logger.info("this license is perment license.");
						isPermanent = true;
					}
					
					
					//check expireDate
					if(!isPermanent) {
						String expireDateFieldVal =lic.getFeature("expireDate");					
						if(expireDateFieldVal == null || expireDateFieldVal.isEmpty()) {
							String msg = "cat't get expireDate property in licenseFile";
				            logger.error(msg);
				            throw new LicenseCheckException(msg);
						}
						
						try {
							ret = fieldCipher.decrypt(expireDateFieldVal);

						}catch(Exception e) {
							String msg = "expireDate decrypt failed : " + e.getMessage();
							logger.error(msg);
							throw new LicenseCheckException(msg);
						}
						String expireDate = ret;
						String today = SystemInfo.getToday();

						String todaymsg = String.format("today : %s, license expireDate :%s", today, expireDate);
						logger.info( todaymsg);
						// Both sides are compared as plain strings. getToday gives 14 fixed-width
						// digits, so the test is chronological only if the decrypted expireDate
						// uses the same layout. An expiry given as just the eight date digits is a
						// prefix of that day's timestamps, so it compares lower and lapses at the
						// start of that day.
						if(today.compareTo(expireDate) > 0) {
							String msg = String.format("date expired: today(%s) > expireDate(%s)",
	        						today, expireDate);
							logger.info(msg);
							throw new LicenseCheckException(msg);
						}
					}
					
					
					//use only not time-lock check
					if(!isTimeLockOnly) {
						
						//check machine id
						String thisMachineID = systemInfo.getMachineId();
						// SystemInfo returns an empty string when its command prints nothing,
						// fails, or has no case for the OS (MAC). That result is treated as an
						// error instead of being compared.
						if(thisMachineID.isEmpty()) {
							String msg = "getMachineID failed";
				            logger.error(msg);
				            throw new LicenseCheckException(msg);
						}
						
						String machineIdFieldVal= lic.getFeature("machineID");						
						if(machineIdFieldVal == null || machineIdFieldVal.isEmpty()) {
				            String msg = "cat't get machineID property in licenseFile";
				            logger.error(msg);
				            throw new LicenseCheckException(msg);
						}
						
						try {
							ret = fieldCipher.decrypt(machineIdFieldVal);

						}catch(Exception e) {
							String msg = "machineID decrypt failed : " + e.getMessage();
							logger.error(msg);
							throw new LicenseCheckException(msg);
						}
						String licenseMachineID = ret;
						
						String machineIDmsg = String.format("this machineID : %s, license machineID :%s", thisMachineID, licenseMachineID);
						logger.info(machineIDmsg);
						// Exact, case-sensitive comparison. getMachineId trims its output, so the
						// decrypted value must equal the trimmed command line, for example the
						// whole uname line on Linux.
						if(!thisMachineID.equals(licenseMachineID)) {
							String msg = "machineID different => "+ machineIDmsg;
							logger.info( msg);
				            throw new LicenseCheckException(msg);
						}
						

						//check cpu num
	
						String cpuNum = systemInfo.getCpuNum();
						if(cpuNum.isEmpty()) {
							String msg = "getCpuNum failed";
				            logger.error(msg);
				            throw new LicenseCheckException(msg);
						}
						
						String cpuNumFieldVal= lic.getFeature("cpuNum");

						
						if(cpuNumFieldVal == null || cpuNumFieldVal.isEmpty()) {
							String msg = "cat't get cpuNum property in licenseFile";
				            logger.error(msg);
				            throw new LicenseCheckException(msg);
						}
						
						try {
							ret = fieldCipher.decrypt(cpuNumFieldVal);

						}catch(Exception e) {
							String msg = "cpuNum decrypt failed : " + e.getMessage();
							logger.error(msg);
							throw new LicenseCheckException(msg);
						}
						String licenseCpuNum = ret;
						
						
						String cpuNummsg = String.format("this cpu num : %s, license cpu num :%s", cpuNum, licenseCpuNum);
						logger.info(cpuNummsg);
						// Compared as text, so "8" and "08" do not match.
						if(!cpuNum.equals(licenseCpuNum)) {
							String msg = "cpuNum different => "+ cpuNummsg;
							logger.info(msg);
				            throw new LicenseCheckException(msg);
						}
					}//end if(!isTimeLockOnly)
				}else {  //end if(! (isPermanentStr==null || isPermanentStr.isEmpty()))
					
		            String msg = "cat't get isPermanent property in licenseFile";
		            logger.error(msg);
		            throw new LicenseCheckException(msg);
				}
			}else {
				String msg = "cat't get isTimeLockOnly property in licenseFile";
	            logger.error(msg);
	            throw new LicenseCheckException(msg);
			}
	}
}
