package app.util;

/**
 * 当前登录用户的会话信息
 */
public class Session {
    // 当前登录用户的用户名
    public static String userName;
    // 当前登录用户的密码
    public static String password;
    // 当前登录用户的id
    public static int userId;
}
