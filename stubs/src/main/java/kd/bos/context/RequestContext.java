/* Stand-in for the form platform, not the platform: the current request (user from system property host.userid, default 1; language zh_CN). */
package kd.bos.context;

public class RequestContext {
    private static final RequestContext INSTANCE = new RequestContext();

    public static RequestContext get() {
        return INSTANCE;
    }

    public long getCurrUserId() {
        return Long.getLong("host.userid", 1L);
    }

    public Lang getLang() {
        return Lang.zh_CN;
    }

    public enum Lang {
        zh_CN;

        /** e.g. zh-CN */
        public String getLangTag() {
            return name().replace('_', '-');
        }
    }
}
