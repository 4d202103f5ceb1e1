/*
 * Reports host facts that LicenseChecker compares with license values: a timestamp, a machine
 * identifier and a processor count. The constructor classifies os.name into an OsType and stores
 * os.version. getMachineId and getCpuNum then choose a shell command for that type, run it through
 * runCommand and return its trimmed output. An os.name that matches no family makes the
 * constructor throw. A recognised type with no command yields an empty string.
 */
package com.selberia.license;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemInfo {

    private final Logger log = LoggerFactory.getLogger(SystemInfo.class);

    /**
     * Set once in the constructor and read by both command-selecting methods.
     */
    private OsType osType = OsType.UNKNOWN;
    private String osVersion;

    public SystemInfo() {
        // Getting the system details using System.getProperty() method
        // We will print the os name, architecture and its version

        String osStr = System.getProperty("os.name").toLowerCase();
        log.info("[os.name] " + osStr );

        osVersion = System.getProperty("os.version");
        log.info("[os.version] " + osVersion );

        String osArch= System.getProperty("os.arch");
        log.info("[os.arch] " + osArch );

        // os.name is lowercased first, so "Windows 10" becomes "windows 10" and matches "win". The
        // tests run top to bottom and the first match wins.
        if (osStr.contains("win")) {
            osType = OsType.WINDOWS;
        } else if (osStr.contains("linux") ||
                   osStr.contains("mpe/ix") ||
                   osStr.contains("freebsd") ||
                   osStr.contains("irix")) {
            // FreeBSD, IRIX and MPE/iX share the Linux branch, so they get the same uname and
            // /proc/cpuinfo commands.
            osType = OsType.Linux;
        } else if (osStr.contains("aix")) {
            osType = OsType.AIX;
        } else if (osStr.contains("hp-ux")) {
            osType = OsType.HP_UX;
        } else if (osStr.contains("mac")) {
            osType = OsType.MAC;            
        } else if (osStr.contains("sunos") ||
                   osStr.contains("sun os") ||
                   osStr.contains("solaris")) {
            osType = OsType.Solaris;
        } else {
            osType = OsType.UNKNOWN;
        }

        
        // An unrecognised OS stops construction with an unchecked RuntimeException, not a
        // LicenseCheckException, so callers never receive a SystemInfo for it.
        if(osType == OsType.UNKNOWN) {
            String msg = "can't get OSType";
            log.error(msg);
            throw new RuntimeException(msg);
        }
    }

    public static String getToday() {
        // A new SimpleDateFormat is created per call because the class is not thread-safe. The
        // 14-digit local-time form sorts chronologically as text, and the expiry comparison relies
        // on that.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date today = new Date();
        String date = dateFormat.format(today);
        return date;
    }

    public final String getMachineId() {

        String res = "";
        // The default wraps the command in /bin/sh -c so that pipes and quoting in the third
        // element work. The Windows cases replace the first two elements with cmd /c.
        String[] commands = new String[]{"/bin/sh","-c",""};

        // MAC has no case, so on macOS the result stays empty, and LicenseChecker rejects that as
        // a failed machine ID.
        switch (osType) {
            case Linux: {
                // Kernel name, hostname, hardware and OS fields form one line, so a hostname
                // change alters the identifier.
                commands[2] = "uname -s -n -m -o";
                res = runCommand(commands);
                break;
            }
            case Solaris: {
                commands[2] = "uname -s -n -r -v -m -i";
                res = runCommand(commands);
                break;
            }
            case HP_UX: {
                commands[2] = "uname -s -n -r -v -m -i";
                res = runCommand(commands);
                break;
            }
            case AIX: {
                commands[2] = "uname -xL";
                res = runCommand(commands);
                break;
            }
            case WINDOWS: {
                commands[0] = "cmd";
                commands[1] = "/c";
                // On Windows the identifier is the host name alone.
                commands[2] = "hostname";
                res = runCommand(commands);
                break;
            }

        }
        return  res.trim();
    }

    public final String getCpuNum()  {
        String res = "";
        String[] commands = new String[]{"/bin/sh","-c",""};

        switch (osType) {

            case WINDOWS: {
                commands[0] = "cmd";
                commands[1] = "/c";
                commands[2] = "echo %NUMBER_OF_PROCESSORS%";
                res = runCommand(commands);
                break;
            }

            case Solaris: {
                // Counts the core_id lines left after uniq merges adjacent duplicates.
                commands[2] = "kstat cpu_info | grep core_id | uniq | wc -l";
                res = runCommand(commands);
                break;
            }
            case HP_UX: {
                // Compares version strings character by character. For "B.11.23", '2' is less than
                // '3' at the last differing position, so it takes the older machinfo branch.
                if(osVersion.trim().compareTo("B.11.31")>=0) { //HP-UX B.11.31 or later
                    log.info("HP_UX getCpuNum with version 1.3 higher");
                    commands[2] = "machinfo | grep \"logical processors per socket\" | awk '{print $1}'";
                    res = runCommand(commands);
                    break;
                }else {
                    log.info("HP_UX getCpuNum with version 1.3 below");
                    commands[2] = "machinfo | grep CPUs | awk '{print $5}'";
                    res = runCommand(commands);
                    break;
                }
            }
            case AIX: {
                commands[2] = "lsdev -Cc processor -S a | wc -l";
                res = runCommand(commands);
                break;
            }
            case Linux: {
                // grep -c counts matching lines, so each cpuinfo line containing "processor" adds
                // one.
                commands[2] = "grep -c processor /proc/cpuinfo";
                res = runCommand(commands);
                break;
            }
        }
        return  res.trim();
    }
    
    private OsType detectOsType() {

    	// Getting the system details using System.getProperty() method
        // We will print the os name, architecture and its version
        
        String osStr = System.getProperty("os.name").toLowerCase();
        log.info("[os.name] " + osStr );

        osVersion = System.getProperty("os.version");
        log.info("[os.version] " + osVersion );

        String osArch= System.getProperty("os.arch");
        log.info("[os.arch] " + osArch );

        if (osStr.contains("win")) {
            osType = OsType.WINDOWS;
        } else if (osStr.contains("linux") ||
                   osStr.contains("mpe/ix") ||
                   osStr.contains("freebsd") ||
                   osStr.contains("irix")) {
            osType = OsType.Linux;
        } else if (osStr.contains("aix")) {
            osType = OsType.AIX;
        } else if (osStr.contains("hp-ux")) {
            osType = OsType.HP_UX;
        } else if (osStr.contains("mac")) {
            osType = OsType.MAC;            
        } else if (osStr.contains("sunos") ||
                   osStr.contains("sun os") ||
                   osStr.contains("solaris")) {
            osType = OsType.Solaris;
        } else {
            osType = OsType.UNKNOWN;
        }

        
 
        return osType;
    }
    
    private String runCommand(String[] commands){
    	
        BufferedReader reader = null;
        StringBuffer sb = new StringBuffer();
        
        try {
            // Only standard output is collected and the exit status is not examined, so a command
            // that fails without output yields an empty string.
            Process process = Runtime.getRuntime().exec(commands);

            String line;
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while((line = reader.readLine()) != null)	{
                // Each line gets a trailing newline. Callers trim the outer whitespace, but
                // multi-line output keeps its inner newlines.
                sb.append(line + "\n");
            }
            
        } catch (Exception e) {
        	// The exception is logged and swallowed, so the caller gets whatever output was read
        	// before it, possibly an empty string.
        	log.error("executeCommand: " + Arrays.toString(commands) + " failed");
            e.printStackTrace();
        }finally {
        	
            if (reader != null) {
                try {
                	reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
               }
            }
        }
        
        return sb.toString();
    }
}
