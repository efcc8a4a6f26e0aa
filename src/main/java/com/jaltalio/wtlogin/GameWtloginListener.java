package com.jaltalio.wtlogin;

import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

public abstract interface GameWtloginListener
{
  public abstract void onLoginFailed(String account, int errorCode, String errorMsg);
  
  public abstract void onLoginRecvVerifyCode(String account, byte[] picture, String prompt);
  
  public abstract void onLoginSucc(WloginSimpleInfo info);
  
  public abstract void onLoginTimeout(String account);
}
