/*
 * Callbacks the game implements to learn of login success, failure, timeout, or a verification
 * picture to show.
 */
package com.jaltalio.wtlogin;

import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

public interface GameWtloginListener
{
  void onLoginFailed(String account, int errorCode, String errorMsg);
  
  void onLoginRecvVerifyCode(String account, byte[] picture, String prompt);
  
  void onLoginSucc(WloginSimpleInfo info);
  
  void onLoginTimeout(String account);
}
