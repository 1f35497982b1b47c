/*
 * Holds two constant strings for a text page; each starts with a title line, then a blank line,
 * then numbered items.
 */
package activity.ixrovio.com.ixrovio;

/**
 * 文字页面的内容: 用户协议与版本介绍
 */
public class TextContext {
    public static final String XIEYI = "用户协议\n\n"
            + "1. 注册时请使用本人的手机号码，并妥善保管密码。\n"
            + "2. 在车友圈、问题和聊天中发布的内容须真实、合法，不得侵犯他人权益。\n"
            + "3. 可以在设置中管理隐私、黑名单和账号安全。\n"
            + "4. 违反本协议的内容可被举报和删除。";

    public static final String BBJS = "版本介绍\n\n"
            + "1.1.0: 车友圈、地图路况问题、聊天、个人中心和设置。";
}
