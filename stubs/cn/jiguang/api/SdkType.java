// Stand-in for Jiguang core's SdkType (which SDK a report belongs to).
package cn.jiguang.api;

public enum SdkType {
    JANALYTICS
}
