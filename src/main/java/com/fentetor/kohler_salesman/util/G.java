/*
 * Constant holder: Host lists API endpoints formed by appending a method name to one base path,
 * plus two endpoints on a separate admin path. Web lists HTML page addresses built the same way on
 * another base, SP lists key names for stored values, and Local is empty.
 */
package com.fentetor.kohler_salesman.util;

public final class G {

    ///////////////////////////////////////////本地数据////////////////////////////////////////////////
    public static final class Local {

    }

    ////////////////////////////////////////网络请求（接口）////////////////////////////////////////////////
    public static final class Host {
        /**
         * Every Host constant except ADD_READ_NUM and SET_READ_TRUE is HOST plus a method name, so
         * changing HOST moves all of them; GET_TRAIN, for example, ends in "train".
         */
        private static final String HOST = "http://portal.example/v3/index.php/my_api/";
        public static final String GET_UID = HOST + "getAccess_token";
        public static final String GET_CHECK_CODE = HOST + "getValidateMsg";
        public static final String BIND_USER = HOST + "login";
        public static final String GET_BRAND = HOST + "getBrandData";
        public static final String GET_STORE = HOST + "getStoreData";
        public static final String GET_HOME_DATA = HOST + "news";
        public static final String GET_TRAIN = HOST + "train";
        public static final String TOKEN = HOST + "csrf";
        public static final String GET_USER_STATE = HOST + "getUserData";

        /**
         * These two do not use HOST and must be edited separately when the server path changes.
         */
        public static final String ADD_READ_NUM = "http://portal.example/admin.php/notice/clicknum";
        public static final String SET_READ_TRUE = "http://portal.example/admin.php/cultivate/cultivatePoint";
        public static final String  VISITOR = HOST +"visitor";

    }

    //////////////////////////////////////////网络请求（网址）////////////////////////////////////////////////
    public static final class Web {
        /**
         * Web has its own private HOST, distinct from Host.HOST, so each nested class resolves its
         * own base.
         */
        private static final String HOST = "http://portal.example/sub/v3/";
        public static final String NEWS_DETAIL = HOST + "read.html";
        public static final String TRAIN_DETAIL = HOST + "train.html";
        public static final String PLAN = HOST + "jh.html";
        public static final String BRAND_ZJ = HOST + "zj-list.html";
        public static final String BRAND_ANSWER = HOST + "twjy.html";
        public static final String GET_MONEY = HOST + "tx.html";
        public static final String JIFEN_GET_MONEY = HOST + "integral-withdraw.html";
        public static final String JIFEN_REWARD = HOST + "integral-reward.html";
        public static final String JIFEN_ALL = HOST + "integral-All.html";
        public static final String ORDER = HOST + "Orders.html";
        public static final String SUBMIT_ORDER = HOST + "submit.html";
    }

    //////////////////////////////////////////SP中Key////////////////////////////////////////////////
    public static final class SP {
        /**
         * Each key string equals its constant name; changing a value means values saved under the
         * old key are no longer found.
         */
        public static final String USER_OPENID = "USER_OPENID";
        public static final String USER_UID = "USER_UID";
        public static final String USER_HEAD_IMG = "USER_HEAD_IMG";
        public static final String IS_BIND_FINISHED = "IS_BIND_FINISHED";
        public static final String IS_BIND_AGAIN="IS_BIND_AGAIN";
        public static final String APP_NAME="APP_NAME";
        public static final String NEWS_HAD_READ="NEWS_HAD_READ";
        public static final String TRAIN_HAD_READ="TRAIN_HAD_READ";
        public static final String IS_JPUSH_BIND_SUCCESS="IS_JPUSH_BIND_SUCCESS";
        public static final String IS_JPUSH_BIND_TAGS_SUCCESS="IS_JPUSH_BIND_TAGS_SUCCESS";
    }
}
