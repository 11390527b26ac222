/*
 * Collects device, app, network and screen details into public fields when init is called with a
 * Context, and logs them. getInstatnce lazily creates one shared object. Its fields keep their
 * defaults until init runs, and getDeviceStr reads the manufacturer, model and SDK level that init
 * fills in.
 */
package net.draneria.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;

public class SystemInfo {
    private static SystemInfo instance;
    public static final String TAG = "SystemInfo";
    public String mPhoneNumber;
    public String mDeviceId;
    public String mManufacturer;
    public String mModel;
    public String mDevice;
    public String mId;
    public String mMac;
    public String mIP;
    public int mSDK;
    public String mAppVersionName;
    public int mAppVersionCode;
    public String mResolution;
    public float scale;
    public int width, height;

    /**
     * Creates the shared instance on first call; init must still run before its fields hold
     * values.
     */
    public static SystemInfo getInstatnce(){
        if(instance == null){
            instance = new SystemInfo();
        }
        return instance;
    }

    /**
     * Overwrites the fields on each call and returns this, so it can be chained after
     * getInstatnce.
     */
    public SystemInfo init(Context context){

        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        mPhoneNumber = tm.getLine1Number();

        mDeviceId = tm.getDeviceId();

        mManufacturer = android.os.Build.MANUFACTURER;

        mModel = android.os.Build.MODEL;
        mSDK = android.os.Build.VERSION.SDK_INT;

        mDevice = android.os.Build.DEVICE;

        mId = android.os.Build.ID;
        PackageManager pm = context.getPackageManager();
        // If the app's own package is not found, the version fields keep their earlier values,
        // which are 0 and null on a first call.
        try {
             PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            mAppVersionCode = pi.versionCode;
            mAppVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        mMac = getLocalMacAddress(context);
        mIP = getLocalIpAddress();
        // Also sets width and height as a side effect.
        mResolution = getWeithAndHeight(context);
        scale = context.getResources().getDisplayMetrics().density;

        Log.i(TAG, "phoneNumber:"+mPhoneNumber
                        +"\ndeviceId:"+mDeviceId
                        +"\nversionCode:"+mAppVersionCode
                        +"\nversionName:"+mAppVersionName
                        +"\nmodel:"+mModel
                        +"\ndevice:"+mDevice
                        +"\nid:"+mId
                        +"\nmac:"+mMac
                        +"\nip:"+mIP
                        +"\nresolutions:"+mResolution
                        +"\nscale:"+ scale

        );

        return this;
    }


    /**
     * Goes through the interfaces in enumeration order and returns the first non-loopback address,
     * which can be IPv4 or IPv6. Returns null when there is none or when the enumeration throws.
     */
    private String getLocalIpAddress(){
        try{
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();){
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()){
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        }
        catch (SocketException ex){
            Log.e("WifiPreference IpAddress", ex.toString());
        }
        return null;
    }

    /**
     * Returns the MAC address reported for the current Wi-Fi connection.
     */
    private String getLocalMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * 获取当前手机的屏幕分辨率
     *
     */
    private String getWeithAndHeight(Context context) {
        // Fills the metrics from the default display and stores width and height. The returned
        // string puts height first, so a 1080-wide, 1920-high screen gives 1920*1080.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager mWindowManager= (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(dm);

        Log.i(TAG, "像素："+dm.heightPixels+"*"+dm.widthPixels+" scale:"+dm.density+" scaledDensity："+dm.scaledDensity + " density:"+dm.densityDpi);
        width = dm.widthPixels;
        height = dm.heightPixels;
        return dm.heightPixels+"*"+dm.widthPixels;
    }

    /**
     * Joins manufacturer, model and SDK level with the ‖ separator and URL-encodes the result as
     * UTF-8. Before init runs, the parts read as null and 0. Returns null only if the encoding is
     * rejected.
     */
    public String getDeviceStr() {
        String ret = null;
        try {
            ret = URLEncoder.encode(mManufacturer+"‖"+mModel+"‖"+mSDK,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return ret;
    }
}
