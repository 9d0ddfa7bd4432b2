/*
 * parse passes the local version as the ver query parameter to Device.getUrlContent and fills
 * soFileDesc; a missing md5 or url key makes it throw.
 */
package com.ralratia.util;

import org.json.JSONObject;

/**
 * 更新服务器给出的某个版本的更新描述：游戏库文件的md5和下载地址。
 */
class UpdateDesc {

    static class FileDesc {
        String md5;
        String url;
    }

    final FileDesc soFileDesc = new FileDesc();

    void parse(String url, String localVersion) throws Exception {
        JSONObject desc = new JSONObject(Device.getUrlContent(url + "?ver=" + localVersion));
        soFileDesc.md5 = desc.getString("md5");
        soFileDesc.url = desc.getString("url");
    }
}
