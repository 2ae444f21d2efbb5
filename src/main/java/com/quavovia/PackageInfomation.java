package com.quavovia;

import com.quavovia.util.Helper;

/**
 * 描述：探测版本方法类
 */
public class PackageInfomation {
    public static final int KEY_NEW_INSTALL = 0;    //새롭게 설치
    public static final int KEY_NO_CHANGE = 1;      //변경 없음
    public static final int KEY_UPDATE = 2;         //업데이트

    /**
     * 애플리케이션 업데이트 수단
     * @return KEY_UPDATE 표시 업데이트, KEY_NEW_INSTALL 표시 최초설치, KEY_NO_CHANGE 표시 버전 변경없음
     */
    public static int getAppUpdateType() {
        int type = KEY_NO_CHANGE;   //새버전에 변화가 있는 지 판별

        String oldVersionStr = UserProfile.get(UserProfile.KEY_VERSION);
        int oldVersion = 0;
        // No stored version counts as a first install.
        if (Helper.isInvalid(oldVersionStr)) {
            type = KEY_NEW_INSTALL;
        } else {
            // Dots are dropped and the digits read as one number, so "1.2.3" compares as 123.
            oldVersion = Integer.valueOf(oldVersionStr.replace(".", ""));
        }

        String newVersionStr = GlobalInfo.getInstance().getAppVersion();

        int newVersion = Integer.valueOf(newVersionStr.replace(".", ""));

        if (type != KEY_NEW_INSTALL && newVersion > oldVersion) {
            type = KEY_UPDATE;
        }

        // 버전 번호를 갱신
        UserProfile.put(UserProfile.KEY_VERSION, newVersionStr);

        return type;
    }
}
