// Stand-in for Tencent YSDK's WakeupRet: flag 0 same account, 3301 needs login, 3303 a different account.
package com.tencent.ysdk.module.user;

public class WakeupRet {
    public int flag;
}
