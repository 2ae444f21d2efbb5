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
        String[] oldVersion = new String[0];
        // No stored version counts as a first install.
        if (Helper.isInvalid(oldVersionStr)) {
            type = KEY_NEW_INSTALL;
        } else {
            // The numbers between the dots compare one by one, so "1.2.10" is older than "1.3".
            oldVersion = oldVersionStr.split("\\.");
        }

        String newVersionStr = GlobalInfo.getInstance().getAppVersion();

        String[] newVersion = newVersionStr.split("\\.");

        for (int i = 0; type == KEY_NO_CHANGE && i < newVersion.length; i++) {
            int oldPart = i < oldVersion.length ? Integer.valueOf(oldVersion[i]) : 0;
            int newPart = Integer.valueOf(newVersion[i]);
            if (newPart > oldPart) {
                type = KEY_UPDATE;
            } else if (newPart < oldPart) {
                break;
            }
        }

        // 버전 번호를 갱신
        UserProfile.put(UserProfile.KEY_VERSION, newVersionStr);

        return type;
    }
}
