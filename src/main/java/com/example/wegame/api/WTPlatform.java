/*
 * Static entry points that pass each call to the WeGame singleton, so callers need no instance;
 * WTInitialized must be called before the others. Only WTLogout adds its own check and returns
 * false for a null or empty account without touching the helper.
 */
package com.example.wegame.api;

import android.app.Activity;

import com.example.wegame.WeGame;

public class WTPlatform {

    public static void WTInitialized(Activity activity, String wtAppid) {
        WeGame.getInstance().WTInitialized(activity, wtAppid);
    }

    public static void WTLoginWithA2(String account, String A2, String D2, String D2Key) {
		WeGame.getInstance().WGLoginWithA2(account, A2, D2, D2Key);
    }

    public static void WTLoginWithA2A2Key(byte[] a2a2key) {
        WeGame.getInstance().WTLoginWithA2A2Key(a2a2key);
    }

    public static boolean WTLogout(String account){
    	if ((account == null) || (account.length() == 0) )
    	{
    		return false;
    	} 
    	else 
    	{
    		return WeGame.getInstance().logout(account);
    	}
    }

    public static String WTGetGuid(){
    	return WeGame.getInstance().getGuid();
    }

    /**
     * Unlike WTLogout there is no empty check here; the account goes straight to the helper.
     */
    public static boolean WTIsLocalValid(String account ){
    	return WeGame.getInstance().isLocalValid(account);
    }

    public static void WTLoginWithoutPassword(String accountName) {
        WeGame.getInstance().loginWithoutPassword(accountName);
    }

    public static String WTGetLastAccount() {
        return WeGame.getInstance().getLastAccount();
    }

}
