/*
 * Static bridge between the game and an AccessCollector reporting client. Init keeps the Activity
 * and queues nativeInit onto the Cocos2d-x GL thread, and CreateReportInstance builds the shared
 * Client and hands it, with the stored Context, to the collector singleton. The remaining getters
 * and setters read or write either that Client or the collector's limits, and ReportData fills one
 * Statistic by numbered field and passes it to collect. Init must run before CreateReportInstance
 * so that setContext receives the Activity and not null. Every method that touches mClientInfo
 * needs CreateReportInstance to have run first, or it dereferences null.
 */
package com.jaltalio.mic;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.access.Statistic;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MonitorReport {
    private static String tag = "MonitorReport";

    /**
     * Created once by CreateReportInstance and reused on later calls; the App ID, build, QUA and
     * version accessors all go through it.
     */
    private static AccessCollector.Client mClientInfo = null;
    private static Statistic mStatTable = null;
    private static Context mContext = null;

    //创建观测上报类
    public static void CreateReportInstance()
    {
        if (mClientInfo == null)
        {
            mClientInfo = new AccessCollector.Client();
            Log.i(tag, "CreateReportInstance: new Client();");
        }

        // setContext runs on every call, even when the Client already existed, so calling this
        // again after Init refreshes the collector's Context.
        AccessCollector.setContext(mContext);
        if (mClientInfo != null)
        {
            AccessCollector.getInstance().setClient(mClientInfo);
        }
        else
        {
            Log.e(tag, "CreateReportInstance: AccessCollector.getInstance().setClient(null);");
        }

        AccessCollector.getInstance().updateDeviceInfo();
    }

    /**
     * Throws NullPointerException if CreateReportInstance has not run yet; the same holds for
     * every other accessor that reads or writes mClientInfo.
     */
    public static int GetAppID()
    {
        return mClientInfo.getAppId();
    }

    public static String GetBuildVersion()
    {
        return mClientInfo.getBuild();
    }

    public static int GetCountLimited()
    {
        return AccessCollector.getInstance().getCountLimit();
    }

    public static String GetQUA()
    {
        return mClientInfo.getQUA();
    }

    public static String GetReleaseVersion()
    {
        return mClientInfo.getVersion();
    }

    public static long GetReportInterval()
    {
        return AccessCollector.getInstance().getInterval();
    }

    public static int GetSampleRate()
    {
        return AccessCollector.getInstance().getFrequency();
    }

    public static void Init(Activity context, Cocos2dxGLSurfaceView gameGLView)
    {
        mContext = context;
        // queueEvent posts nativeInit to the GL rendering thread instead of running it on the
        // caller's thread, so it executes some time after Init has returned.
        gameGLView.queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                nativeInit();
            }
        });
    }

    public static void ReportData(String strAccessId,
                                  int iConnection,
                                  int iFlag,
                                  String strFrom,
                                  int iModeCode,
                                  int iModelTime,
                                  int iReason,
                                  String strReport,
                                  String strStack,
                                  int iTime,
                                  String strUrl,
                                  int iUserActionCode,
                                  long iUserActionSeq)
    {
        // 按字段编号填写一条上报记录
        final Statistic st = AccessCollector.getInstance().create();
        // The first argument of setValue picks the record field, and overload resolution keeps
        // each value's type, so iUserActionSeq is stored as a long and the String arguments as
        // strings.
        st.setValue(9, iUserActionSeq);
        st.setValue(11, iFlag);
        st.setValue(12, iModeCode);
        st.setValue(13, iModelTime);
        st.setValue(14, iReason);
        st.setValue(16, iTime);
        st.setValue(18, iConnection);

        st.setValue(10, strAccessId);
        st.setValue(15, strStack);
        st.setValue(17, strUrl);
        st.setValue(8, iUserActionCode);

        AccessCollector.getInstance().collect(st);  //最后调用collect接口
    }

    public static void SetAppID(int appid)
    {
        mClientInfo.setAppId(appid);
    }

    public static void SetBuildVersion(String buildversion)
    {
        mClientInfo.setBuild(buildversion);
    }

    public static void SetCountLimited(int count)
    {
        AccessCollector.getInstance().setCountLimit(count);
    }

    public static void SetQUA(String qua)
    {
        mClientInfo.setQUA(qua);
    }

    public static void SetReleaseVersion(String version)
    {
        mClientInfo.setVersion(version);
    }

    public static void SetReportInterval(long interval)
    {
        AccessCollector.getInstance().setInterval(interval);
    }

    public static void SetSampleRate(int sampleRate)
    {
        AccessCollector.getInstance().setFrequency(sampleRate);
    }

    private static native void nativeInit();
}
