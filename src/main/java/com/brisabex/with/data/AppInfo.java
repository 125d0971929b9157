/*
 * Public fields only, with no methods: version strings, userType, an Options object, lock,
 * verification, password and dormancy flags, job and level1 to level5 fields; unset strings stay
 * null and booleans false.
 */
package com.brisabex.with.data;

public class AppInfo {
    public String appVersion;
    public String appVersionLeast;

    public String userType;
    public Options options;

    public boolean isLock;

    public boolean verifiedEmployee;
    public String jobTitle;
    public String level1;
    public String level2;
    public String level3;
    public String level4;
    public String level5;
    public String shortUserId; // 직원번호
    public String orgName;
    public boolean passwordDisabled;
    public boolean isDormant; // 휴면계정 여부
}
