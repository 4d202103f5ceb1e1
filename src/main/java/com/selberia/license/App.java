package com.selberia.license;

public class App {

	/**
	 * Program Arguments : 
	 *     check - check license only , and exit
	 *     info - shows system information
	 *     no argument - shows system information (default)
	 *     any other argument - exit
	 * 
	 * @param args Program argument
	 */
	public static void main(String[] args) {
        
		if(args.length > 0){
			if(args[0].equals("check")){
			    runLicenseCheck();
			    return;
			}else if(!args[0].equals("info")){
			    return;
			}
		}
		
		printSystemInfo();
	}
	
    private static void runLicenseCheck(){
        
        LicenseChecker lc = new LicenseChecker();
        try {
            lc.checkLicense(); //check only. if verify failed, throw exception
        } catch (LicenseCheckException e) {
            System.out.println("license check failed");
        }
    }
	
	private static void printSystemInfo(){
        SystemInfo systemInfo = new SystemInfo();
	    System.out.println("today :" + SystemInfo.getToday());
	    System.out.println("machineID :" + systemInfo.getMachineId().trim());
	    System.out.println("cpuNum:"+ systemInfo.getCpuNum());
	}
}
