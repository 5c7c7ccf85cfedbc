// Stand-in for Tencent YSDK's PayRet: ret 0 with payState 0 paid / 2 failed; ret 1 with flag 4002 bad
// parameters or 3100 not logged in.
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret;
    public int payState;
    public int flag;
    public String msg = "";

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", payState=" + payState + ", flag=" + flag + ", msg=" + msg + "}";
    }
}
