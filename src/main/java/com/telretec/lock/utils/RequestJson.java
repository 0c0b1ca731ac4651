/*
 * Builds the JSON body and the signed header for server requests. getParameter stamps the current
 * time, a transaction id and a double MD5 signature. getJsonString serializes the whole entity
 * with Gson.
 */
package com.telretec.lock.utils;

import com.telretec.lock.bean.RequestEntity;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class RequestJson {

    public static String getJsonString (RequestEntity requsetBean) {
        Gson gson = new Gson();
        return gson.toJson(requsetBean);
    }

    public static RequestEntity.RequestHeader getParameter(String interfaceName) {
        RequestEntity.RequestHeader requestHeader = new RequestEntity.RequestHeader();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        TimeZone timeZoneBeijing8 = TimeZone.getTimeZone("Asia/Shanghai");
        // Times are formatted as 14 digits, yyyyMMddHHmmss, in Asia/Shanghai time, whatever the
        // device's time zone.
        formatter.setTimeZone(timeZoneBeijing8);
        /* 过期时间设置为5min */
        long curTime = System.currentTimeMillis();
        Date curDate = new Date(curTime);
        // 300000 ms is five minutes; this expiry time goes into the signature, but the header does
        // not carry it.
        Date date = new Date(curTime + 300000);
        requestHeader.reqtime = formatter.format(curDate);
        String reqtimeString = formatter.format(date);
        String uuid = UUID.randomUUID().toString();
        //去掉“-”符号
        String uuidHex = uuid.replaceAll("-", "");
        // The transaction id is the 14-digit request time followed by the UUID's 32 hex digits, 46
        // characters in all.
        requestHeader.transactionid = requestHeader.reqtime + uuidHex;
        String secretkey = "YOUR_SECRET_KEY";
        String signText = reqtimeString + requestHeader.transactionid + interfaceName;
        String md5 = MD5Util.MD5(signText);
        String sign = md5 + secretkey;
        // The final sign is the MD5 of (the MD5 of expiry time + transaction id + interface name)
        // with the secret key appended.
        requestHeader.sign = MD5Util.MD5(sign);
        return requestHeader;
    }



}
