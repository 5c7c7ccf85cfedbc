// Stand-in for Tencent YSDK's UserRelationRet (relation query result; the stand-in sends none).
package com.tencent.ysdk.module.user;

public class UserRelationRet {
}
