package garviro.somfy.com.xunburden.data;

import garviro.somfy.com.xunburden.R;

/**
 * Anonymous names for the people who comment: each user id always gets the same name and icon,
 * made from the id's hash, so nobody's account shows.
 */
public class NickName {

    private static final String[] COLOURS = {"红色", "橙色", "黄色", "绿色", "青色", "蓝色", "紫色", "白色"};
    private static final String[] ANIMALS = {"熊猫", "兔子", "狐狸", "海豚", "松鼠", "企鹅", "考拉", "小鹿"};
    private static final int[] ICONS = {R.drawable.nick_0, R.drawable.nick_1, R.drawable.nick_2,
            R.drawable.nick_3, R.drawable.nick_4, R.drawable.nick_5};

    /**
     * A name and the drawable id of its icon.
     */
    public static class NickIcon {
        private final String mNick;
        private final int mIcon;

        public NickIcon(String nick, int icon) {
            mNick = nick;
            mIcon = icon;
        }

        public String getNick() {
            return mNick;
        }

        public int getIcon() {
            return mIcon;
        }
    }

    /**
     * The same user id gives the same name and icon on every call and every device.
     */
    public static NickIcon getNickName(String userId) {
        int hash = userId.hashCode() & 0x7fffffff;
        String nick = COLOURS[hash % COLOURS.length] + ANIMALS[(hash / COLOURS.length) % ANIMALS.length];
        return new NickIcon(nick, ICONS[(hash / (COLOURS.length * ANIMALS.length)) % ICONS.length]);
    }
}
