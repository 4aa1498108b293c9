/*
 * Android application class that, when the process starts, opens a key-value store named
 * "SCP_RETAILER", loads two feedback sounds, registers an exception capture hook, initialises the
 * scanner and installs a shared OkHttp client. After that it works as a static hub. The store
 * backs the saved credentials, the remember-login flag, the unread and unconfirmed counters, the
 * server base URL and cached user data, while a static User field holds the signed-in user. That
 * user is built by setUser or setUserFromJson from server JSON, then overlaid with per-login
 * extras that saveUserData stores under "USER_" plus the login name. The static helpers need
 * onCreate to have run first, since they read myApp and shared.
 */
package com.fenridex.retailer;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.SparseIntArray;

import androidx.multidex.MultiDexApplication;

import com.fenridex.retailer.suppport.entity.User;
import com.lorritra.library.exception.UnknownException;
import com.lorritra.library.scan.Scanner;
import com.lorritra.library.storage.SharedManager;
import com.lorritra.library.utility.CommonHelper;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.NumberHelper;
import com.lorritra.library.utility.StringHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class MyApp extends MultiDexApplication {
    /**
     * Set in init and used as the Context by initSound, startVibrate, getIMEI and getVersion, so
     * those fail if called before onCreate runs.
     */
    public static MyApp myApp;

    public static Vibrator mVibrator;
    public static SoundPool mSoundPool;

    /**
     * Maps feedback index 0 to the beep sample ID and index 1 to the error sample ID returned by
     * SoundPool.load; playSound looks sounds up through it.
     */
    private static SparseIntArray mSparseIntArray; //声音集合


    @Override
    public void onCreate() {
        super.onCreate();

        init();
    }

    /**
     * Created once in init; every credential, counter, URL and user-cache helper below reads or
     * writes through it, so calling them before onCreate throws a NullPointerException.
     */
    public static SharedManager shared;

    private void init() {
        // Must come first because initSound passes myApp to SoundPool.load as its context.
        myApp = this;

        // The null check keeps the existing store if init runs again.
        if (shared == null)
            shared = new SharedManager(this, "SCP_RETAILER");

        initSound();

        captureUnknownException();

        //初始化扫描管理类
        Scanner.init(this);

        initOKhttp();
    }

    /*******************************
     * okhttp_start-------------------------------------------------------------------------
     **********************/
    private void initOKhttp() {
        String TAG = "TAG";
        // All three timeouts are 60000 ms, that is 60 seconds, and the logging interceptor logs
        // requests under the tag "TAG".
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new LoggerInterceptor(TAG))
                //其他配置
                .connectTimeout(60000, TimeUnit.MILLISECONDS)
                .readTimeout(60000, TimeUnit.MILLISECONDS)
                .writeTimeout(60000, TimeUnit.MILLISECONDS)
                .build();

        // Passing the client to OkHttpUtils.getInstance makes it the client that OkHttpUtils
        // requests go through.
        OkHttpUtils.getInstance(okHttpClient);
    }
    /*******************************
     * okhttp_end-----------------------------------------------------------------------------
     **********************/

    public static void initSound() {
        // The pool is created only once and plays at most five sounds at the same time.
        if (mSoundPool == null) {
            //第一参数：同时播放音效的最大个数。
            //第二参数：流的类型，一般为STREAM_MUSIC。
            //第三参数：音频的质量。目前还没用
            mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }

        // The map is rebuilt and both raw resources are loaded again on each call, which adds new
        // samples to the existing pool. SoundPool loads asynchronously, so a sound played right
        // after this call may be silent until loading ends.
        mSparseIntArray = new SparseIntArray();
        //第一个参数：上下文
        //第二个参数：本地音频资源
        //第三个参数：音频的优先级。目前还没用
        mSparseIntArray.append(0, mSoundPool.load(myApp, R.raw.beep, 1));
        mSparseIntArray.append(1, mSoundPool.load(myApp, R.raw.error, 1));
    }

    /**
     * @param soundID 0是正确提示，1是错误提示
     */
    public static void playSound(int soundID) {
        // An index other than 0 or 1 makes SparseIntArray.get return 0, which matches no loaded
        // sample, so nothing plays.
        if (mSoundPool != null) {
            //第一个参数：声音ID
            //第二个和第三个参数：左右声道的大小，最大值都是1，代表0dB
            //第四个参数：流的优先级，目前还没用
            //第五个参数：是否循环，0为不循环，-1为循环
            //第六个参数：播放的速度，范围是0.5~2.0，代表着0.5~2倍速
            mSoundPool.play(mSparseIntArray.get(soundID), 1, 1, 1, 0, 1.0f);

            // Only the error sound (index 1) also vibrates, for 300 ms through startVibrate.
            if (soundID == 1) {
                startVibrate();
            }
        }
    }

    /**
     * 开启震动器
     */
    public static void startVibrate() {
        // The vibrator service is fetched once and then reused; myApp must already be set.
        if (mVibrator == null) {
            mVibrator = (Vibrator) myApp.getSystemService(Context.VIBRATOR_SERVICE);
        }
        //震动持续时间（毫秒）
        long milliseconds = 300;
        mVibrator.vibrate(milliseconds);
    }

    private void captureUnknownException() {
        UnknownException.getInstance().init(getApplicationContext(), true);
    }

    public static String getFullUrl(String url) {
        if (StringHelper.isNullOrEmpty(url) || !url.contains("://")) {
            if (StringHelper.isNullOrEmpty(shared.getValueByKey("url")))
                return "https://retail.example/RTCI/phone/" + url;
            else
                return shared.getValueByKey("url") + url;
        } else
            return url;
    }

    /*****************
     * 获取用户登录名---------------------------------------------------------------------------------------
     **************/
    private static User user;

    /**
     * Reads only the cache and does not restore it the way getUser_2 does, so it returns "" until
     * a user is set or getUser_2 has run.
     */
    public static String getLoginName() {
        if (user == null) {
            return "";
        } else {
            return user.getLoginName();
        }
    }

    public static String getSharedUserName() {
        return shared
                .getValueByKey("user_name");
    }

    public static void setSharedUserName(String loginname) {
        shared.saveValueByKey("user_name",
                loginname);
    }

    public static String getSharedPassword() {
        return shared
                .getValueByKey("user_password");
    }

    public static void setSharedPassword(String password) {
        shared.saveValueByKey("user_password",
                password);
    }

    /**
     * The flag is stored as the text "true" or "false"; Boolean.parseBoolean gives false for a
     * missing or any other value.
     */
    public static boolean isMemeryLoginUser() {
        return Boolean.parseBoolean(shared
                .getValueByKey("isChecked"));
    }

    public static void setMemeryLoginUser(boolean isMemeryLoginUser) {
        shared.saveValueByKey("isChecked",
                String.valueOf(isMemeryLoginUser));
    }

    /*****************
     * 获取deviceID---------------------------------------------------------------------------------------
     **************/
    public static String getIMEI() {
        return CommonHelper.getIMEI(myApp);
    }

    /*****************
     * 获取Version---------------------------------------------------------------------------------------
     **************/
    public static String getVersion() {
        return CommonHelper.getAppVersionName(myApp);
    }

    /*****************
     * 获取用户登录参数---------------------------------------------------------------------------------------
     **************/
    public static Map<String, String> getUserParams() {
        // Username comes from the cached user and is empty when no user is cached, while Password
        // is read from the store rather than from the user object.
        Map<String, String> params = new HashMap<>();
        params.put("IMEI_number", MyApp.getIMEI());
        params.put("Password", MyApp.getSharedPassword());
        params.put("Username", MyApp.getLoginName());
        return params;
    }

    /***************** 未读消息数量记录 ---------------------------------------------------------------------------------------
     **************/
    public static int getUnreadMessageCount() {
        // The count is kept as a decimal string, written by setUnreadMessageCount, and converted
        // back to an int here.
        return NumberHelper.toInt(shared.getValueByKey("UnreadMessageCount"));
    }

    public static void setUnreadMessageCount(int count) {
        shared.saveValueByKey("UnreadMessageCount", String.valueOf(count));
    }

    /***************** 未确认单据数量记录 ---------------------------------------------------------------------------------------
     **************/
    public static int getUnconfirmedBillCount() {
        return NumberHelper.toInt(shared.getValueByKey("UnconfirmedBillCount"));
    }

    public static void setUnconfirmedBillCount(int count) {
        shared.saveValueByKey("UnconfirmedBillCount", String.valueOf(count));
    }

    /***************** 用户信息缓存保存 ---------------------------------------------------------------------------------------
     **************/
    public static void saveUserData() {
        // Writes the user's save-JSON under "USER_" plus the login name; both setUser(String,
        // String, JSONObject) and setUserFromJson read this entry back through fromSaveJSONObject.
        // Nothing is written when there is no user or the JSON is null.
        User user = getUser_2();
        if (user == null)
            return;
        JSONObject jobj = user.toSaveJSONObject();
        if (jobj == null)
            return;
        String strObj = jobj.toString();
        shared.saveValueByKey("USER_" + user.getLoginName(), strObj);
    }

    /***************** 获取用户信息 ---------------------------------------------------------------------------------------
     **************/
    public static User getUser_2() {
        // Restores the cache from the "userInfo" entry saved by the three-argument setUser;
        // without that entry the result stays null.
        if (user == null) {
            String userInfo = shared.getValueByKey("userInfo");
            if (userInfo != null) {
                MyApp.setUserFromJson(JSONHelper.getJSONObject(userInfo));
            }
        }
        return user;
    }

    /***************** 设置用户信息------------------------------------------------------------------------------
     **************/
    public static void setUser(User user) {
        // Replaces the cache only; nothing is written to the store.
        MyApp.user = user;
    }

    /***************** 设置用户信息------------------------------------------------------------------------------
     **************/
    public static void setUser(String loginName, String password, JSONObject userInfo) {
        // Builds the user from the given credentials, then lets the server JSON replace the login
        // name when it carries a non-empty "loginname".
        User user = new User();
        user.setLoginName(loginName);
        user.setPassword(password);

        // With a null userInfo only the login name, the password and any saved extras are set, and
        // "userInfo" is not rewritten.
        if (userInfo != null) {
            //头像图路径
            String imgurl = JSONHelper.getString(userInfo, "imgurl");
            String loginname = JSONHelper.getString(userInfo, "loginname");
            if (!StringHelper.isNullOrEmpty(loginname))
                user.setLoginName(loginname);
            user.setId(JSONHelper.getString(userInfo, "userId"));
            user.setName(JSONHelper.getString(userInfo, "userName"));
            user.setMobile(JSONHelper.getString(userInfo, "mobile"));
            user.setAddress(JSONHelper.getString(userInfo, "address"));
            user.setProvince(JSONHelper.getString(userInfo, "province"));
            //组织机构ID
            user.setOrganId(JSONHelper.getString(userInfo, "organId"));
            //组织机构名称
            user.setOrganName(JSONHelper.getString(userInfo, "organName"));
            //类型
            user.setType(JSONHelper.getString(userInfo, "userType"));
            //地区
            user.setUserArea(JSONHelper.getString(userInfo, "userArea"));
            //是否需要修改密码
            user.setNeedUpdatePassword("1".equals(JSONHelper.getString(userInfo, "needUpdPwd")));
            user.setHeadUrl(imgurl);
            //控制是否需要盘点
            user.setHasStockCheck(JSONHelper.getString(userInfo, "hasStockCheck"));
            user.setNeedAnswer(JSONHelper.getString(userInfo, "needAnswer"));
            user.setSales(JSONHelper.getString(userInfo, "sales"));
            user.setSaleType(JSONHelper.getString(userInfo, "saleType"));
            user.setAccessToken(JSONHelper.getString(userInfo, "accessToken"));
            if (!StringHelper.isNullOrEmpty(user.getUserArea())) {
                // Splits the area on single spaces and takes the second and third tokens: "P C A"
                // sets city "C" and area "A", while a single token sets neither.
                String areas[] = user.getUserArea().split(" ");
                if (areas.length >= 2)
                    user.setCity(areas[1]);
                if (areas.length >= 3)
                    user.setArea(areas[2]);
            }

            // Saving the raw JSON lets getUser_2 rebuild the user after a restart.
            shared.saveValueByKey("userInfo", userInfo.toString());
        }

        // Looked up after the login-name override, so the key uses the server login name when one
        // was given; the saved extras are applied last.
        String savedObj = shared.getValueByKey("USER_" + user.getLoginName());
        if (!StringHelper.isNullOrEmpty(savedObj))
            user.fromSaveJSONObject(JSONHelper.getJSONObject(savedObj));

        MyApp.setUser(user);
    }

    /**
     * Same field mapping as the three-argument setUser, but the credentials come from the stored
     * "user_name" and "user_password" and the JSON is not written back; getUser_2 calls this
     * method to restore the cache.
     */
    public static void setUserFromJson(JSONObject userInfo) {
        User user = new User();
        user.setLoginName(getSharedUserName());
        user.setPassword(getSharedPassword());

        if (userInfo != null) {
            //头像图路径
            String imgurl = JSONHelper.getString(userInfo, "imgurl");
            String loginname = JSONHelper.getString(userInfo, "loginname");
            if (!StringHelper.isNullOrEmpty(loginname))
                user.setLoginName(loginname);
            user.setId(JSONHelper.getString(userInfo, "userId"));
            user.setName(JSONHelper.getString(userInfo, "userName"));
            user.setMobile(JSONHelper.getString(userInfo, "mobile"));
            user.setAddress(JSONHelper.getString(userInfo, "address"));
            user.setProvince(JSONHelper.getString(userInfo, "province"));
            //组织机构ID
            user.setOrganId(JSONHelper.getString(userInfo, "organId"));
            //组织机构名称
            user.setOrganName(JSONHelper.getString(userInfo, "organName"));
            //类型
            user.setType(JSONHelper.getString(userInfo, "userType"));
            //地区
            user.setUserArea(JSONHelper.getString(userInfo, "userArea"));
            //是否需要修改密码
            user.setNeedUpdatePassword("1".equals(JSONHelper.getString(userInfo, "needUpdPwd")));
            user.setHeadUrl(imgurl);
            //控制是否需要盘点
            user.setHasStockCheck(JSONHelper.getString(userInfo, "hasStockCheck"));
            user.setNeedAnswer(JSONHelper.getString(userInfo, "needAnswer"));
            user.setSales(JSONHelper.getString(userInfo, "sales"));
            user.setSaleType(JSONHelper.getString(userInfo, "saleType"));
            user.setAccessToken(JSONHelper.getString(userInfo, "accessToken"));
            if (!StringHelper.isNullOrEmpty(user.getUserArea())) {
                String areas[] = user.getUserArea().split(" ");
                if (areas.length >= 2)
                    user.setCity(areas[1]);
                if (areas.length >= 3)
                    user.setArea(areas[2]);
            }
        }

        String savedObj = shared.getValueByKey("USER_" + user.getLoginName());
        if (!StringHelper.isNullOrEmpty(savedObj))
            user.fromSaveJSONObject(JSONHelper.getJSONObject(savedObj));

        MyApp.setUser(user);
    }


    /**
     * 获取用户头像存放目录
     */
    public static String getUserHeadImageDir() {
        // Gives the "head/" folder under the current user's directory, with one more "/" appended.
        return MyApp.getSDPathWithUser("head/") + "/";
    }

    /**
     * 获取存储卡的基础路径
     */
    public static String getSDPath() {
        // Base folder "RTCISCP/" under the external storage path; every path helper below starts
        // from it.
        return CommonHelper.getExternalStoragePath() + "/RTCISCP/";
    }

    /**
     * 获取存储卡的基础路径
     */
    public static String getSDPath(String path) {
        return getSDPath() + path;
    }

    /**
     * 获取存储卡当前用户文件的路径
     */
    public static String getSDPathWithUser() {
        // Uses the stored "user_name", not the cached user's login name. For example, a stored
        // "u1" gives "<external>/RTCISCP/Users/u1/".
        return getSDPath() + "Users/"
                + getSharedUserName() + "/";
    }

    /**
     * 获取存储卡当前用户文件的路径
     */
    public static String getSDPathWithUser(String path) {
        return getSDPathWithUser() + path;
    }

    /**
     * 获取文件类型
     */
    public static String getUploadType(String key) {
        // Returns the key unchanged.
        return key;
    }
}
