/*
 * Operating-system families that SystemInfo derives from os.name to choose its shell commands.
 */
package com.selberia.license;

enum OsType {WINDOWS, MAC, HP_UX, AIX, Solaris, Linux, UNKNOWN}
